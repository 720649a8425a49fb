/*
 * Part of the AdsMogo mediation SDK stand-in; not the real library.
 * How the splash is laid out; the app uses the full-screen mode.
 */
package com.adsmogo.util;

public enum AdsMogoSplashMode {
    FULLSCREEN
}
