/*
 * Shows a cover image with no title bar, then closes itself when a CountDownTimerHelper run with
 * setTime(2000, 1000) finishes.
 */
package com.lorberix.malesocialbase.view.main.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.CountDownTimerHelper;

public class CoverActivity extends BaseActivity {

    private ImageView mCoverImageView;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_page);
        mCoverImageView = (ImageView) findViewById(R.id.cover_page_image);
        hideTitleBar();

        CountDownTimerHelper countDownTimerHelper = new CountDownTimerHelper();
        countDownTimerHelper.setCountDownTimerListener(new CountDownTimerHelper.CountDownTimerListener() {
            // Ticks are ignored; only the finish callback matters.
            @Override public void onTickEvent(long millisUntilFinished) {

            }

            @Override public void onFinishEvent() {
                finish();
            }
        }).setTime(2000, 1000).build().start();
    }
}
