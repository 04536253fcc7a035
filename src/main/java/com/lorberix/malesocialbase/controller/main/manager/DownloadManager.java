/*
 * Downloads a file from a caller-given URL into a local path through an HttpWithUiTask, reporting
 * an HttpResult<String> to the caller's callback. Unlike the other request methods in these
 * managers, it sets neither an HTTP method nor a result type, and it calls download rather than
 * request.
 */
package com.lorberix.malesocialbase.controller.main.manager;

import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.http.HttpRequest;
import com.lorberix.malesocialbase.view.base.utils.http.HttpResult;
import com.lorberix.malesocialbase.view.base.utils.task.HttpWithUiTask;

public class DownloadManager {

    /**
     * 下载
     *
     * @param activity                  activity对象
     * @param url                       下载的URL
     * @param filePath                  文件路径
     * @param shouldOverwritten         是否需求覆盖已存在的文件
     * @param httpUiCallBack            回调函数
     */
    public static void download(BaseActivity activity, final String url, final String filePath, final boolean shouldOverwritten, HttpUiCallBack<String> httpUiCallBack) {
        HttpWithUiTask<String> task = new HttpWithUiTask<String>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<String> run() throws Exception {
                // The builder is chained in one expression. The URL comes straight from the caller
                // rather than from ConstUrl.
                HttpRequest<HttpResult<String>> request = new HttpRequest.Builder<HttpResult<String>>()
                        .setUrl(url)
                        .build();
                // filePath and shouldOverwritten are passed through unchanged; the flag decides
                // what is done when a file already exists at that path.
                return request.download(filePath, shouldOverwritten);
            }
        };
        task.start();
    }
}
