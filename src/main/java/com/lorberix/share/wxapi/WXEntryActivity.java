/*
 * Subclasses the Umeng library's callback activity unchanged, so it runs under this package.
 */
package com.lorberix.share.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	public WXEntryActivity() {
		super();
	}
}
