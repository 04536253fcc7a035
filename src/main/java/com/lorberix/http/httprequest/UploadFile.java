/*
 * Pairs a field name with a file to send in an upload. The File constructor rejects only null. The
 * path constructor also fails unless the path names an existing regular file, so it refuses a
 * directory. The name is never checked.
 */
package com.lorberix.http.httprequest;

import java.io.File;

public class UploadFile {

    private String mName;
    private File mFile;

    public UploadFile(String name, File file) {
        if (file == null) {
            throw new IllegalArgumentException("file cannot be null");
        }
        mName = name;
        mFile = file;
    }

    public UploadFile(String name, String fullPath) {
        if (fullPath == null) {
            throw new IllegalArgumentException("filePath cannot be null");
        }
        mName = name;
        File f = new File(fullPath);
        if (!f.exists() || !f.isFile()) {
            throw new IllegalArgumentException("file not found: " + fullPath);
        }
        mFile = f;
    }

    public String getName() {
        return mName;
    }

    public File getFile() {
        return mFile;
    }
}
