/* Stand-in for the platform SDK (com.ralnevan.global.android): sign-in, billing and social are not rebuilt. */
package com.ralnevan.global.android.lang;

public class Error {
	public static final int NOT_INITIALIZED = 1;
	public static final int INVALID_PARAMETER = 2;
	public static final int NOT_LOGGED_IN = 3;

	private final int code;
	private final String description;

	public Error(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "Error " + code + ": " + description;
	}

	/** The error every call answers before Ralnevan.initialize, or null once it ran. */
	public static Error checkInitialized() {
		return com.ralnevan.global.android.Ralnevan.isInitialized() ? null
				: new Error(NOT_INITIALIZED, "Ralnevan is not initialized");
	}
}
