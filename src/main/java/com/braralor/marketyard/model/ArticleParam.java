/*
 * Adds two integer paging values to the user fields from BasicParam; the three-argument
 * constructor replaces the saved lid with the caller's.
 */
package com.braralor.marketyard.model;

import androidx.annotation.Keep;

@Keep
public class ArticleParam extends BasicParam {

    private int fetchcount;

    private int fetchsize;

    /**
     * Default Constructor
     */
    public ArticleParam() {
        super();

    }

    public ArticleParam(int fetchcount, int fetchsize, String lid) {
        super();
        this.fetchcount = fetchcount;
        this.fetchsize = fetchsize;
        this.lid = lid;
    }
}
