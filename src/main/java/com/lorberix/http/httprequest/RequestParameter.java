/*
 * addParameter appends the key and then the value, so keys sit at even indexes. Calling add
 * directly breaks that pairing.
 */
package com.lorberix.http.httprequest;

import java.util.ArrayList;

/**
 * Flat list of parameters stored as alternating keys and values.
 */
public class RequestParameter extends ArrayList<String> {

    public void addParameter(String key, String value) {
        this.add(key);
        this.add(value);
    }

}
