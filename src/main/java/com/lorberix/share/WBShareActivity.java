/*
 * Exposes the Umeng library's share callback activity under this package without adding behavior.
 */
package com.lorberix.share;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

	public WBShareActivity() {
		super();
	}
}
