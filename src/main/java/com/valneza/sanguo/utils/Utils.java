/*
 * Builds game page URLs; App.sContext must be set before appendUrl runs.
 */
package com.valneza.sanguo.utils;

import com.valneza.sanguo.App;

public class Utils {

    /**
     * 在游戏地址后加上本应用的包名（参数 pkg），让页面知道是哪个应用打开的
     */
    public static String appendUrl(String url) {
        // "…/?cc=sanguo" gets "&pkg=", while a URL without "?" gets "?pkg=".
        String separator = url.contains("?") ? "&" : "?";
        return url + separator + "pkg=" + App.sContext.getPackageName();
    }

}
