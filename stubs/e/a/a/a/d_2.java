/*
 * Stand-in for an obfuscated zoom attacher that is not served: it hands on to PhotoView 1.2.4's
 * PhotoViewAttacher. E sets the maximum scale, F the minimum, I updates, m cleans up.
 */
package e.a.a.a;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class d_2 extends PhotoViewAttacher {
    public d_2(ImageView imageView) {
        super(imageView);
    }

    public void E(float scale) {
        setMaximumScale(scale);
    }

    public void F(float scale) {
        setMinimumScale(scale);
    }

    public void I() {
        update();
    }

    public void m() {
        cleanup();
    }
}
