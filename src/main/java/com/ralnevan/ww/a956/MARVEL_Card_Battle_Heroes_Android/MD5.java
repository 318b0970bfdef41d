/*
 * Hashes a string's bytes, in the platform default charset, with MD5; EngineTest expects this as
 * the client-check token.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * Lower-case hex MD5, two digits per byte.
	 */
	public static String crypt(String str) throws NoSuchAlgorithmException {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes())) {
			// The mask maps a negative byte into 0–255, so -1 prints as "ff".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
