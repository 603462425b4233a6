/*
 * Builds application/x-www-form-urlencoded text from a map, the format HttpUtility sends as a body
 * or query.
 */
package com.fenmevel.core.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class YJHttpUtils {
    /**
     * k=v&k2=v2 with UTF-8 URL encoding; null values are left out.
     */
    public static String toUrlEncodedFormParams(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            // Pairs follow the map's own iteration order, so a LinkedHashMap keeps insertion
            // order. Entries with null keys are skipped too.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns "a b" into a+b and "x&y" into x%26y; values go through
                // String.valueOf, so the number 5 becomes "5".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this is not expected to fire.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
