/*
 * Signs the user in through WeChat, Sina Weibo or QQ with the social SDK, then registers the
 * account with the app's server. A button tap starts OAuth for one platform. The auth listener
 * reads the uid and token from the platform's bundle, fetches the profile, and posts uid,
 * platform, token, avatar and screen name to the register endpoint. When the server reports no
 * error, the user info and the returned user id are saved as JSON under the "user" preference key,
 * and the host activity finishes.
 */
package com.selrotia.holly.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selrotia.holly.R;
import com.selrotia.holly.base.BaseFragment;
import com.selrotia.holly.util.CommonUtils;
import com.selrotia.holly.util.PreferenceHelper;
import com.selrotia.holly.net.GsonRequest;
import com.selrotia.holly.net.VolleyManager;
import com.selrotia.holly.model.RegisterResponse;
import com.selrotia.holly.model.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends BaseFragment implements View.OnClickListener{
    
    static final Logger logger = LoggerFactory.getLogger(LoginFragment.class);

    /**
     * The descriptor matches LoginActivity's, whose onActivityResult hands SSO results back to the
     * handlers configured in onCreate.
     */
    private UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.login");

    private SocializeListeners.UMAuthListener authListener = new SocializeListeners.UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        // These are fields rather than locals so the nested profile and register callbacks can
        // read them after onComplete returns. They keep their values from one attempt to the next
        // and are set only by the QQ and Sina branches.
        String uid;
        String accessToken;
        long expireInSeconds;
        @Override
        public void onComplete(Bundle bundle,final SHARE_MEDIA share_media) {
        	// QQ gives its token as access_token. Sina reads the uid through get() and
        	// String.valueOf, so a non-string value still becomes text. Sina prefers access_secret
        	// and falls back to access_token when that is empty.
        	switch (share_media) {
			case QQ:
				uid = bundle.getString("uid");
	        	accessToken = bundle.getString("access_token");
				break;
	        case SINA:
	        	uid = String.valueOf(bundle.get("uid"));
		        accessToken = bundle.getString("access_secret");
		        if (TextUtils.isEmpty(accessToken)) {
		        	accessToken = bundle.getString("access_token");
		        }
				break;
			default:
				break;
			}
        	// With an empty uid there is no identity to register, so only the failure toast is
        	// shown.
        	if (!TextUtils.isEmpty(uid)) {
        		String expireStr = bundle.getString("expires_in");
        		// expires_in comes as a string of seconds; for example, "7776000" becomes 7776000
        		// and is later copied onto the user info.
        		expireInSeconds = Long.valueOf(expireStr);
        		
        		logger.debug("TestData uid={}",uid);
                // The profile request is asynchronous. Its callback runs after this method has
                // returned, which is why it reads the listener's fields.
                socialService.getPlatformInfo(getActivity(), share_media, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Only status 200 with a non-null map continues. Any other outcome is
                        // logged and the activity closes without saving a user.
                        if(status == 200 && info != null){
                             // The enum's string form is sent as pname and saved as
                             // mLoginPlatform. MyFragment turns it back into an enum with
                             // convertToEmun when logging out.
                             String pname = share_media.toString();
                             String avatar = (String) info.get("profile_image_url");
                             String screenName = (String) info.get("screen_name");
                             Toast.makeText(getActivity(), "获取信息中...", Toast.LENGTH_SHORT).show();
                             
                             // 注册到网站服务器
                             String url = "/api/users/register";
                             // These are the form fields posted to the register endpoint. The
                             // token is the Sina or QQ value chosen above.
                             Map<String, Object> params = new HashMap<String, Object>();
                             params.put("uid", uid);
                             params.put("pname", pname);
                             params.put("token", accessToken);
                             params.put("avatar", avatar);
                             params.put("screenName", screenName);
                             // The user info is filled in before the request is sent, so the
                             // response callback only has to add the server's userId before saving
                             // it.
                             final UserInfo userInfo = new UserInfo();
                             userInfo.expireInSeconds = expireInSeconds;
                             userInfo.accesstoken = accessToken;
                             userInfo.avatar = avatar;
                             userInfo.screenName = screenName;
                             userInfo.mLoginPlatform = pname;
                             GsonRequest<RegisterResponse> registerRequest = new GsonRequest<RegisterResponse>(Request.Method.POST, url, params,
                                     RegisterResponse.class, new Response.Listener<RegisterResponse>() {

                                         @Override
                                         public void onResponse(RegisterResponse registerResponse) {
                                        	 // An empty error field means success: the userId is
                                        	 // attached, the whole object is saved as JSON and the
                                        	 // activity finishes. A non-empty error leaves the
                                        	 // screen open so the user can tap a platform again.
                                        	 if (TextUtils.isEmpty(registerResponse.data.error)) {
                                        		 logger.debug("registerResponse userId={}",registerResponse.data.userId);
                                        		 Toast.makeText(getActivity(), "授权成功.", Toast.LENGTH_SHORT).show();
                                        		 userInfo.userId = registerResponse.data.userId;
                                        		PreferenceHelper.getInstance(getActivity()).putString("user", 
                                        				CommonUtils.toJson(userInfo));
                                        		finishActivity();
                                        	 } else {
                                        		 Toast.makeText(getActivity(), "登录失败,请重试...", Toast.LENGTH_SHORT).show();
                                        	 }
                                         }
                                     }, new Response.ErrorListener() {

                                         @Override
                                         public void onErrorResponse(VolleyError volleyError) {
                                        	 // A network failure shows a toast and closes the
                                        	 // screen, unlike a server-reported error, which keeps
                                        	 // it open.
                                        	 logger.debug("error={}",volleyError);
                                        	 Toast.makeText(getActivity(), "网络异常,请重试...", Toast.LENGTH_SHORT).show();
                                        	 finishActivity();
                                         }
                                     });
                             VolleyManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(registerRequest);
                        } else {
                        	logger.debug("TestData 发生错误:status={},info={}",status,info);
                        	finishActivity();
                        }
                    }
                });
        	} else {
        		 Toast.makeText(getActivity(), "授权失败...", Toast.LENGTH_SHORT).show();
        	}
        }

        @Override
        public void onError(SocializeException e, SHARE_MEDIA share_media) {
        	 // On an SDK error only a toast is shown. onStart and onCancel do nothing, so a
        	 // cancelled login leaves the screen unchanged.
        	 Toast.makeText(getActivity(), "授权失败...", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both handlers have to be registered before any startOauth call. Sina's handler goes into
        // this service's config, where LoginActivity looks it up by request code. QQ's handler
        // adds itself to the SDK.
        socialService.getConfig().setSsoHandler(new SinaSsoHandler());
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_board, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // All three buttons share this fragment's onClick, which picks the platform from the view
        // id.
        setTitle(R.string.login);
        findView(R.id.wechat).setOnClickListener(this);
		findView(R.id.sina).setOnClickListener(this);
		findView(R.id.qq).setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// Any id other than these three is ignored.
		switch (v.getId()) {
		case R.id.wechat:
			startOauth(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.sina:
			startOauth(SHARE_MEDIA.SINA);
			break;
		case R.id.qq:
			startOauth(SHARE_MEDIA.QQ);
			break;
		}
	}
	
	private void startOauth(SHARE_MEDIA share_media) {
		 // Results arrive on authListener. For SSO they first pass through
		 // LoginActivity.onActivityResult.
		 socialService.doOauthVerify(getActivity(), share_media,authListener);
	}
}
