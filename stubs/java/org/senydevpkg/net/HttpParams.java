/*
 * Stand-in for the senydevpkg utility library (not served by any registry): the form fields of a
 * request, kept in the order they were put.
 */
package org.senydevpkg.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {

    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public HttpParams put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
