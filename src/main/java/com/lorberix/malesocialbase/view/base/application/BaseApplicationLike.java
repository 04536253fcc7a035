/*
 * Forwards Tinker's start-up arguments unchanged to DefaultApplicationLike and adds no behaviour
 * of its own.
 */
package com.lorberix.malesocialbase.view.base.application;

import android.app.Application;
import android.content.Intent;

import com.tencent.tinker.loader.app.DefaultApplicationLike;

/**
 * Tinker 的代理类, BaseApplication 以类名字符串指定它, 由 loader 通过反射创建.
 */
public class BaseApplicationLike extends DefaultApplicationLike {

    /**
     * The loader looks up this exact parameter list by reflection, so changing it stops the
     * application from starting.
     */
    public BaseApplicationLike(Application application, int tinkerFlags,
                               boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                               long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }
}
