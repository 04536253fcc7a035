/*
 * Lists the only two request verbs this client can express.
 */
package com.lorberix.http.httprequest;

public enum HttpMethod {
    GET, POST
}
