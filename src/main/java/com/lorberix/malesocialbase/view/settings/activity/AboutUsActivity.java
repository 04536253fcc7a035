/*
 * Shows the static about page with the default title style and a fixed title.
 */
package com.lorberix.malesocialbase.view.settings.activity;

import android.os.Bundle;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;

/**
 * @desc：关于我们
 * 使用默认的标题样式
 */

public class AboutUsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        setContentView(R.layout.activity_about_us);
        setTitleName("关于迷妹社区");
    }
}
