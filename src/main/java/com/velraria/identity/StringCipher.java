/*
 * Decodes the stored key with Base64Util once, in the constructor. It then passes the decoded key
 * to CipherUtil for each encrypt and decrypt call, so every instance holds its own decoded copy.
 */
package com.velraria.identity;

import com.velraria.core.common.util.Base64Util;
import com.velraria.core.common.util.CipherUtil;

import java.util.Random;

public final class StringCipher {

	String encodedKey = "XwYp8WL8bm6S4wu6yEYmLGy4RRRdJDIhxCBdk3CiNZTwGoj1bScVZEeVp9vBiiIsgwDtqZHP8QLoFM6o6MRYjW8QqyrZBI654mqoUk5SOLDyzordzOU5QhYguEJh54q3K1KqMEXpdEQJJjs1Urqjm2s4jgPfCZ4hMuIjAMRrEQluA7FeoqWMJOwghcLcPVleQ8PLzAcaKidybmwhvNAxIyKRpbZlcDjNCcUvsJYvyzEA9VUIaHkIAJ62lpA3EE3H";

	public StringCipher() {
		encodedKey = Base64Util.decodeToString(encodedKey.getBytes(), 2);
	}

	public final String encrypt(String src) {
		return CipherUtil.encrypt(encodedKey, src);
	}
	
	public final String decrypt(String src) {
		return CipherUtil.decrypt(encodedKey, src);
	}
	
	private static Random random = new Random();

}
