package com.adsdk.core.net;

import java.util.HashMap;

/**
 * 上传结果：code 为 200 时成功，data 为解析出的内容，失败时 message 为原因。
 */
public final class UploadResult {
	public int code;
	public String message = "";
	public HashMap data = new HashMap();
}
