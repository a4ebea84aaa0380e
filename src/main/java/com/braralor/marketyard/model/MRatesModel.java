/*
 * Pairs the code the site expects with a display name. The code is stored in id, set with setId
 * and read with getCode; both fields start empty, not null.
 */
package com.braralor.marketyard.model;

import java.io.Serializable;

/**
 * One market or commodity of the market-rates site: the option value (its code) and its name.
 */
public class MRatesModel implements Serializable {
    private String id = "";
    private String name = "";

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The code the site takes for this entry: the id set from the option value.
     */
    public String getCode() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
