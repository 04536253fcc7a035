/*
 * Wraps a list of MyAnswerBean under catlist. It starts as an empty ArrayList, but
 * setCatlist(null) makes the getter return null.
 */
package com.lorberix.malesocialbase.model.settings;

import java.util.ArrayList;
import java.util.List;

public class MyAnswerBeanList {
    List<MyAnswerBean> catlist = new ArrayList<>();

    public List<MyAnswerBean> getCatlist() {
        return catlist;
    }

    public void setCatlist(List<MyAnswerBean> catlist) {
        this.catlist = catlist;
    }
}
