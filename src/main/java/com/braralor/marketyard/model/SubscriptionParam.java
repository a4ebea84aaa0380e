/*
 * Pairs a subscription object type and id with the user fields BasicParam fills from saved
 * details.
 */
package com.braralor.marketyard.model;

import androidx.annotation.Keep;

@Keep
public class SubscriptionParam extends BasicParam {

    private String sbcobjtype;

    private String sbcid;

    public SubscriptionParam(String sbcobjtype, String sbcid) {
        super();
        this.sbcobjtype = sbcobjtype;
        this.sbcid = sbcid;
    }


}
