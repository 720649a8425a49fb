/*
 * Login user's access token, profile fields, login platform and expiry values.
 */
package com.selrotia.holly.model;

public class UserInfo {
	public String accesstoken,screenName,avatar,expire,location;
	public long userId;
	public String mLoginPlatform;
	public long expireInSeconds;
}
