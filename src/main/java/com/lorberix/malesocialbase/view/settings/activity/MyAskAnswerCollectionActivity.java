/*
 * Shows the user's questions, answers and collection as three tabs sharing one frame layout.
 * onCreate builds the views and the three fragments, then reads the "position" extra to set the
 * title and pick the starting tab. Each press method highlights its own tab text and underline,
 * dims the other two, then calls change, which hides the current fragment and shows, or first
 * adds, the chosen one. Tab taps go through onClick to the same press methods, so they switch
 * fragments but leave the title set in onCreate unchanged.
 */
package com.lorberix.malesocialbase.view.settings.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.settings.fragment.MyAnswerFragment;
import com.lorberix.malesocialbase.view.settings.fragment.MyAskFragment;
import com.lorberix.malesocialbase.view.settings.fragment.MyCollectionFragment;

import java.util.ArrayList;
import java.util.List;

public class MyAskAnswerCollectionActivity extends BaseActivity implements
        View.OnClickListener {

    private View mMyAskButton;
    private View mMyAnswerButton;
    private View mMyCollectionButton;
    private TextView mMyAskTextView;
    private View mMyAskLine;
    private TextView mMyAnswerTextView;
    private View mMyAnswerLine;
    private TextView mMyCollectionTextView;
    private View mMyCollectionLine;
    private Fragment mMyAskFragment;
    private Fragment mMyAnswerFragment;
    private Fragment mMyCollectionFragment;
    /**
     * List order matches the "position" values and the change indices: 0 questions, 1 answers, 2
     * collection.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Index of the visible fragment, 0 before the first change call.
     */
    private int mCurrentPagePosition;

    @Override
    public void onCreate(Bundle onSavedInstance) {
        // Fragments are not restored: a recreated screen adds its own, as on a first open.
        super.onCreate(null);
        // The layout must be set before initView looks up views, and initView must fill
        // mFragmentList before any press method calls change.
        setContentView(R.layout.activity_my_ask_answer_collection);
        // 初始化view
        initView();
        // 获取Intent
        final int position = getIntent().getIntExtra("position", 0);
        // 判断按下了哪一个按钮
        if (position == 0) {
            // A missing extra defaults to 0 and opens the questions tab. A value outside 0 to 2
            // matches no branch, so no title is set and no fragment is shown.
            setTitleName("我的问题");
            // 按下我的问题按钮
            pressAskButton();
        } else if (1 == position) {
            setTitleName("我的回答");
            // 按下我的回答按钮
            pressAnswerButton();
        } else if (2 == position) {
            setTitleName("我的收藏");
            // 按下我的收藏按钮
            pressCollectionButton();
        }
    }

    /**
     * 初始化view
     */
    private void initView() {

        mMyAskButton = findViewById(R.id.my_ask_answer_collection_ask_layout);
        mMyAnswerButton = findViewById(R.id.my_ask_answer_collection_answer_layout);
        mMyCollectionButton = findViewById(R.id.my_ask_answer_collection_collection_layout);
        mMyAskTextView = (TextView) findViewById(R.id.my_ask_answer_collection_ask_text);
        mMyAskLine = findViewById(R.id.my_ask_answer_collection_ask_line);
        mMyAnswerTextView = (TextView) findViewById(R.id.my_ask_answer_collection_answer_text);
        mMyAnswerLine = findViewById(R.id.my_ask_answer_collection_answer_line);
        mMyCollectionTextView = (TextView) findViewById(R.id.my_ask_answer_collection_collection_text);
        mMyCollectionLine = findViewById(R.id.my_ask_answer_collection_collection_line);

        mMyAskFragment = new MyAskFragment();
        mMyAnswerFragment = new MyAnswerFragment();
        mMyCollectionFragment = new MyCollectionFragment();
        mFragmentList.add(mMyAskFragment);
        mFragmentList.add(mMyAnswerFragment);
        mFragmentList.add(mMyCollectionFragment);

        mMyAskButton.setOnClickListener(this);
        mMyAnswerButton.setOnClickListener(this);
        mMyCollectionButton.setOnClickListener(this);
    }

    /**
     * 按下ask按钮
     */
    private void pressAskButton() {
        // Exactly one tab is highlighted at a time: main colour and a visible underline for the
        // chosen tab, the hint colour and an invisible underline for the other two.
        mMyAskTextView.setTextColor(getResources().getColor(R.color.main_color));
        mMyAskLine.setVisibility(View.VISIBLE);
        mMyAnswerTextView.setTextColor(getResources().getColor(R.color.hint_color_black));
        mMyAnswerLine.setVisibility(View.INVISIBLE);
        mMyCollectionTextView.setTextColor(getResources().getColor(R.color.hint_color_black));
        mMyCollectionLine.setVisibility(View.INVISIBLE);
        change(0);
    }

    /**
     * 按下了answer按钮
     */
    private void pressAnswerButton() {
        mMyAskTextView.setTextColor(getResources().getColor(R.color.hint_color_black));
        mMyAskLine.setVisibility(View.INVISIBLE);
        mMyAnswerTextView.setTextColor(getResources().getColor(R.color.main_color));
        mMyAnswerLine.setVisibility(View.VISIBLE);
        mMyCollectionTextView.setTextColor(getResources().getColor(R.color.hint_color_black));
        mMyCollectionLine.setVisibility(View.INVISIBLE);
        change(1);
    }

    /**
     * 按下了collection按钮
     */
    private void pressCollectionButton() {
        mMyAskTextView.setTextColor(getResources().getColor(R.color.hint_color_black));
        mMyAskLine.setVisibility(View.INVISIBLE);
        mMyAnswerTextView.setTextColor(getResources().getColor(R.color.hint_color_black));
        mMyAnswerLine.setVisibility(View.INVISIBLE);
        mMyCollectionTextView.setTextColor(getResources().getColor(R.color.main_color));
        mMyCollectionLine.setVisibility(View.VISIBLE);
        change(2);
    }

    /**
     * 改变fragment
     *
     * @param position 当前页数
     */
    private void change(int position) {
        // Example: opened with position 2, the current index is 0, so the ask fragment is hidden
        // and the collection fragment added. A later tap on questions finds it not yet added and
        // adds it. After that each fragment is only hidden or shown, keeping its state.
        Fragment showFragment = mFragmentList.get(position);
        Fragment hideFragment = mFragmentList.get(mCurrentPagePosition);
        if (!showFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(hideFragment)
                    .add(R.id.my_ask_answer_collection_frame_layout, showFragment).show(showFragment)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction().hide(hideFragment)
                    .show(showFragment).commit();
        }
        mCurrentPagePosition = position;
    }

    @Override
    public void onClick(View v) {
        // Each tab view is matched by identity to its own press method; other views are ignored.
        if (v == mMyAskButton) {
            // 点击我的问题按钮
            pressAskButton();
        } else if (v == mMyAnswerButton) {
            pressAnswerButton();
        } else if (v == mMyCollectionButton) {
            pressCollectionButton();
        }
    }
}
