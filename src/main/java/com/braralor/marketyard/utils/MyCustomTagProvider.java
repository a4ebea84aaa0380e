/*
 * A Tag Manager custom tag that only logs the map it receives, through Logger and on standard
 * output.
 */
package com.braralor.marketyard.utils;

import androidx.annotation.Keep;

import com.google.android.gms.tagmanager.CustomTagProvider;

import java.util.Map;

@Keep
public class MyCustomTagProvider implements CustomTagProvider {

    @Override
    public void execute(Map<String, Object> map) {
        Logger.log("MyCustomTagProvider", "map: " + map);
        System.out.println("MyCustomTagProvider >> " + "map: " + map);
    }
}
