/*
 * Implements a four-tab bottom bar in which each tab view maps to a position from 0 to 3. change
 * swaps the fragment shown in main_fragment_layout, notifies the listener and restyles the old and
 * new tabs. Fragments come from addTab in insertion order, so the list index is the tab position.
 * A position with no fragment only restyles and notifies, and change does nothing at all unless
 * the context is a FragmentActivity.
 */
package com.lorberix.uikit.bottomtab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorberix.uikit.R;

import java.util.ArrayList;
import java.util.List;

public class BottomTab extends LinearLayout implements View.OnClickListener {

	public interface TabClickListener {
		void onClick(int position);
	}

	private View mMainLayout;
	private View mFocusLayout;
	private View mQuestionLayout;
	private View mSettingsLayout;
	private Context mContext;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Holds the last position passed to change, which tabStyleChange greys out on the next switch.
	 */
	private int mCurrentPosition;
	/** The tab whose fragment is shown; a tab without a fragment leaves it. */
	private int mFragmentPosition;
	private TabClickListener mListener;
	private FrameLayout mFragmentLayout;
	/**
	 * Set only by taps in onClick, so programmatic calls to change leave it alone, and it stays 0
	 * until the first tap.
	 */
	private int mTabIndex;

	public BottomTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		LayoutInflater factory = null;
		factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		factory.inflate(R.layout.bottom_tab_view, this, true);

		mMainLayout = findViewById(R.id.bottom_tab_main_layout);
		mMainLayout.setOnClickListener(this);

		mFocusLayout = findViewById(R.id.bottom_tab_focus_layout);
		mFocusLayout.setOnClickListener(this);

		mQuestionLayout = findViewById(R.id.bottom_tab_questions_layout);
		mQuestionLayout.setOnClickListener(this);

		mSettingsLayout = findViewById(R.id.bottom_tab_settings_layout);
		mSettingsLayout.setOnClickListener(this);

		// Runs before any addTab call and before a listener is set, so it only highlights the
		// first tab; no fragment appears until change is called again after tabs are added.
		change(0);
	}

	@Override
	public void onClick(View v) {
		if (v == mMainLayout) {
			change(0);
			mTabIndex=0;
		} else if (v == mFocusLayout) {
			change(1);
			mTabIndex=1;
		} else if (v == mQuestionLayout) {
			change(2);
			mTabIndex=2;
		} else if (v == mSettingsLayout) {
			change(3);
			mTabIndex=3;
		}
	}

	public Fragment getFragment(int position) {
		// Throws for a position that has no fragment added.
		return mFragmentList.get(position);
	}

	public void setOnTabClickListener(TabClickListener listener) {
		mListener = listener;
	}

	public void addTab(Fragment fragment) {
		mFragmentList.add(fragment);
	}

	public void change(int position) {
		if (mContext instanceof FragmentActivity) {

			if (position < mFragmentList.size()) {
				Fragment fragment = mFragmentList.get(position);
				// mFragmentPosition always indexes an existing entry here, since it is either 0 or
				// a position that passed this size check, and the list only grows.
				Fragment currentFragment=mFragmentList.get(mFragmentPosition);
				FragmentActivity activity = (FragmentActivity) mContext;
				// A fragment is attached to main_fragment_layout the first time it is chosen and
				// is only shown or hidden afterwards.
				if (!fragment.isAdded()) {
					activity.getSupportFragmentManager().beginTransaction().hide(currentFragment)
							.add(R.id.main_fragment_layout, fragment)
							.show(fragment).commit();
				} else {
					activity.getSupportFragmentManager().beginTransaction().hide(currentFragment)
							.show(fragment).commit();
				}
				mFragmentPosition = position;
			}

			// The listener hears every change, including positions without a fragment and repeats
			// of the current tab.
			if (mListener != null) {
				mListener.onClick(position);
			}
			tabStyleChange(position, mCurrentPosition);
			mCurrentPosition = position;
		}
	}
	
	/**
	 * Highlights the tab at position with main_color and its selected icon, then greys the
	 * previous tab unless it is the same one; e.g. going from 2 to 0 highlights the main tab and
	 * greys the questions tab. Positions outside 0 to 3 change no style.
	 */
	private  void tabStyleChange(int position,int currentPosition){
		// 点击的页面设定
		if (position == 0) {
			((TextView) findViewById(R.id.bottom_tab_main_text))
					.setTextColor(getResources()
							.getColor(R.color.main_color));
			((ImageView) findViewById(R.id.bottom_tab_main_image))
					.setImageResource(R.mipmap.main_selected);
		} else if (1 == position) {
			((TextView) findViewById(R.id.bottom_tab_focus_text))
					.setTextColor(getResources()
							.getColor(R.color.main_color));
			((ImageView) findViewById(R.id.bottom_tab_focus_image))
					.setImageResource(R.mipmap.focus_selected);
		} else if (2 == position) {
			((TextView) findViewById(R.id.bottom_tab_questions_text))
					.setTextColor(getResources()
							.getColor(R.color.main_color));
			((ImageView) findViewById(R.id.bottom_tab_questions_image))
					.setImageResource(R.mipmap.questions_selected);
		} else if (3 == position) {
			((TextView) findViewById(R.id.bottom_tab_settings_text))
					.setTextColor(getResources()
							.getColor(R.color.main_color));
			((ImageView) findViewById(R.id.bottom_tab_settings_image))
					.setImageResource(R.mipmap.settings_selected);
		}
		
		// 未点击的页面设定
		if (position != currentPosition) {
			if (currentPosition == 0) {
				((TextView) findViewById(R.id.bottom_tab_main_text))
						.setTextColor(getResources().getColor(R.color.bottom_tab_grey));
				((ImageView) findViewById(R.id.bottom_tab_main_image))
						.setImageResource(R.mipmap.main);
			} else if (1 == currentPosition) {
				((TextView) findViewById(R.id.bottom_tab_focus_text))
						.setTextColor(getResources().getColor(R.color.bottom_tab_grey));
				((ImageView) findViewById(R.id.bottom_tab_focus_image))
						.setImageResource(R.mipmap.focus);
			} else if (2 == currentPosition) {
				((TextView) findViewById(R.id.bottom_tab_questions_text))
						.setTextColor(getResources().getColor(R.color.bottom_tab_grey));
				((ImageView) findViewById(R.id.bottom_tab_questions_image))
						.setImageResource(R.mipmap.questions);
			} else if (3 == currentPosition) {
				((TextView) findViewById(R.id.bottom_tab_settings_text))
						.setTextColor(getResources().getColor(R.color.bottom_tab_grey));
				((ImageView) findViewById(R.id.bottom_tab_settings_image))
						.setImageResource(R.mipmap.settings);
			}
		}
	}
	
	public int getTabIndex(){
		return mTabIndex;
	}
}
