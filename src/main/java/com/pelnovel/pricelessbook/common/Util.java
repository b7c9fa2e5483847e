/*
 * Builds image URLs from a fixed host and port, and shortens word counts of 10000 or more to 万
 * units.
 */
package com.pelnovel.pricelessbook.common;

public class Util {
	
	public static String wrapImageUrl(String url) {
		return String.format("%1$s:%2$s%3$s", "http://file.images.example", "80", url);
	}
	
	public static String formatWord(Integer word) {
		if (word == null) {
			return "";
		}
		if (word < 10000) {
			return String.valueOf(word);
		} else {
			// For example, 15000 gives 1.5万.
			return String.format("%1$.1f万", word / 10000f);
		}
	}
	
}
