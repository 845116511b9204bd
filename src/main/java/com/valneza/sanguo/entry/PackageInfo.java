/*
 * Read-only fields matching the list's JSON keys pkg, ver and url; there are no setters.
 */
package com.valneza.sanguo.entry;

/**
 * 应用列表中的一项
 */
public class PackageInfo {

    private String pkg;
    private int ver;
    private String url;

    public String getPkg() {
        return pkg;
    }

    public int getVer() {
        return ver;
    }

    public String getUrl() {
        return url;
    }

}
