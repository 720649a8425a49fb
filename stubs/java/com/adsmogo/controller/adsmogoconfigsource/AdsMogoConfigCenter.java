/*
 * Part of the AdsMogo mediation SDK stand-in; not the real library.
 * The mediation config of one app key. The stand-in has no mediation server: its config names the
 * one platform the app bundles, Otomod, for the splash, and hands the app key on to it.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.model.obj.Ration;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsMogoConfigCenter {

    static final String OTOMOD_SPLASH_ADAPTER = "com.adsmogo.adapters.sdk.OtomodSplashAdapter";

    private final String appKey;

    public AdsMogoConfigCenter(String appKey) {
        this.appKey = appKey;
    }

    public Ration getSplashRation() {
        try {
            String key = new JSONObject().put("appKey", appKey).toString();
            return new Ration("Otomod", key, OTOMOD_SPLASH_ADAPTER);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
