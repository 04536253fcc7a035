/*
 * Measures and empties the app's cache folders. Size and deletion walk the same two roots: the
 * internal cache dir always, and the external one only while storage is mounted. Both walks
 * recurse down every directory, so the time they take grows with the number of files.
 */
package com.lorberix.malesocialbase.controller.settings.manager;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存的大小与清除.
 * The app's cache folders are the internal cache dir and, when external storage is mounted, the
 * external cache dir (Fresco's disk cache and the crop output live there). Both run off the main
 * thread.
 */
public class DataCleanManager {

    /**
     * Total size of the cache folders, e.g. "12.5KB" or "1.2MB"; "0K" when they hold nothing, the
     * text MySystemActivity compares with.
     */
    public static String getTotalCacheSize(Context context) {
        // Bytes are summed first and formatted only once, so the two folders give one figure.
        long size = getFolderSize(context.getCacheDir());
        // Only a mounted external store is read, so a removed card counts as 0 bytes rather than
        // failing.
        if (isExternalMounted()) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * Deletes everything inside the cache folders; the folders themselves stay.
     */
    public static void clearAllCache(Context context) {
        deleteChildren(context.getCacheDir());
        if (isExternalMounted()) {
            deleteChildren(context.getExternalCacheDir());
        }
    }

    private static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // 文件夹大小, 单位字节; 不存在时为0
    private static long getFolderSize(File file) {
        // A null root (no external cache dir) or a missing path counts as 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        // A plain file adds its length; directories add only what they contain.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null on an I/O error or when access is denied, which is then counted as
        // empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children go first, because File.delete cannot remove a directory that still has
            // entries.
            deleteChildren(child);
            // A failed delete is not reported; the file stays and still counts toward the next
            // size.
            child.delete();
        }
    }

    // 格式化大小: 0字节为"0K", 其余保留一位小数
    private static String getFormatSize(long size) {
        // Zero gives the exact text "0K", not "0.0KB".
        if (size <= 0) {
            return "0K";
        }
        // 1536 bytes gives 1.5, shown as "1.5KB"; 512 bytes shows as "0.5KB".
        double kiloByte = size / 1024.0;
        if (kiloByte < 1024) {
            // Locale.US keeps the point as the decimal mark, whatever the device language.
            return String.format(Locale.US, "%.1fKB", kiloByte);
        }
        double megaByte = kiloByte / 1024;
        // 5,242,880 bytes is 5120 KB, which is past 1024, so this gives "5.0MB".
        if (megaByte < 1024) {
            return String.format(Locale.US, "%.1fMB", megaByte);
        }
        return String.format(Locale.US, "%.1fGB", megaByte / 1024);
    }
}
