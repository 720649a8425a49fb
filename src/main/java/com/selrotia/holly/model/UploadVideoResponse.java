/*
 * Upload response whose data adds a videoId string to the BaseBean status fields.
 */
package com.selrotia.holly.model;

public class UploadVideoResponse extends GsonResponse<UploadVideoResponse.UploadBean> {

	public class UploadBean extends BaseBean {
		public String videoId;
	}
}
