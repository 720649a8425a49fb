/*
 * Stand-in for Umeng social's UMSsoHandler; not the real library.
 * A platform's single-sign-on handler, registered in SocializeConfig under its request code.
 * The stand-in signs in without opening the platform's app, so activity results passed to
 * authorizeCallBack are only logged.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class UMSsoHandler {

    private static final Logger LOG = LoggerFactory.getLogger(UMSsoHandler.class);

    public abstract int getRequestCode();

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        LOG.debug("{} result. requestCode = {}, resultCode = {}", getClass().getSimpleName(), requestCode, resultCode);
    }
}
