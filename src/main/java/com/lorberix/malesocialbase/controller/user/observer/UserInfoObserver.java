/*
 * Callback that receives the new UserBean when a subject calls notify.
 */
package com.lorberix.malesocialbase.controller.user.observer;

import com.lorberix.malesocialbase.model.user.UserBean;

public interface UserInfoObserver
{
    void updateInfo(UserBean user);
}
