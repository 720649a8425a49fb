/*
 * Stand-in for Umeng social's SHARE_MEDIA; not the real library.
 * The sign-in platforms; toString gives the lower-case platform name and convertToEmun reads it back.
 */
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
    WEIXIN, SINA, QQ;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }

    /** The platform of that name (as toString gives it), or null. */
    public static SHARE_MEDIA convertToEmun(String name) {
        for (SHARE_MEDIA media : values()) {
            if (media.toString().equalsIgnoreCase(name)) {
                return media;
            }
        }
        return null;
    }
}
