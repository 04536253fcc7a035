/*
 * Contract for a subject that keeps observers and pushes each new UserBean to them.
 */
package com.lorberix.malesocialbase.controller.user.observer;

import com.lorberix.malesocialbase.model.user.UserBean;

public interface UserInfoObserved
{
    void registerObserver(UserInfoObserver observer);

    void unregisterObserver(UserInfoObserver observer);

    void notify(UserBean user);
}
