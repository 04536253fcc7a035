/*
 * Shrinks an image file of at least maxSize bytes and returns the path callers should use
 * afterwards. It decodes the image at a reduced sample size and re-encodes it as JPEG at quality
 * 80 into a temp file in the same folder. Smaller files, undecodable images, I/O errors and
 * out-of-memory all return the original path.
 */
package com.lorberix.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressUtil {

	public static String compress(int maxSize, String imgFile, boolean delOriginalFile) {
		File oldImg = new File(imgFile);
		long originalSize = oldImg.length();
		if (originalSize >= maxSize) {
			Bitmap bitmap = null;
			FileOutputStream out = null;
			try {
				BitmapFactory.Options op = new BitmapFactory.Options();
				// Integer division runs first. For example, 500000 bytes against a limit of 100000
				// gives 5, and sqrt(5) + 0.8 = 3.04, so inSampleSize is 3. A maxSize of zero
				// throws ArithmeticException here, which is outside the catches.
				op.inSampleSize = (int) (Math.sqrt(originalSize / maxSize) + 0.8f);

				bitmap = BitmapFactory.decodeFile(imgFile, op);
				// not a decodable image: keep the original file
				if (bitmap == null)
					return imgFile;
				final File tempImg = File.createTempFile("tmp-", ".dat", oldImg.getParentFile());
				out = new FileOutputStream(tempImg);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

				String newImgFile = tempImg.getAbsolutePath();
				if (delOriginalFile)
					new File(imgFile).delete();
				imgFile = newImgFile;
			} catch (OutOfMemoryError oom) {
				// fall back to the original file
			} catch (IOException ioe) {
				// fall back to the original file
			} finally {
				Utility.closeSilently(out);
				if (bitmap != null)
					bitmap.recycle();
			}
		} 
		return imgFile;
	}
	
	public static String compress(int maxSize, String imgFile) {
		return compress(maxSize, imgFile, true);
	}
	
}
