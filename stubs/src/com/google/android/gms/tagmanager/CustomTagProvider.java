/*
 * Stand-in for com.google.android.gms.tagmanager.CustomTagProvider (Google Tag Manager,
 * play-services-tagmanager), which no registry serves. Only what the app implements.
 */
package com.google.android.gms.tagmanager;

import java.util.Map;

/**
 * A custom tag that a Tag Manager container runs with the tag's parameters.
 */
public interface CustomTagProvider {

    void execute(Map<String, Object> map);
}
