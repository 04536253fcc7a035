/*
 * Settings screen that shows the app's cache size, clears it after confirmation, logs the user out
 * and opens the about page. Reading the cache size and clearing it both run on the application's
 * thread pool and report back through mHandler, which updates the cache text on the thread that
 * created the activity. The cache text also serves as state: the literal "0K", set after a clear,
 * is what later tells workOkBtn there is nothing to clear.
 */
package com.lorberix.malesocialbase.view.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorberix.base.ContextHolder;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.settings.manager.DataCleanManager;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.application.BaseApplication;
import com.lorberix.uikit.toast.MaleToast;

/**
 *
 * 我的设置界面
 *
 */

public class MySystemActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Message codes for mHandler. GET_CACHE_SIZE carries the size string under "cacheSize";
     * CLEAN_CACHE_SIZE carries no data.
     */
    public static final int GET_CACHE_SIZE = 0;
    public static final int CLEAN_CACHE_SIZE = 1;

    private View mClearCacheView;
    private Button mLogoutButton;
    private TextView mCacheSizeText;
    private View mAboutUsView;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity, the main thread. That is why the view updates here can run inside it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case GET_CACHE_SIZE:
                    String cacheSize = message.getData().getString("cacheSize");
                    mCacheSizeText.setText(cacheSize);
                    break;
                case CLEAN_CACHE_SIZE:
                    MaleToast.showMessage(MySystemActivity.this, "成功清除缓存");
                    mCacheSizeText.setText("0K");
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        setContentView(R.layout.activity_my_system);
        setTitleName("我的设置");

        mClearCacheView = findViewById(R.id.my_system_cache_size_layout);
        mCacheSizeText = (TextView) findViewById(R.id.my_system_cache_size_text);
        mLogoutButton = (Button) findViewById(R.id.my_system_confirm_button);
        mAboutUsView = findViewById(R.id.my_system_about_us_layout);
        mClearCacheView.setOnClickListener(this);
        mLogoutButton.setOnClickListener(this);
        mAboutUsView.setOnClickListener(this);

        // Guests have nothing to log out of, so the button is hidden.
        if(User.getInstance().isGuest())
        {
            mLogoutButton.setVisibility(View.GONE);
        }

        calculateCacheSize();
    }

    private void calculateCacheSize() {
        BaseApplication.getInstance().getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String cacheSize = DataCleanManager.getTotalCacheSize(ContextHolder.getApplicationContext());
                    Message msg = mHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("cacheSize", cacheSize);
                    msg.what = GET_CACHE_SIZE;
                    msg.setData(bundle);
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view == mClearCacheView)
        {
            cleanCache();
        }
        else if(view == mLogoutButton)
        {
            // Switches to the guest user and notifies observers with it before clean is called,
            // then closes the screen.
            User.getInstance().change2Guest();
            User.getInstance().notify(User.getInstance().getUser());
            User.getInstance().clean();
            MaleToast.showMessage(this, "您的账户已经退出");
            finish();
        }
        else if(view == mAboutUsView) {
            Intent intent = new Intent(this, AboutUsActivity.class);
            startActivity(intent);
        }
    }

    private void cleanCache()
    {
        // Tag 0 identifies this dialog; confirming it leads to workOkBtn.
        showNoTitleAlertDlg("确定删除缓存吗？", "确定", "取消", 0);
    }

    @Override
    public void workOkBtn(int tag, Object obj) {
        // Skips the work when the text is exactly "0K", which this screen sets after a clear. A
        // second confirm right after clearing therefore only shows a toast.
        if("0K".equals(mCacheSizeText.getText().toString())) {
            MaleToast.showMessage(this, "无需清除应用缓存");
            return;
        }
        // Clearing runs off the main thread and posts CLEAN_CACHE_SIZE only after clearAllCache
        // returns, so the success toast and "0K" appear once the work is done.
        BaseApplication.getInstance().getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DataCleanManager.clearAllCache(ContextHolder.getApplicationContext());
                Message msg = mHandler.obtainMessage();
                msg.what = CLEAN_CACHE_SIZE;
                msg.sendToTarget();
            }
        });

    }
}
