package com.selrotia.holly.model;

/**
 * base class for response
 * 
 * @param <T> type of the response data
 */
public class GsonResponse<T> {
	/**
	 * Public fields named after JSON keys, so Gson fills them by name.
	 */
	public String apiVersion;
	public T data;
}
