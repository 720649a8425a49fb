/*
 * Part of the AdsMogo mediation SDK stand-in; not the real library.
 * The SDK's log helper, writing through slf4j.
 */
package com.adsmogo.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class L {

    private static final Logger log = LoggerFactory.getLogger("AdsMogo");

    public static void d(String tag, String msg) {
        log.debug("{}: {}", tag, msg);
    }

    /** Messages meant for the app developer. */
    public static void d_developer(String tag, String msg) {
        log.info("{}: {}", tag, msg);
    }

    public static void e(String tag, String msg) {
        log.error("{}: {}", tag, msg);
    }
}
