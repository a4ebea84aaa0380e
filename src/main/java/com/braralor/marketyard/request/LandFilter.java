/*
 * Mutable JSON body for the district-path endpoints: the caller sets the fields it needs and
 * passes the object to a Retrofit method, where Gson writes each field under its own name.
 * toString renders every field for logging.
 */
package com.braralor.marketyard.request;

import androidx.annotation.Keep;

@Keep
public class LandFilter {

    /**
     * The three int fields default to 0 and are always serialized, while the String fields default
     * to null, which Gson's default settings leave out of the body.
     */
    private int id;
    private int did;
    private int tid;
    private String ptxt;
    private String vid;
    private String opt;
    private String division;
    private String dn;
    private String tn;
    private String vn;
    private String sno;
    private String kno;
    private String dc;
    private String tc;

    public String getDc() {
        return dc;
    }

    public int getDid() {
        return did;
    }

    public String getDivision() {
        return division;
    }

    public String getDn() {
        return dn;
    }

    public int getId() {
        return id;
    }

    public String getKno() {
        return kno;
    }

    public String getOpt() {
        return opt;
    }

    public String getPtxt() {
        return ptxt;
    }

    public String getSno() {
        return sno;
    }

    public String getTc() {
        return tc;
    }

    public int getTid() {
        return tid;
    }

    public String getTn() {
        return tn;
    }

    public String getVid() {
        return vid;
    }

    public String getVn() {
        return vn;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKno(String kno) {
        this.kno = kno;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public void setPtxt(String ptxt) {
        this.ptxt = ptxt;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public void setTc(String tc) {
        this.tc = tc;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVn(String vn) {
        this.vn = vn;
    }

    @Override
    public String toString() {
        // Null Strings are printed inside the quotes, so an object with only id set to 5 prints as
        // LandFilter{id=5, did=0, tid=0, ptxt='null', ...}.
        return "LandFilter{" +
                "id=" + id +
                ", did=" + did +
                ", tid=" + tid +
                ", ptxt='" + ptxt + '\'' +
                ", vid='" + vid + '\'' +
                ", opt='" + opt + '\'' +
                ", division='" + division + '\'' +
                ", dn='" + dn + '\'' +
                ", tn='" + tn + '\'' +
                ", vn='" + vn + '\'' +
                ", sno='" + sno + '\'' +
                ", kno='" + kno + '\'' +
                ", dc='" + dc + '\'' +
                ", tc='" + tc + '\'' +
                '}';
    }
}
