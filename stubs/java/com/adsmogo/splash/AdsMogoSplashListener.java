/*
 * Part of the AdsMogo mediation SDK stand-in; not the real library.
 * The app's splash callbacks.
 */
package com.adsmogo.splash;

public interface AdsMogoSplashListener {

    void onSplashSucceed();

    void onSplashError(String message);

    void onSplashClose();

    void onSplashClickAd(String platform);

    void onSplashRealClickAd(String platform);
}
