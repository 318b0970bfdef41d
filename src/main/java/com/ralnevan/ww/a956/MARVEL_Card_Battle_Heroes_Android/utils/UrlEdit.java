/*
 * A single URL transform step, chained in order by WebUtils.editUrl.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils;

public interface UrlEdit {
    String edit(String url);
}
