/*
 * Runs a URL through any number of UrlEdit steps in argument order, each getting the previous
 * result; with none, the URL comes back unchanged.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils;

public final class WebUtils {

    public static String editUrl(String url, UrlEdit... urlEdit) {
        String result = url.toString();
        for (UrlEdit edit : urlEdit) {
            result = edit.edit(result);
        }
        return result;
    }

}
