/*
 * Gson-bound description of an error prompt. It holds content, title and button text, plus a type
 * taken from ErrorTipsType.
 */
package com.lorberix.malesocialbase.view.base.utils.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorTips {
    /**
     * JSON values differ from the constant names; for example, "noticePage" maps to SYS_MAINTAIN
     * and "errorPage" to ERROR_PAGE.
     */
    public enum ErrorTipsType{
      @SerializedName("default")
      DEFAULT,
      @SerializedName("confirm")
      CONFIRM,
      @SerializedName("errorPage")
      ERROR_PAGE,
      @SerializedName("noticePage")
      SYS_MAINTAIN;
    }

    @SerializedName("content")
    private String content;
    @SerializedName("title")
    private String title;

    @SerializedName("button")
    private String button;

    @Expose
    private ErrorTipsType type;

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getButton() {
        return button;
    }

    public ErrorTipsType getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public void setType(ErrorTipsType type) {
        this.type = type;
    }
}
