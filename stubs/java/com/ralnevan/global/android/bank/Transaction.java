/* Stand-in for the platform SDK (com.ralnevan.global.android): billing is not rebuilt. */
package com.ralnevan.global.android.bank;

public class Transaction {
	private final String id;

	Transaction(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
