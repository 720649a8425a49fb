/*
 * Hosts the login screen as a fragment and passes activity results to the social SDK's
 * single-sign-on handler, so the authorization that the fragment starts can finish here.
 */
package com.selrotia.holly.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrotia.holly.base.BaseActivity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

public class LoginActivity extends BaseActivity {
	/**
	 * Uses the same service descriptor as LoginFragment, which registers the SSO handlers that the
	 * lookup below searches.
	 */
	final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.login");
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentFragment(LoginFragment.class);
    }
    
    public static void start(Context context) {
    	Intent intent = new Intent(context, LoginActivity.class);
    	context.startActivity(intent);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super .onActivityResult(requestCode, resultCode, data);
    	// The handler registered for this request code, if any, completes the authorization.
    	// Results with no matching handler are ignored.
    	UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
    	if(ssoHandler != null) {
    		ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    	}
    }
}
