/*
 * Computes MD5 digests of files or strings and returns them as hex text through Utility.toHex. The
 * public methods return null instead of throwing when the input is null, when the file is missing
 * or is a directory, and when the digest cannot be computed.
 */
package com.lorberix.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	private static final String HASH_ALGORITHM = "MD5";

	public static String getFileMd5(String fileName) {
		String rst = null;
		if (fileName != null) {
			File f = new File(fileName);
			if (f.exists() && !f.isDirectory()) {
				byte[] md5 = getMD5(f);
				if (md5 != null)
					rst = Utility.toHex(md5);
			}
		}
		return rst;
	}
	
	public static String getStringMd5(String str) {
		String rst = null;
		if (str != null) {
			// getBytes() uses the platform default charset, so the same text can hash differently
			// on devices where that charset differs.
			byte[] md5 = getMD5(str.getBytes());
			if (md5 != null)
				rst = Utility.toHex(md5);
		}
		return rst;
	}

	private static byte[] getMD5(File file) {
		byte[] digest = null;
		InputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// Reads the file in 1 KB chunks, so a large file is never held in memory whole.
			byte[] buffer = new byte[1024];
			MessageDigest md5 = MessageDigest.getInstance(HASH_ALGORITHM);
			int numRead = 0;
			while ((numRead = fis.read(buffer)) != -1) {
				md5.update(buffer, 0, numRead);
			}
			digest = md5.digest();
		} catch (Exception e) {
			digest = null;
		} finally {
			Utility.closeSilently(fis);
		}
		return digest;
	}
	
	private static byte[] getMD5(byte[] bytes) {
		byte[] digest = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance(HASH_ALGORITHM);
			md5.update(bytes);
			digest = md5.digest();
		} catch (NoSuchAlgorithmException e) {
		}
		return digest;
	}
}
