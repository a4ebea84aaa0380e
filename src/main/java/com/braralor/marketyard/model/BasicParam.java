/*
 * Base for request parameter objects: its constructor fills uid, pinnumber and lid from the
 * SavedUserDetails singleton, and subclasses inherit these protected fields and may overwrite
 * them.
 */
package com.braralor.marketyard.model;

import androidx.annotation.Keep;

import com.braralor.marketyard.utils.SavedUserDetails;

@Keep
public class BasicParam {

    protected String uid = "";
    protected String pinnumber = "";
    protected String lid = "";

    /**
     * Default Constructor
     */
    public BasicParam() {

        this.uid = SavedUserDetails.getInstance().getUid();

        this.pinnumber = SavedUserDetails.getInstance().getPinNo();

        this.lid = SavedUserDetails.getInstance().getLid();


    }

}
