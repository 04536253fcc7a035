/*
 * Gives fragments shortcuts to the shared User singleton. They register or unregister a
 * UserInfoObserver, push a UserBean through notify, and read the current user, each by delegating
 * to User.getInstance().
 */
package com.lorberix.malesocialbase.view.base.fragment;

import android.support.v4.app.Fragment;

import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.controller.user.observer.UserInfoObserver;
import com.lorberix.malesocialbase.model.user.UserBean;

public class BaseFragment extends Fragment {
  public void registerUserInfoObserver(UserInfoObserver userInfoObserver) {
    User.getInstance().registerObserver(userInfoObserver);
  }

  public void unregisterUserInfoObserver(UserInfoObserver userInfoObserver) {
    User.getInstance().unregisterObserver(userInfoObserver);
  }

  public void notifyUserInfo(UserBean user) {
    User.getInstance().notify(user);
  }

  public UserBean getUser() {
    return User.getInstance().getUser();
  }
}
