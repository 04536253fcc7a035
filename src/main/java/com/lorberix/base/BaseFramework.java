/*
 * Sets up the framework once per process. The first call to init stores the application context in
 * ContextHolder and then creates the analytics manager. It then gives the share manager its Weibo,
 * QQ and Weixin credentials, creates the storage manager and has the messaging manager register
 * its event handler. Later calls still check for null but do nothing else.
 */
package com.lorberix.base;

import android.content.Context;

import com.lorberix.analytics.AnalyticsManager;
import com.lorberix.messaging.MessagingManager;
import com.lorberix.share.ShareManager;
import com.lorberix.storage.StorageManager;

/**
 * 基础框架初始化类. 在所有使用本框架的模块调用的第一个类, 负责各种管理器的配置和初始化.
 *
 */

public class BaseFramework {

    /**
     * Makes init run its steps once; because init is synchronized, two threads cannot both see
     * false here.
     */
    private static boolean sInited = false;
    /**
     * 框架初始化接口
     * <p/>
     * 调用此接口进行ContextHolder、统计、分享、存储、消息管理器的初始化
     *
     * @param applicationContext Application context
     */
    public static synchronized void init(Context applicationContext) {
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be "
                    + "null");
        }

        if (!sInited) {
            // Whatever Context is passed in, only its application context is stored.
            ContextHolder.init(applicationContext.getApplicationContext());
            sInited = true;

            //  1 统计初始化
            AnalyticsManager.getInstance(applicationContext.getApplicationContext());

            //  2 分享相关配置
            ShareManager.getInstance().configWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET",
                                                   "https://api.weibo.com/oauth2/default.html");

            ShareManager.getInstance().configQQ("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

            ShareManager.getInstance().configWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

            //    3 Storage 里面的 dao 管理类设置context
            StorageManager.getInstance(applicationContext.getApplicationContext());

            //  4 消息
            MessagingManager.getInstance(applicationContext.getApplicationContext()).registerEventHandler();
        }
    }
}
