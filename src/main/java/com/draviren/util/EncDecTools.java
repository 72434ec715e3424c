package com.draviren.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of stored passwords with AES/GCM. GCM checks its tag, so a text that
 * encryptWithPrefix did not make is passed on as it is.
 */
public class EncDecTools {

	private static final String PREFIX = "{ENC}";
	private static final byte[] KEY = {
		0x57, 0x65, 0x62, 0x44, 0x42, 0x2d, 0x6d, 0x65, 0x74, 0x61, 0x2d, 0x6b, 0x65, 0x79, 0x2d, 0x31};
	private static EncDecTools instance;
	private final SecretKeySpec key = new SecretKeySpec(KEY, "AES");
	private final SecureRandom random = new SecureRandom();

	public static EncDecTools getInstance(){
		if(instance == null){
			instance = new EncDecTools();
		}
		return instance;
	}

	public String encrypt(String text) throws Exception{
		// Licence keys are neither made nor read by this build.
		throw new UnsupportedOperationException("No licence keys");
	}

	public String decrypt(String text) throws Exception{
		// Licence keys are neither made nor read by this build.
		throw new UnsupportedOperationException("No licence keys");
	}

	private String encryptPassword(String text) throws Exception{
		byte[] iv = new byte[12];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
		byte[] enc = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[iv.length + enc.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(enc, 0, out, iv.length, enc.length);
		return Base64.getEncoder().encodeToString(out);
	}

	private String decryptPassword(String text) throws Exception{
		byte[] in = Base64.getDecoder().decode(text);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
		return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
	}

	/**
	 * The prefix marks the text as encrypted, so that decryptWithPrefix passes plain text on.
	 */
	public String encryptWithPrefix(String text){
		if(text == null || text.startsWith(PREFIX)){
			return text;
		}
		try{
			return PREFIX + encryptPassword(text);
		}catch(Exception e){
			throw new IllegalStateException(e);
		}
	}

	public String decryptWithPrefix(String text){
		if(text == null || !text.startsWith(PREFIX)){
			return text;
		}
		try{
			return decryptPassword(text.substring(PREFIX.length()));
		}catch(Exception e){
			return text;
		}
	}
}
