/*
 * Holds one parsed server answer: a success flag, two message strings and a payload of the
 * caller's type T, all read through getters after Gson has filled the fields.
 */
package com.lorberix.malesocialbase.view.base.utils.http;

/**
 * The envelope of every server answer: {"succeed":..,"errMsg":"..","tips":"..","data":..}.
 * Gson binds it by field name, so the field names are the JSON keys.
 */
public class HttpResult<T> {
    /**
     * False when the key is missing, so an answer without it takes the failure path.
     */
    private boolean succeed;
    /**
     * The raw server message. HttpWithUiTask passes it on only for "该手机号已注册过".
     */
    private String errMsg;
    /**
     * The text shown to the user on failure.
     */
    private String tips;
    /**
     * The payload, typed by the caller's T; setData lets code replace it after parsing.
     */
    private T data;

    public boolean isSucceed() {
        return succeed;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getTips() {
        return tips;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
