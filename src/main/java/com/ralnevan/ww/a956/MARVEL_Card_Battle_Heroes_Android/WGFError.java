/*
 * Holds an error code and its text; the activity shows the description in its exit dialog when
 * sign-in fails.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import com.ralnevan.global.android.lang.Error;

public class WGFError {
	private int code;
	private String description;

	public WGFError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	/**
	 * Takes the code and description from the library's Error.
	 */
	public WGFError(Error error) {
		this(error.getCode(), error.getDescription());
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
