/*
 * Builds the app's storage paths and reads or deletes files on disk. Internal paths sit under the
 * application files directory taken from ContextHolder, and external paths sit under shared
 * external storage. Every path ends with a separator, so callers can append a file name directly.
 * The two read methods size their buffer from File.length(). They return null for a missing file,
 * a directory or an I/O error, and close the stream through Utility.closeSilently in every case.
 */
package com.lorberix.base.utils;

import android.os.Environment;

import com.lorberix.base.ContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	public static String getInternalRootDir() {
		return  ContextHolder.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "mucfc" + File.separator ;
	}
	
	public static String getInternalStableDir() {
		return  ContextHolder.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "mucfc" + File.separator + "stable" + File.separator;
	}
	
	/**
	 * Returns null unless external storage is in the MEDIA_MOUNTED state, so callers must check
	 * before appending to the result; the two methods below do the same.
	 */
	public static String getExternStableDir (){
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return null;
		return Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "mucfc" + File.separator + "stable" + File.separator;
	}

	public static String getExternalRootDir() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return null;
		return Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "mucfc" + File.separator ;
	}
	
	public static String getExternalAppRootDir() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return null;
		return Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "mucfc" + File.separator + ContextHolder.getApplicationContext().getPackageName() + File.separator ;
	}

	/**
	 * Deletes depth first, removing files and subfolders before the folder itself. Returns false
	 * for a missing path or a plain file, and also stops at the first child that cannot be
	 * removed, which leaves the rest of the tree in place.
	 */
	public static boolean deleteFolder(String path) {
		boolean success = false;
		File target = new File(path);
		// The body runs at most once, since every path through it returns or breaks.
		while (target.exists() && target.isDirectory()) {
			String[] children = target.list();
			// list() can return null; the folder delete below is still tried in that case.
			if (children != null){
				for (String child : children) {
					File file = new File(target, child);
					if (file.isFile() && !file.delete()) 
						return success;
					if (file.isDirectory() && !deleteFolder(file.getPath())) 
						return success;
				}
			}
			if (!target.delete())
				return success;
			success = true;
			break;
		}
		return success;
	}
    
    public static byte[] readToByteArray(String fileName) {
        if (fileName == null) {
            throw new IllegalArgumentException("fileName cannot be null!");
        }

        byte[] rst = null;
        File f = new File(fileName);
        if (f.exists() && !f.isDirectory()) {
            int r;
            InputStream fi = null;
            try {
                fi = new FileInputStream(fileName);
                // The array is sized to the file length, so an empty file gives an empty array,
                // while -1 from read makes the result null.
                rst = new byte[(int) f.length()];
                r = fi.read(rst);
                if (r == -1) {
                    rst = null;
                }
            } catch (IOException e) {
                rst = null;
            } finally {
                Utility.closeSilently(fi);
            }
        }
        return rst;
    }
    
    public static String readFileToString(String fileName) {
        if (fileName == null) {
            throw new IllegalArgumentException("fileName cannot be null!");
        }

        String rst = null;
        File f = new File(fileName);
        if (f.exists() && !f.isDirectory()) {
            FileReader fr = null;
            try {
                fr = new FileReader(f);
                char[] buf = new char[(int) f.length()];
                // The file length counts bytes; the string takes only the chars read.
                rst = new String(buf, 0, Math.max(fr.read(buf), 0));
            } catch (IOException e) {
                rst = null;
            } finally {
                Utility.closeSilently(fr);
            }
        }
        return rst;
    }
}
