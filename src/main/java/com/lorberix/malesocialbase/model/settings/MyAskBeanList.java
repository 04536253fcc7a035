/*
 * Wraps a list of MyAskBean under catlist. It starts empty, and setCatlist stores the caller's
 * list reference as-is.
 */
package com.lorberix.malesocialbase.model.settings;

import java.util.ArrayList;
import java.util.List;

public class MyAskBeanList {
    private List<MyAskBean> catlist = new ArrayList<>();

    public List<MyAskBean> getCatlist() {
        return catlist;
    }

    public void setCatlist(List<MyAskBean> catlist) {
        this.catlist = catlist;
    }
}
