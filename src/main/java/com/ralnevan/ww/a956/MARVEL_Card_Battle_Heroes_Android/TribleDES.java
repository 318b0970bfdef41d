/*
 * Wraps Triple DES (DESede, ECB, PKCS5 padding) with Base64 text on the outside. The constructor
 * builds one SecretKey from the UTF-8 bytes of the fixed key string, and one Cipher. encrypt and
 * decrypt both re-initialise that shared Cipher in their own mode, so calls on one instance must
 * not overlap across threads.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.util.Base64;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class TribleDES {

    byte[] arrayBytes;
    private String myEncryptionKey;
    private String myEncryptionScheme;
    SecretKey key;
 
    // 24byte の鍵文字列
    private static final String SCRET_KEY = "REPLACE_WITH_24BYTE_KEY!";
    // 暗号化の種類を示す文字列
    public static final String DESEDE_ENCRYPTION_SCHEME = "desede";
    // 暗号化のパディング（詰める）
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
    // Unicode
    private static final String UNICODE_FORMAT = "UTF8";
 
 
    private KeySpec ks;
    private SecretKeyFactory skf;
    private Cipher cipher;
 
    public TribleDES() throws Exception {
        myEncryptionKey = SCRET_KEY;
        myEncryptionScheme = DESEDE_ENCRYPTION_SCHEME;
        arrayBytes = myEncryptionKey.getBytes(UNICODE_FORMAT);
        // DESedeKeySpec uses the first 24 bytes and throws InvalidKeyException when there are
        // fewer, so the key string must encode to at least 24 UTF-8 bytes.
        ks = new DESedeKeySpec(arrayBytes);
        skf = SecretKeyFactory.getInstance(myEncryptionScheme);
        cipher = Cipher.getInstance(TRANSFORMATION);
        key = skf.generateSecret(ks);
    }
 
 
 
    /**
     * 暗号化メソッド
     *
     * @param unencryptedString 暗号化前の文字列
     * @return 暗号化後の文字列
     */
    public String encrypt(String unencryptedString) throws Exception {
        try {
            // Re-initialising on every call lets the one Cipher switch between encrypting and
            // decrypting in any order.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            //文字列を UTF8 にエンコードする
            byte[] plainText = unencryptedString.getBytes(UNICODE_FORMAT);
            //暗号化
            byte[] encryptedText = cipher.doFinal(plainText);
            //Base64 エンコードする
            String encryptedString = new String(Base64.encode(encryptedText, Base64.DEFAULT));
            // Padding rounds up to the next 8-byte block and always adds at least one byte: a
            // 5-byte input becomes 8 bytes, which Base64 turns into 12 characters. Base64.DEFAULT
            // also adds a line break.
            return encryptedString;
        } catch (Exception e) {
            throw e;
        }
    }
 
 
    /**
     * 復号化メソッド
     *
     * @param encryptedString 暗号化された文字列
     * @return 復号化された文字列
     */
    public String decrypt(String encryptedString) throws Exception {
        try {
            cipher.init(Cipher.DECRYPT_MODE, key);
            //暗号化された文字列を Base64 デコードする
            byte[] encryptedText = Base64.decode(encryptedString, Base64.DEFAULT);
            //復号化する
            byte[] plainText = cipher.doFinal(encryptedText);
            //UTF8 とする
            String decryptedText = new String(plainText);
            // A wrong key or damaged input usually fails the padding check in doFinal. The catch
            // blocks rethrow every exception unchanged.
            return decryptedText;
        } catch (Exception e) {
            throw e;
        }
    }
 
 
}
