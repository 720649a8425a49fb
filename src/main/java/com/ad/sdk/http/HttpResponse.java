package com.ad.sdk.http;

/**
 * http请求的结果。
 */
public final class HttpResponse {
	public enum Status {
		SUCCESS, FAILURE
	}

	/**
	 * 2xx 为 SUCCESS，其余（含连接失败）为 FAILURE。
	 */
	public Status status = Status.FAILURE;
	public int code;
	public String body = "";
}
