/* Stand-in for the platform SDK (com.ralnevan.global.android): sign-in, billing and social are not rebuilt. */
package com.ralnevan.global.android.data;

public class User {
	private final String id;

	public User(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return "Player " + id;
	}
}
