/*
 * Wraps a list of MyCollectionBean under catlist. It starts empty, and setCatlist stores whatever
 * list the caller passes, null included.
 */
package com.lorberix.malesocialbase.model.settings;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionBeanList {
    private List<MyCollectionBean> catlist = new ArrayList<>();

    public List<MyCollectionBean> getCatlist() {
        return catlist;
    }

    public void setCatlist(List<MyCollectionBean> catlist) {
        this.catlist = catlist;
    }
}
