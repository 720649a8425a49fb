package com.selrotia.holly.model;

/**
 * get stream quality from server
 */
public class Quality {
	/**
	 * Printed as {quality:N}, for example {quality:2}.
	 */
	public int quality;

	@Override
	public String toString() {
		return "{quality:" + quality + "}";
	}
}
