package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes, two digits per byte.
	 */
	public static String crypt(String str) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		StringBuilder hex = new StringBuilder();
		try {
			for (byte b : md.digest(str.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new NoSuchAlgorithmException(e);
		}
		return hex.toString();
	}
}
