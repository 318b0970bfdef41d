package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
