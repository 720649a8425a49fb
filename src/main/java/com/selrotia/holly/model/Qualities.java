/*
 * Holds the server's stream quality list and play mode. toString renders them as, for example,
 * {streams:[{quality:1},{quality:2}], mode:auto}, with a comma only between entries.
 */
package com.selrotia.holly.model;

import java.util.List;

/**
 * get stream quality from server
 */
public class Qualities {

	public List<Quality> streams;
	/**
	 * play mode
	 */
	public String mode;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// When streams is null the result is an empty string, and mode is not printed.
		if (streams != null) {
			builder.append("{streams:[");
			int count = streams.size();
			for (int i = 0; i < count; i++) {
				builder.append(streams.get(i).toString());
				if (i < count - 1) {
					builder.append(",");
				}
			}
			builder.append("], mode:").append(mode).append("}");
		}
		return builder.toString();
	}
}
