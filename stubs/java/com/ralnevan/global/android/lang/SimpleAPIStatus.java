/* Stand-in for the platform SDK (com.ralnevan.global.android): sign-in, billing and social are not rebuilt. */
package com.ralnevan.global.android.lang;

public enum SimpleAPIStatus {
	success, error
}
