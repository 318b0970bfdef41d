/*
 * Checked exception for a command that cannot be handled; its four constructors pass message and
 * cause straight to Exception.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

public class UnsupportedCommandException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Message and cause are both left null.
     */
    public UnsupportedCommandException() {
    }

    public UnsupportedCommandException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedCommandException(String message) {
        super(message);
    }

    public UnsupportedCommandException(Throwable cause) {
        super(cause);
    }
}
