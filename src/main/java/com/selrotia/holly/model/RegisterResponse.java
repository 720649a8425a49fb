/*
 * Registration response whose data adds the new userId to the BaseBean status fields.
 */
package com.selrotia.holly.model;

public class RegisterResponse extends GsonResponse<RegisterResponse.RegisterBean> {

	public class RegisterBean extends BaseBean {
		public long userId;
	}
}
