/*
 * Builds a paged ad board. The constructor inflates a layout holding a ViewPager and a ViewGroup
 * and hands both to an AdPagesManager. Image ids then reach that manager through chainable
 * addImageById calls.
 */
package com.lorberix.uikit.adboard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lorberix.uikit.R;

public class AdPages {

	private View mConvertView;
	private ViewPager mAdvPager;
	private ViewGroup mGroup;
	private AdPagesManager mManager;

	public AdPages(Context context) {
		mConvertView = View.inflate(context, R.layout.ad_pager_board, null);
		mAdvPager = (ViewPager) mConvertView.findViewById(R.id.ad_pager);
		mGroup = (ViewGroup) mConvertView.findViewById(R.id.view_group);
		mManager = new AdPagesManager(mAdvPager, mGroup, context);
	}

	public AdPages addImageById(int id) {
		mManager.addImageViewById(id);
		return this;
	}

	/**
	 * Runs the manager's manage step on every call and returns the same inflated view each time.
	 */
	public View convertView() {
		mManager.manage();
		return mConvertView;
	}
}
