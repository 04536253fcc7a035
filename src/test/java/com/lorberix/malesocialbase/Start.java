/*
 * Single Robolectric test that launches MainActivity the way the launcher does, against the local
 * server from TestServer. It lets the cover page run to its end if one opens, and waits until an
 * article title with text is shown. It then renders the decor view into a bitmap, saves it as PNG,
 * and prints every visible non-empty text in drawing order. The fixed qualifiers keep the screen
 * size, and so the image, the same on every run.
 */
package com.lorberix.malesocialbase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorberix.malesocialbase.view.main.activity.CoverActivity;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start"): runs the app against the server replacement, writes the
 * screen to target/start.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * One title id for each article row layout: with no image, one image, two images, or three
     * images. Showing any one of them means the list has loaded.
     */
    private static final int[] TITLE_IDS = {R.id.no_image_title, R.id.one_image_title,
            R.id.two_images_title, R.id.three_images_title};

    @Test
    public void start() throws Exception {
        TestServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lorberix.malesocialbase", MainActivity.class.getName());
        // setup() runs the activity through create, start and resume, so the first screen is laid
        // out before the checks that follow.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        // A first start puts the cover page on top; it closes itself after 2 s.
        Intent cover = shadowOf(main).getNextStartedActivity();
        // Only a first start opens the cover; when no activity was started, the code goes straight
        // on to the main screen.
        if (cover != null) {
            Robolectric.buildActivity(CoverActivity.class, cover).setup();
            // 2100 ms of looper time passes the cover's 2 s close delay with 100 ms to spare.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        }

        final View screen = main.getWindow().getDecorView();
        TestServer.waitFor(() -> articleTitleShown(screen));

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen (" + screen.getWidth() + "x" + screen.getHeight() + ") written to target/start.png. Texts on screen:");
        for (String text : shownTexts(screen, new ArrayList<String>())) {
            System.out.println("  " + text);
        }
    }

    private static boolean articleTitleShown(View v) {
        for (int id : TITLE_IDS) {
            // The cast to TextView only happens after the id has matched one of TITLE_IDS, so
            // these ids must belong to TextViews. An empty title does not count as loaded.
            if (v.getId() == id && v.isShown() && ((TextView) v).getText().length() > 0) {
                return true;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (articleTitleShown(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the TextViews on screen, in drawing order; those outside the window are left out. */
    private static List<String> shownTexts(View v, List<String> out) {
        // A view that is hidden or lies wholly outside the window is skipped together with all its
        // children, so off-screen list rows add no text.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shownTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
