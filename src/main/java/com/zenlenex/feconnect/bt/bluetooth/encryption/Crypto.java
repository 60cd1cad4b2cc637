/*
 * Encrypts and decrypts byte arrays with AES in CFB8 mode without padding, using a key and IV
 * supplied by the caller. Both public methods build a new cipher through initCipher on every call,
 * and they return null instead of throwing when any step fails.
 */
package com.zenlenex.feconnect.bt.bluetooth.encryption;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
	private Cipher initCipher(int mode, byte[] iv, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException,
	                 InvalidKeyException, InvalidAlgorithmParameterException {
			       SecretKeySpec encSK = new SecretKeySpec(key, "AES");
			        IvParameterSpec encIVPS = new IvParameterSpec(iv);
			        // CFB8 works one byte at a time, so the output is as long as the input and no
			        // padding is needed. init throws unless the key is a valid AES key length and
			        // the IV is 16 bytes.
			        Cipher cphr = Cipher.getInstance("AES/CFB8/NoPadding");
			        cphr.init(mode, encSK, encIVPS); 
			        return cphr;
	}
	
	/**
	 * Any exception, such as a key or IV of the wrong length, is printed and swallowed, so the
	 * caller gets null and must check for it.
	 */
	public byte[] encrypt(byte[] data, byte[] iv, byte[] key) {
		byte[] encdata = null;
		Cipher cphr;
	    try {
	        cphr = initCipher(Cipher.ENCRYPT_MODE, iv, key);
	        encdata = cphr.doFinal(data);
	    } catch (Exception e) {
	        System.err.println("Problem encrypting the data");
	    	e.printStackTrace();
	    }

	    return encdata;
	}
	

	/**
	 * Uses the same key and IV rules as encrypt and also returns null on any failure.
	 */
	public byte[] decrypt(byte[] data, byte[] iv, byte[] key) {
		byte[] decdata = null;
		Cipher cphr;
	    try {
	        cphr = initCipher(Cipher.DECRYPT_MODE, iv, key);
	        decdata = cphr.doFinal(data);
	    } catch (Exception e) {
	        System.err.println("Problem encrypting the data");
	    	e.printStackTrace();
	    }
	    
	    return decdata;
	}

}
