/*
 * Rewrites a 4-, 6- or 9-character id. The first of the slices at 2-3 and 4-5 that reads 00 or 01
 * is replaced, together with everything after it, by 01 followed by zeros up to nine characters.
 * Null, blank, other-length and unmatched ids are returned unchanged.
 */
package com.braralor.marketyard.utils;

public class IdUtils {

	public static String getLidWithZeroOne(String lid) {
		String newLid = lid;
		if(lid != null && lid.trim().length() > 0) {

			// Example: for "123400567", chars 2-3 are "34" and chars 4-5 are "00", so the result
			// is "1234" plus "01000", giving "123401000".
			if(lid.length() == 9) {
				if(lid.substring(2,4).equals("00") || lid.substring(2,4).equals("01")) {
					newLid = lid.substring(0,2) + "0100000";
				} else if(lid.substring(4,6).equals("00") || lid.substring(4,6).equals("01")) {
					newLid = lid.substring(0,4) + "01000";
				} else if(lid.substring(6,9).equals("000")) { // last 3 digits are zero
					newLid = lid.substring(0,6) + "001"; // set the last digit to 1
				}
			} else if(lid.length() == 6) {
				if(lid.substring(2,4).equals("00") || lid.substring(2,4).equals("01")) {
					newLid = lid.substring(0,2) + "0100000";
				} else if(lid.substring(4,6).equals("00") || lid.substring(4,6).equals("01")) {
					newLid = lid.substring(0,4) + "01000";
				}
			} else if(lid.length() == 4 && (lid.substring(2,4).equals("00") || lid.substring(2,4).equals("01"))) {
				newLid = lid.substring(0,2) + "0100000";
			}
		}

		Logger.log("IdUtils", "getLidWithZeroOne >> lid: "+lid+" >> newLid: "+newLid);

		return newLid;
	}

}
