/*
 * Serializable holder of six public string fields with no behavior of its own.
 */
package com.ad.sdk.model;

import java.io.Serializable;

public final class ExtraInfo implements Serializable {
	public String matchedId;
	public String secondValue;
	public String thirdValue;
	public String fourthValue;
	public String fifthValue;
	public String sixthValue;
}
