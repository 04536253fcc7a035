/*
 * Shows either the followed users or the followers in one frame, switched by two tab buttons. Both
 * fragments are created on open and kept in a list, index 0 for follows and 1 for fans. The press
 * methods restyle the tabs and call change, which hides the other fragment and adds the chosen one
 * on first use or just shows it afterwards. The intent's "position" extra picks the starting tab.
 */
package com.lorberix.malesocialbase.view.settings.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.settings.fragment.FansFragment;
import com.lorberix.malesocialbase.view.settings.fragment.FocusesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc：粉丝和关注
 * 使用默认的标题样式
 */

public class FansFocusesActivity extends BaseActivity implements View.OnClickListener {
    private TextView mFanText, mFocusText, mTotalText;
    private View mFocusButton, mFanButton;
    private View mFocusLine, mFanLine;
    private Fragment mFocusFragment, mFanFragment;
    /**
     * Order matters: change relies on exactly two entries, follows at 0 and fans at 1.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();


    @Override
    public void onCreate(Bundle onSavedInstance) {
        // Fragments are not restored: a recreated screen adds its own, as on a first open.
        super.onCreate(null);
        setContentView(R.layout.activity_fans_focuses);
        initView();

        mFocusFragment = new FocusesFragment();
        mFanFragment = new FansFragment();
        mFragmentList.add(mFocusFragment);
        mFragmentList.add(mFanFragment);


        // 根据 position  判断是关注，还是粉丝
        int position = getIntent().getIntExtra("position", 0);
        // Only 0, also the default when the extra is missing, opens on follows; any other value
        // opens on fans.
        if (position == 0) {
            setTitleName("我的关注");
            pressFocusButton();
        } else {
            setTitleName("我的粉丝");
            pressFanButton();
        }

    }

    private void initView() {

        mFocusButton = findViewById(R.id.fans_focuses_focus_button_layout);
        mFanButton = findViewById(R.id.fans_focuses_fan_layout);
        mFocusText = (TextView) findViewById(R.id.fans_focuses_focus_text);
        mFanText = (TextView) findViewById(R.id.fans_focuses_fan_text);
        mFocusLine = findViewById(R.id.fans_focuses_focus_line);
        mFanLine = findViewById(R.id.fans_focuses_fan_line);
        mTotalText = (TextView) findViewById(R.id.fans_focuses_total);

        mFocusButton.setOnClickListener(this);
        mFanButton.setOnClickListener(this);
    }

    /**
     * Marks the follow tab as selected with the main colour and its underline, greys out the fan
     * tab, then shows fragment 0.
     */
    private void pressFocusButton() {
        mFocusText.setTextColor(getResources().getColor(R.color.main_color));
        mFocusLine.setVisibility(View.VISIBLE);
        mFanText.setTextColor(getResources().getColor(R.color.hint_color_black));
        mFanLine.setVisibility(View.INVISIBLE);
        change(0);

    }


    /**
     * update totalText
     *
     * @param numberStr
     */
    public void setFollowersNumber(String numberStr) {
        mTotalText.setText(numberStr);
    }

    /**
     * Mirror of pressFocusButton: selects the fan tab and shows fragment 1.
     */
    private void pressFanButton() {
        mFocusText.setTextColor(getResources().getColor(R.color.hint_color_black));
        mFocusLine.setVisibility(View.INVISIBLE);
        mFanText.setTextColor(getResources().getColor(R.color.main_color));
        mFanLine.setVisibility(View.VISIBLE);
        change(1);

    }

    /**
     * 粉丝页面切换事件
     *
     * @param position
     */
    private void change(int position) {
        // 1 - position picks the other tab, e.g. position 1 hides fragment 0; this only holds for
        // positions 0 and 1.
        Fragment to = mFragmentList.get(position);
        Fragment from = mFragmentList.get(1 - position);
        // A fragment is added on its first selection only; later switches just hide and show, so
        // each fragment's view and state are kept between switches.
        if (!to.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(from).add(R.id.fans_focuses_frame_layout, to).show(to).commit();
        } else {
            getSupportFragmentManager().beginTransaction().hide(from).show(to).commit();
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the tab already selected re-runs the same styling and show step.
        if (view == mFocusButton) {
            pressFocusButton();
        } else if (view == mFanButton) {
            pressFanButton();
        }
    }
}
