/*
 * Checks phone numbers against fixed patterns, masks names and ID numbers for display, and reduces
 * a URL to its scheme, last two host labels and port. Every method is static and answers empty
 * text or false for null input instead of throwing.
 */
package com.fenmevel.core.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern IP_HOST = Pattern.compile("^[0-9.]+$|^\\[?[0-9a-fA-F:]+]?$");

    /** 11 digits starting with 1. */
    public static boolean isPhone(String phone) {
        // The input is trimmed first, so " 12345678901 " passes here, while isChinaPhone rejects
        // it because its second digit is 2.
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /** A mainland mobile number: 1, then 3-9, then 9 digits. */
    public static boolean isChinaPhone(String phone) {
        return phone != null && CHINA_PHONE.matcher(phone.trim()).matches();
    }

    /** Keeps the first character (and the last one for names of 3+ characters): 张三丰 gives 张*丰. */
    public static String maskName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int len = name.length();
        if (len == 1) {
            return "*";
        }
        if (len == 2) {
            return name.charAt(0) + "*";
        }
        // "abcd" gives a, two stars, d; len - 2 is at least 1 here because len is 3 or more.
        return name.charAt(0) + repeat('*', len - 2) + name.charAt(len - 1);
    }

    /** Keeps the first 4 and last 4 characters: 110101199001011234 gives 1101**********1234. */
    public static String maskIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard)) {
            return "";
        }
        int len = idCard.length();
        // Eight or fewer characters come back fully starred ("12345678" gives eight stars), since
        // keeping 4 + 4 characters would hide nothing.
        if (len <= 8) {
            return repeat('*', len);
        }
        return idCard.substring(0, 4) + repeat('*', len - 8) + idCard.substring(len - 4);
    }

    /**
     * scheme://registrable-domain[:port] of a URL, e.g. https://pay.a.example.com/x gives
     * https://example.com; an IP host is kept whole. "" when the URL has no host.
     */
    public static String extractTopLevelDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url.trim());
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        String domain = host;
        // IPv4 hosts and bare or bracketed IPv6 hosts skip the label cut, because their last two
        // dot-separated parts are not a domain.
        if (!IP_HOST.matcher(host).matches()) {
            String[] labels = host.split("\\.");
            if (labels.length > 2) {
                domain = labels[labels.length - 2] + "." + labels[labels.length - 1];
            }
        }
        // A URL with a host but no scheme, such as //a.b.com/x, falls back to https. The port is
        // appended only when the URL names one, since getPort is -1 otherwise.
        String scheme = TextUtils.isEmpty(uri.getScheme()) ? "https" : uri.getScheme();
        return scheme + "://" + domain + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
    }

    private static String repeat(char c, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
