/*
 * Computes HMAC digests with the platform Mac API; getHashWithHmac256 turns both strings into
 * bytes with the default charset and calls hmac with HmacSHA256.
 */
package com.android.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

	public static byte[] getHashWithHmac256(String message, String key){
		byte[] hmacSha256 = null;
        // Any failure, including a null key or message, is printed and yields null instead of the
        // 32-byte digest.
        try {

        	hmacSha256 = hmac("HmacSHA256", key.getBytes(), message.getBytes());
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return hmacSha256;
	}

	public static byte[] hmac(String algorithm, byte[] key, byte[] message) throws InvalidKeyException, NoSuchAlgorithmException {
		Mac mac = Mac.getInstance(algorithm);
		mac.init(new SecretKeySpec(key, algorithm));
		return mac.doFinal(message);
	}

}
