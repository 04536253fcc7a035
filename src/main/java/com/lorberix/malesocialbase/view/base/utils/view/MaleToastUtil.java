/*
 * Static forwards for plain, success and failure toasts: each method passes its context and text
 * unchanged to the matching MaleToast method.
 */
package com.lorberix.malesocialbase.view.base.utils.view;

import android.content.Context;

import com.lorberix.uikit.toast.MaleToast;

public class MaleToastUtil {
    public static void showMessage(Context context, CharSequence msg) {
        MaleToast.showMessage(context, msg);
    }
    public static void showSuccessMsg(Context context, CharSequence msg){
        MaleToast.showSuccessMsg(context, msg);
    }
    public static void showFailureMsg(Context context,CharSequence msg) {
        MaleToast.showFailureMsg(context, msg);
    }
}
