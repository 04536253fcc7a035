/*
 * Stand-alone static helpers for the views: relative time text from server time strings, a
 * software blur of a bitmap built from two box-blur passes, and sizing a ListView to all its rows.
 * They share no state; each call works only on its arguments and on the current clock or display
 * metrics.
 */
package com.lorberix.malesocialbase.view.base.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 界面相关的工具方法
 */
public class UiUtils {

    /**
     * Format of the times the server sends, e.g. "2017-03-08 14:05:33".
     */
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Blur radius in pixels of each box pass.
     */
    private static final int BLUR_RADIUS = 12;

    private UiUtils() {
    }

    /**
     * Turns a server time ("yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd HH:mm") into display text:
     * under a minute "刚刚", under an hour "N分钟前", under a day "N小时前", this year "MM-dd HH:mm",
     * older "yyyy-MM-dd". null gives "", and a text that is not such a time comes back unchanged.
     */
    public static String parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date = parseServerTime(time.trim());
        if (date == null) {
            // Unparseable text is returned as passed in, not trimmed.
            return time;
        }
        long now = System.currentTimeMillis();
        long diff = now - date.getTime();
        if (diff < MINUTE) {
            // also a time slightly in the future (clock skew)
            return "刚刚";
        } else if (diff < HOUR) {
            // Integer division truncates: 150000 ms gives 2 and so "2分钟前".
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        // Compares calendar years, so a time from late in the previous year that is more than a
        // day old shows with yyyy-MM-dd, even just after New Year.
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            // A new formatter per call, since SimpleDateFormat instances are not thread-safe.
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    private static Date parseServerTime(String time) {
        // The seconds pattern comes first; a text without seconds fails it and then matches the
        // second.
        String[] patterns = {SERVER_TIME_FORMAT, "yyyy-MM-dd HH:mm"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            // Strict parsing rejects values such as month 13 instead of rolling them into the next
            // year.
            format.setLenient(false);
            try {
                // parse(String) reads from the start and ignores trailing text, so a trailing ".0"
                // after the seconds still parses.
                return format.parse(time);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * Returns a blurred copy of the bitmap, the same size as the source (two box-blur passes in each
     * direction, alpha included). The source is left untouched; null gives null.
     */
    public static Bitmap newFastBlur(Bitmap source) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (width == 0 || height == 0) {
            return result;
        }
        // Two int arrays of width × height: a 1080 × 1920 source takes about 8 MB for each.
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[width * height];
        // Capped at the larger side, for example a 5 × 3 bitmap uses radius 5.
        int radius = Math.min(BLUR_RADIUS, Math.max(width, height));
        for (int pass = 0; pass < 2; pass++) {
            // rows into buffer, then columns back into pixels
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, with a running sum per channel. Pixels
     * past the edge repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        // Horizontal means height lines of width pixels with step 1; vertical means width lines of
        // height pixels with step width, as pixels are stored row by row.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            // Primes the sum for pixel 0 with the window -radius..radius; clamping counts pixel 0
            // radius + 1 times, for example three times at radius 2.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                // Unsigned shift so alpha comes out as 0..255 instead of a negative number.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Each channel sum is at most 255 × window, so the truncated average fits back
                // into 8 bits.
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one step: drop the pixel at i - radius and add the one at i +
                // radius + 1 for position i + 1.
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }

    /**
     * Sets the list's height to the sum of its rows (headers and footers included, hidden ones
     * left out) plus dividers and padding, so a list inside a ScrollView shows every row. Call it
     * again after the data changes. A list without adapter is left alone.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = listView.getWidth();
        // Before layout the list's width is 0, so the parent's width, then the screen width,
        // stands in.
        if (width <= 0 && listView.getParent() instanceof View) {
            width = ((View) listView.getParent()).getWidth();
        }
        if (width <= 0) {
            width = listView.getResources().getDisplayMetrics().widthPixels;
        }
        width -= listView.getPaddingLeft() + listView.getPaddingRight();
        // An exact width makes wrapping text rows measure their real height; Math.max keeps
        // padding wider than the list from giving a negative spec.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int totalHeight = 0;
        int shown = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A null convertView makes the adapter build a fresh view per row, so long lists cost
            // one view each here.
            View item = adapter.getView(i, null, listView);
            if (item == null || item.getVisibility() == View.GONE) {
                continue;
            }
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, heightSpec);
            totalHeight += item.getMeasuredHeight();
            shown++;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            return;
        }
        // For example, rows of 100, 80 and 120 px, a 2 px divider and 10 px padding top and bottom
        // give 300 + 4 + 20 = 324.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(shown - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
}
