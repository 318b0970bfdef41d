/*
 * Holds the package-scoped permission name for C2D messages as a constant.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.permission.C2D_MESSAGE";
    }
}
