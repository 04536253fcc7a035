/*
 * Provides a comment input bar with two modes, compact and expanded. Compact mode shows two side
 * views and hides the post button. Gaining focus expands the field and fires the edit listener;
 * losing focus runs normalEditView, which fires the normal-edit listener. A text watcher keeps
 * posting disabled while the field is empty, and a global layout listener scrolls the inflated
 * view up when the soft keyboard covers the input area.
 */
package com.lorberix.uikit.bottomedit;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorberix.uikit.R;

public class BottomEdit extends LinearLayout {
	private Context mContext;
	private View mUpitView;
	private View mCollectionView;
	private EditText mEditView;
	private Button mPostButton;
	private int keyHeight = 0;
	/**
	 * Runs after each edit, so the post button is enabled exactly when the field holds at least
	 * one character; whitespace counts as content.
	 */
	private TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable e) {
			if (TextUtils.isEmpty(mEditView.getText().toString())) {
				mPostButton.setEnabled(false);
			} else {
				mPostButton.setEnabled(true);
			}
		}
	};
		private ToNormalEditListener mListener;
		private ToEditListener mEditListener;
		
		public interface ToNormalEditListener{
			void onNormalEdit();
		}
		public void setToNormalEditListener(ToNormalEditListener l){
			mListener = l;
		}
		public interface ToEditListener{
			void onEdit();
		}
		
		public void setEditListener(ToEditListener l){
			mEditListener = l;
		}

	public BottomEdit(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = factory.inflate(R.layout.bottom_edit_view, this, true);
		mEditView = (EditText) view.findViewById(R.id.edit_edit);
		mUpitView = view.findViewById(R.id.edit_upit_view);
		mCollectionView = view.findViewById(R.id.edit_collection_view);
		mPostButton = (Button) view.findViewById(R.id.edit_post_button);
		
		mEditView
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							mPostButton.setVisibility(View.VISIBLE);
							mUpitView.setVisibility(View.GONE);
							mCollectionView.setVisibility(View.GONE);
							((LayoutParams)mEditView.getLayoutParams()).height=240;
							mEditView.setMinLines(1);
							mEditView.setMaxLines(10);
							mEditView.setGravity(Gravity.TOP|Gravity.LEFT);
							mEditView.setHint("优质评论将会被优先展示哦");
							if(mEditListener!=null){
								mEditListener.onEdit();
							}
						} else {
							normalEditView();
						}
					}
				});
		mEditView.addTextChangedListener(mWatcher);
		
		// Starts in compact mode; both listeners are still null here, so no callback fires during
		// construction.
		normalEditView();
		
		clearFocus();
		
		//控制键盘展开问题
		controlKeyboardLayout(view, view.findViewById(R.id.edit_layout));
	}

	public void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditView, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public void clearFocus() {
		mEditView.clearFocus();
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditView.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	public void normalEditView() {
		mPostButton.setVisibility(View.GONE);
		mUpitView.setVisibility(View.VISIBLE);
		mCollectionView.setVisibility(View.VISIBLE);
		LayoutParams layoutParams = (LinearLayout.LayoutParams) mEditView
				.getLayoutParams();
		mEditView.setGravity(Gravity.CENTER_VERTICAL);
		// The compact height is one eighteenth of the display height, e.g. 1920 / 18 = 106 pixels
		// after integer division.
		layoutParams.height = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() / 18;
		mEditView.setHint("写评论...");
		// When this is called directly while the field is focused, clearing focus also triggers
		// the focus listener.
		mEditView.clearFocus();
		if(mListener!=null){
			mListener.onNormalEdit();
		}
	}
	
	@Override
	public boolean isFocused(){
		return mEditView.isFocused();
	}

	public void setFragment(Fragment fragment){
		// The context must be a FragmentActivity, and a fragment that is not yet added needs
		// detail_fragment_layout in that activity's layout.
		FragmentActivity activity = (FragmentActivity) mContext;
		if (fragment.isAdded()) {
			activity.getSupportFragmentManager().beginTransaction().show(fragment)
					.commit();
		} else {
			activity.getSupportFragmentManager().beginTransaction().add(
					R.id.detail_fragment_layout, fragment).show(fragment).commit();
		}
	}
	
	public void controlKeyboardLayout(final View root, final View editLayout) {

		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						root.getWindowVisibleDisplayFrame(r);
						
						int screenHeight = root.getRootView()
								.getHeight();
						int heightDifference = screenHeight - r.bottom;
						// A gap of more than 100 pixels between the root view's height and the
						// visible frame's bottom is treated as the keyboard being open.
						if (heightDifference > 100) {
							int[] location=new int[2];
							editLayout.getLocationInWindow(location);
							// Computes the scroll that lines the bottom of editLayout up with the
							// visible bottom. For example, root height 1920, visible bottom 1100,
							// editLayout top 1800 and height 100 give a gap of 820 and a scroll of
							// 800. After that scroll, the measured location includes the offset,
							// so later passes compute 0 and skip scrollTo.
							int scrollHeight=location[1]+editLayout.getHeight()-r.bottom;
							if(scrollHeight!=0){
								root.scrollTo(0, scrollHeight);
							}
						} else {
							// With the keyboard closed, the view returns to its unscrolled
							// position.
							root.scrollTo(0, 0);
						}
					}
				});
	}
	
	public EditText getEditText(){
		return mEditView;
	}
	public View getUpitView(){
		return mUpitView;
	}
	public View getCollectionView(){
		return mCollectionView;
	}
}
