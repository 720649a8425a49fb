package com.selrotia.holly.model;

/**
 * model for channel
 */
public class Channel {

	/**
	 * Channel id and display name, as delivered in paged lists.
	 */
	public int id;
	public String name;
}
