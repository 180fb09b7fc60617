package com.cyvirel.ksmrt;

/**
 * Hosts the app reads from. Like MapUrls, these are plain static fields, so a run can point them
 * at another server.
 */
public class AppConfig {
    /** Base of the weather images; WelcomeActivity.getImagePath appends each item's path. */
    public static String IMG_URL = "https://images.example/weather/";

    /** News host; RssLoadTask.buildFeedUrl appends the country domain and the feed path. */
    public static String NEWS_HOST = "https://news.google";
}
