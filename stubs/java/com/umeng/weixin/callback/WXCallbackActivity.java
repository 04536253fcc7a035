// Stand-in for the Umeng social SDK's WeChat callback activity (not served by any registry): see README.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

/**
 * No WeChat app calls back here; the activity just closes.
 */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
