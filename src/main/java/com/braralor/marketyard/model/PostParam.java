/*
 * Request parameters for a post listing: post type, product id, sort field and order, paging
 * values held as strings, and three boolean filters, on top of the user fields BasicParam fills.
 * setPostParams writes all of them in one call.
 */
package com.braralor.marketyard.model;

import androidx.annotation.Keep;

@Keep
public class PostParam extends BasicParam {

    private String fetchcount;

    private String fetchsize;

    private String posttype;

    private String pid;

    private String sortby;

    private String sortbyorder;

    private boolean isorganic;

    private boolean isrfree;

    private boolean isfpo;


    /**
     * Default Constructor
     */
    public PostParam() {
        super();

    }


    public void setPostParams(String posttype, String pid, String lid, String sortby,
                              String sortbyorder, String fetchcount, String fetchsize,
                              boolean isorganic, boolean isrfree, boolean isfpo){

        this.posttype = posttype;
        this.pid = pid;
        // Replaces the lid the constructor took from saved user details with the caller's value.
        this.lid = lid;
        this.sortby = sortby;
        this.sortbyorder = sortbyorder;
        this.fetchcount = fetchcount;
        this.fetchsize = fetchsize;
        this.isorganic = isorganic;
        this.isrfree = isrfree;
        this.isfpo = isfpo;
    }


}
