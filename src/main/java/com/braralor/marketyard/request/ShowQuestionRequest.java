/*
 * JSON body for the topic query sent by ShowQuestion, made of five String fields, each written
 * under the key given in its @SerializedName.
 */
package com.braralor.marketyard.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class ShowQuestionRequest {
    @Expose
    @SerializedName("fetchcount")
    private String fetchcount;
    @Expose
    @SerializedName("fetchsize")
    private String fetchsize;
    @Expose
    @SerializedName("pid")
    private String pid;
    @Expose
    @SerializedName("pinnumber")
    private String pinnumber;
    @Expose
    @SerializedName("uid")
    private String uid;

    public String getFetchcount() {
        return fetchcount;
    }

    public String getFetchsize() {
        return fetchsize;
    }

    public String getPid() {
        return pid;
    }

    public String getPinnumber() {
        return pinnumber;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Counts are Strings here, so setFetchcount("10") sends "fetchcount":"10" as a JSON string,
     * whereas getQuestionAnswer sends the same value as a query parameter.
     */
    public void setFetchcount(String fetchcount) {
        this.fetchcount = fetchcount;
    }

    public void setFetchsize(String fetchsize) {
        this.fetchsize = fetchsize;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPinnumber(String pinnumber) {
        this.pinnumber = pinnumber;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
