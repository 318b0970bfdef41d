/*
 * Implements UrlEdit by splitting off any fragment, appending viewer_id after "?" or "&" depending
 * on whether the base already has a query, and re-attaching the fragment.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils;

/**
 * Adds the signed-in user's viewer_id to the query of a game-server URL, before any fragment. A
 * null user or a URL that already has a viewer_id stays as it is.
 */
public class AddViewerIdToUrl implements UrlEdit {
    private final String userId;

    public AddViewerIdToUrl(String userId) {
        this.userId = userId;
    }

    @Override
    public String edit(String url) {
        // The pattern is tested against the whole URL, so a viewer_id inside the fragment also
        // counts as present.
        if (userId == null || url.matches(".*[?&]viewer_id=.*")) {
            return url;
        }
        int hash = url.indexOf('#');
        String base = hash == -1 ? url : url.substring(0, hash);
        String fragment = hash == -1 ? "" : url.substring(hash);
        // For example, with userId 42, "h/quest#top" becomes "h/quest?viewer_id=42#top" and
        // "h/quest?x=1" becomes "h/quest?x=1&viewer_id=42".
        return base + (base.indexOf('?') == -1 ? "?" : "&") + "viewer_id=" + userId + fragment;
    }
}
