/*
 * Both methods throw a NullPointerException whenever called, as throw null does in Java.
 */
package com.braralor.marketyard.utils;

import android.content.Intent;

public class ResultDelegate {

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		throw null;
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		throw null;
	}
}
