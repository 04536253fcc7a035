/*
 * Robolectric test that BaseWebViewActivity shows its title bar, loads the URL from the ClickUrl
 * extra into its web view, and finishes when the left title button is clicked.
 */
package com.lorberix.malesocialbase.view.base;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.view.base.activity.BaseWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {

    @Test
    public void loadsTheClickUrlUnderTheTitleBarAndBackFinishes() {
        Intent intent = new Intent();
        intent.putExtra("ClickUrl", "http://api.qa-service.example/tls/H5/articleShow.html?aid=1");
        BaseWebViewActivity activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_title).getVisibility());
        WebView web = (WebView) activity.findViewById(R.id.base_web_view);
        // Robolectric's shadow of the WebView records the last URL passed to it, so nothing is
        // fetched.
        assertEquals("http://api.qa-service.example/tls/H5/articleShow.html?aid=1", shadowOf(web).getLastLoadedUrl());

        // The left part of the title bar serves as the back button.
        activity.findViewById(R.id.left_title_main).performClick();
        assertTrue(activity.isFinishing());
    }
}
