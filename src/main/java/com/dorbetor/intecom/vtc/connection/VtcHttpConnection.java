/*
 * Builds URL query strings from string maps, encoding each key and each non-null value with
 * URLEncoder in UTF-8.
 */
package com.dorbetor.intecom.vtc.connection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class VtcHttpConnection {

    /**
     * The map as a query string "?k=v&k2=v2", UTF-8 encoded; a null value is sent empty.
     */
    public static String urlEncodeUTF8(Map<String, String> map) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // The separator depends on what is already built, so an empty map gives "" rather
                // than "?". URLEncoder turns a space into "+": {"a": "x y"} gives "?a=x+y". Pairs
                // follow the map's iteration order.
                query.append(query.length() == 0 ? "?" : "&")
                        .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
