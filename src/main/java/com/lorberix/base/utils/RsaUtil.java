/*
 * Encrypts and decrypts with RSA using PKCS#1 padding, and also generates 2048-bit key pairs. Keys
 * arrive as Base64 text, in X.509 form for public keys and PKCS#8 form for private keys. Input
 * longer than one RSA block is split into chunks, each chunk goes through its own doFinal, and the
 * output blocks are concatenated. Null arguments throw IllegalArgumentException, and the byte
 * methods wrap any other failure in a RuntimeException.
 */
package com.lorberix.base.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RsaUtil {

	private static final int MAX_ENCRYPT_BLOCK = 117;
	private static final int MAX_DECRYPT_BLOCK = 128;
	private static final int KEY_LENGTH = 256;
	private static final int PKCS1_PADDING_LENGTH = 11;

	/**
	 * Gives the modulus length in bytes, rounded up; a 2048-bit key gives (2048 + 7) / 8 = 256.
	 */
	private static int modulusBytes(Key key) {
		return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
	}

	public static String encryptByPublicKey(String content, String publicKey) {
		if (content == null)
			throw new IllegalArgumentException("clearText cannot be null");
		try {
			byte[] encryptBytes = encryptByPublicKey(content.getBytes("UTF-8"), publicKey);

			return new String(Base64.encode(encryptBytes, Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Failed to encrypt with public key", e);
		}
	}

	/**
	 * Empty data skips the loop and yields an empty array.
	 */
	public static byte[] encryptByPublicKey(byte[] data, String publicKey) {
		if (data == null)
			throw new IllegalArgumentException("data cannot be null");
		if (TextUtils.isEmpty(publicKey))
			throw new IllegalArgumentException("publicKey cannot be null or empty");
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] publicKeyBytes = Base64.decode(publicKey, Base64.DEFAULT);
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
			Key publicK = keyFactory.generatePublic(x509KeySpec);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicK);
			// PKCS#1 padding takes 11 bytes per block, so a 2048-bit key carries 245 plaintext
			// bytes per block. For example, 500 bytes become chunks of 245, 245 and 10, each
			// encrypted to 256 bytes, for 768 bytes in total.
			int maxBlock = modulusBytes(publicK) - PKCS1_PADDING_LENGTH;
			int inputLen = data.length;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int offSet = 0;
			byte[] cache;
			int i = 0;
			try {
				// 对数据分段加密
				while (inputLen - offSet > 0) {
					if (inputLen - offSet > maxBlock) {
						cache = cipher.doFinal(data, offSet, maxBlock);
					} else {
						cache = cipher.doFinal(data, offSet, inputLen - offSet);
					}
					out.write(cache, 0, cache.length);
					i++;
					// The offset is recomputed from the block count; this matches a running sum
					// because every chunk except the last is exactly maxBlock long.
					offSet = i * maxBlock;
				}
				return out.toByteArray();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Failed to encrypt with public key", e);
		}
	}

	/**
	 * Both the Base64 text and the decrypted bytes are treated as UTF-8, matching the string form
	 * of the encrypt method.
	 */
	public static String decryptByPrivateKey(String encryptedBase64Text, String privateKey) {
		if (encryptedBase64Text == null)
			throw new IllegalArgumentException("encryptedBase64Text cannot be null");
		try {
			byte[] encryptedBytes = Base64.decode(encryptedBase64Text.getBytes("UTF-8"), Base64.DEFAULT);
			byte[] clearBytes = decryptByPrivateKey(encryptedBytes, privateKey);

			return new String(clearBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Failed to decrypt with private key", e);
		}
	}

	public static byte[] decryptByPrivateKey(byte[] encryptedData, String privateKey) {
		if (encryptedData == null)
			throw new IllegalArgumentException("encryptedData cannot be null");
		if (TextUtils.isEmpty(privateKey))
			throw new IllegalArgumentException("privateKey cannot be null or empty");
		try {
			byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			Key privateK = keyFactory.generatePrivate(pkcs8KeySpec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateK);
			// Each ciphertext block is exactly one modulus long, so with a 2048-bit key the 768
			// bytes above split back into three 256-byte blocks.
			int maxBlock = modulusBytes(privateK);
			int inputLen = encryptedData.length;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int offSet = 0;
			byte[] cache;
			int i = 0;
			try {
				// 对数据分段解密
				while (inputLen - offSet > 0) {
					if (inputLen - offSet > maxBlock) {
						cache = cipher.doFinal(encryptedData, offSet, maxBlock);
					} else {
						cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
					}
					out.write(cache, 0, cache.length);
					i++;
					offSet = i * maxBlock;
				}
				return out.toByteArray();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Failed to decrypt with private key", e);
		}
	}

	public static final String PUBLIC_KEY = "PublicKey";
	public static final String PRIVATE_KEY = "PrivateKey";

	/**
	 * Returns a map keyed by PUBLIC_KEY and PRIVATE_KEY. Its values hold Base64 of the X.509 and
	 * PKCS#8 encodings, the forms the encrypt and decrypt methods decode. Returns null if RSA is
	 * unavailable.
	 */
	public static Map<String, String> getGenKeyPair() {
		Map<String, String> keyPairMap = null;
		try {
			KeyPairGenerator kpg;
			kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);// 设置密钥对的bit数，2048
			KeyPair keyPair = kpg.generateKeyPair();
			byte[] publicKeyBytes = Base64.encode(keyPair.getPublic().getEncoded(), Base64.DEFAULT);
			byte[] privateKeyBytes = Base64.encode(keyPair.getPrivate().getEncoded(), Base64.DEFAULT);
			keyPairMap = new HashMap<String, String>();
			keyPairMap.put(PUBLIC_KEY, new String(publicKeyBytes));
			keyPairMap.put(PRIVATE_KEY, new String(privateKeyBytes));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return keyPairMap;
	}
}
