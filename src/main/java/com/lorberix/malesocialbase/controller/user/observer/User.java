/*
 * Holds the app's single current UserBean, saves it in local storage as a Base64 string of
 * Java-serialized bytes, and pushes changes to registered observers. The first getInstance call
 * builds the instance, and its constructor runs loadUser, so a stored user becomes current at
 * once; notify also runs then, but the observer list is still empty. notify replaces the current
 * user before it calls each observer's updateInfo. saveUser stores and sets the user without
 * notifying anyone. getUser falls back to a guest user that is built in memory and never saved.
 */
package com.lorberix.malesocialbase.controller.user.observer;

import com.lorberix.base.ContextHolder;
import com.lorberix.malesocialbase.model.user.UserBean;
import com.lorberix.storage.StorageManager;
import com.umeng.socialize.net.utils.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class User implements UserInfoObserved
{

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static User mInstance;

    private UserBean mUser;

    /**
     * Kept in registration order with duplicates allowed, so an observer added twice gets
     * updateInfo twice; unregisterObserver removes only the first match.
     */
    private List<UserInfoObserver> mObservers = new ArrayList<>();



    private User()
    {
        loadUser();
    }

    public static User getInstance()
    {
        if (null == mInstance)
        {
            mInstance = new User();
        }
        return mInstance;
    }

    @Override
    public void registerObserver(UserInfoObserver observer)
    {
        mObservers.add(observer);
    }

    @Override
    public void unregisterObserver(UserInfoObserver observer)
    {
        mObservers.remove(observer);
    }

    @Override
    public void notify(UserBean userBean)
    {
        this.mUser = userBean;
        // Observers must not register or unregister inside updateInfo, because changing the list
        // while this for-each runs throws ConcurrentModificationException.
        for(UserInfoObserver observer : mObservers)
        {
            observer.updateInfo(userBean);
        }
    }

    // 把对象存在本地
    public void saveUser(UserBean userBean)
    {
        ByteArrayOutputStream byteout = new ByteArrayOutputStream();
        // If serializing or storing throws, the empty catch swallows it and mUser keeps its old
        // value, because the assignment comes after putString.
        try
        {
            ObjectOutputStream objectout = new ObjectOutputStream(byteout);
            objectout.writeObject(userBean);
            // Base64 turns the serialized bytes into a string for the string store; the storage
            // name and the "MaleUser" key must match those in loadUser.
            String data = Base64.encodeBase64String(byteout.toByteArray());
            StorageManager.getInstance(ContextHolder.getApplicationContext()).getStorage("LorbeRixBase").putString("MaleUser", data);
            mUser = userBean;
            // 注意，在此不通知登录成功
        }
        catch (IOException e)
        {
        }
    }

    // 删除User
    public void removeUser()
    {

    }

    // 读取本地存储的User
    public UserBean loadUser()
    {
        String data = StorageManager.getInstance(ContextHolder.getApplicationContext()).getStorage("LorbeRixBase").getString("MaleUser");
        // With nothing stored, this returns null and leaves mUser as it was.
        if (null != data)
        {
            byte[] userBytes = Base64.decodeBase64(data);
            ByteArrayInputStream byteis = new ByteArrayInputStream(userBytes);
            ObjectInputStream objectis;
            try
            {
                objectis = new ObjectInputStream(byteis);
                UserBean result = null;
                try
                {
                    result = (UserBean)objectis.readObject();
                    // Sets the current user, then notify sets it again and tells every registered
                    // observer.
                    mUser = result;
                    notify(mUser);
                    return result;
                }
                catch (ClassNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            catch (StreamCorruptedException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Every failure path ends here with null and leaves mUser unchanged.
        return null;
    }

    // 生成游客UserBean
    public UserBean generateGuestUser()
    {
        UserBean userBean = new UserBean();
        // isGuest checks this same id, so the two values must stay in step.
        userBean.setUserId(100040);
        userBean.setNickName("迷妹社区");
        return userBean;
    }

    public UserBean getUser()
    {
        if(mUser == null)
        {
            // The guest user stays in memory only; nothing here writes it to storage.
            change2Guest();
        }
        return mUser;
    }

    public void change2Guest()
    {
        mUser = generateGuestUser();
    }

    public boolean isGuest()
    {
        // Goes through getUser, so with no user yet it is the guest.
        return (100040 == getUser().getUserId()) ;
    }

    public void clean()
    {
        // Does not touch mUser, so getUser keeps returning the cached user until it is replaced.
        StorageManager.getInstance(ContextHolder.getApplicationContext()).clear();
    }
}
