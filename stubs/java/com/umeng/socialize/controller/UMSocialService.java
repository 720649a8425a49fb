/*
 * Stand-in for Umeng social's UMSocialService; not the real library.
 * Sign-in without a platform: the account is the one given to setAccount, or else the system
 * properties umeng.uid, umeng.token, umeng.screen_name, umeng.avatar (and umeng.expires_in,
 * seconds). With no account, sign-in reports an error. Authorizations are kept per platform
 * until deleteOauth revokes them. Results arrive on the main thread, as the platforms' do.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

    private static final int STATUS_OK = 200;
    private static final int STATUS_NOT_AUTHORIZED = 401;
    private static final String DEFAULT_EXPIRES_IN = "7776000";

    private static final class Account {
        String uid;
        String token;
        String screenName;
        String avatar;
        String expiresIn;
    }

    private static Account account;
    private static final Map<SHARE_MEDIA, Account> authorized = new HashMap<SHARE_MEDIA, Account>();

    private final String descriptor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    /** Sets the account every platform signs in as; a null uid goes back to the system properties. */
    public static synchronized void setAccount(String uid, String token, String screenName, String avatar) {
        if (uid == null) {
            account = null;
            return;
        }
        account = new Account();
        account.uid = uid;
        account.token = token;
        account.screenName = screenName;
        account.avatar = avatar;
        account.expiresIn = DEFAULT_EXPIRES_IN;
    }

    private static synchronized Account currentAccount() {
        if (account != null) {
            return account;
        }
        String uid = System.getProperty("umeng.uid");
        if (uid == null || uid.isEmpty()) {
            return null;
        }
        Account a = new Account();
        a.uid = uid;
        a.token = System.getProperty("umeng.token");
        a.screenName = System.getProperty("umeng.screen_name");
        a.avatar = System.getProperty("umeng.avatar");
        a.expiresIn = System.getProperty("umeng.expires_in", DEFAULT_EXPIRES_IN);
        return a;
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    /**
     * The context is not used here: Umeng's service opens the platform's sign-in screen from it,
     * while this stub takes the stored account, so listener.onCancel is never called.
     */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Account a = currentAccount();
                if (a == null) {
                    listener.onError(new SocializeException("no account to sign in with"), platform);
                    return;
                }
                synchronized (authorized) {
                    authorized.put(platform, a);
                }
                Bundle bundle = new Bundle();
                bundle.putString("uid", a.uid);
                bundle.putString("access_token", a.token);
                bundle.putString("expires_in", a.expiresIn);
                listener.onComplete(bundle, platform);
            }
        });
    }

    public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMDataListener listener) {
        listener.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Account a;
                synchronized (authorized) {
                    a = authorized.get(platform);
                }
                if (a == null) {
                    listener.onComplete(STATUS_NOT_AUTHORIZED, null);
                    return;
                }
                Map<String, Object> info = new HashMap<String, Object>();
                info.put("uid", a.uid);
                info.put("access_token", a.token);
                info.put("screen_name", a.screenName);
                info.put("profile_image_url", a.avatar);
                listener.onComplete(STATUS_OK, info);
            }
        });
    }

    public void deleteOauth(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean revoked;
                synchronized (authorized) {
                    revoked = authorized.remove(platform) != null;
                }
                listener.onComplete(revoked ? STATUS_OK : STATUS_NOT_AUTHORIZED, new SocializeEntity(descriptor));
            }
        });
    }
}
