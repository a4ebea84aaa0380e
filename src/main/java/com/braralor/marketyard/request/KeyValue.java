/*
 * A plain mutable holder that pairs a string key with a string value; both are null until set.
 */
package com.braralor.marketyard.request;

public class KeyValue {

    private String key;
    private String value;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
