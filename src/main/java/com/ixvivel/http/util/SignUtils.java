package com.ixvivel.http.util;

import com.lzy.okgo.model.HttpParams;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Request signing. Both signatures cover the text params sorted by name as "name=value" joined
 * with "&" (a repeated name gives one pair per value); files, "sign" and "fkey" are left out, so
 * signing again replaces the old sign. The result is lower-case hex MD5.
 */
public class SignUtils {

    /**
     * MD5 of appKey + params + appSecret.
     */
    public static String getSignature(String appKey, String appSecret, HttpParams params) {
        return md5(appKey + sortedParams(params) + appSecret);
    }

    /**
     * MD5 of params + "&key=" + appKey + "&secret=" + appSecret.
     */
    public static String getSignature2(String appKey, String appSecret, HttpParams params) {
        return md5(sortedParams(params) + "&key=" + appKey + "&secret=" + appSecret);
    }

    private static String sortedParams(HttpParams params) {
        List<String> names = new ArrayList<>(params.urlParamsMap.keySet());
        names.remove("sign");
        names.remove("fkey");
        Collections.sort(names);
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            for (String value : params.urlParamsMap.get(name)) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(name).append('=').append(value);
            }
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
