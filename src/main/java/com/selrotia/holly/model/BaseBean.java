/*
 * Shared status fields: result text, error message and numeric error_code.
 */
package com.selrotia.holly.model;

public class BaseBean {
	public String result;
	public String error;
	public long error_code;
}
