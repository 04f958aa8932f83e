/*
 * Builds image URLs for a uid by appending a size suffix to a base host.
 */
package com.drarotro.common;

public class ImageUrlsProvider {

    public static final String DEV_HOST = "http://image.dev.example/";
    public static final String PROD_HOST = "https://image.prod.example/download/";

    public static String getUrl(){
        // Picks the dev or prod constant by the dev flag and passes it to getImageHost, whose
        // result becomes the base.
        return SettingsProvider.getInstance().getImageHost((SettingsProvider.getInstance().isDev()) ? DEV_HOST : PROD_HOST);
    }

    public static String getGifImage(String uid){
        // Only the gif variant ends in a bare underscore with no size.
        String url = getUrl() + uid + "_";
        return url;
    }

    public static String getBigImage(String uid){
        String url = getUrl() + uid + "_w1024";
        return url;
    }

    public static String getMiddleImage(String uid){
        String url = getUrl() + uid + "_w512";
        return url;
    }

    public static String getSmallImage(String uid){
        String url = getUrl() + uid + "_w256";
        return url;
    }

    public static String getStreamImageSmall(String uid){
        String url = getUrl() + uid + "_sw64";
        return url;
    }

}
