/*
 * Common transaction fields mapped from JSON keys, with amounts defaulting to 0 and the mobile
 * number to an empty string. Credit and debt have no setters, so they change only when fields are
 * filled directly, as in deserialization. Setting the name also derives its initials.
 */
package com.braralor.marketyard.communication.responseModel;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransactionBase implements Serializable {

    @SerializedName("amount")
    private double amount=0;

    @SerializedName("tomob")
    private String toMobile="";

    @SerializedName("credit")
    private double credit=0;

    @SerializedName("debt")
    private double debt=0;

    private String name;

    public TransactionBase() {

    }

    /**
     * Filled only by setName, so a name set any other way leaves this null.
     */
    private String initials;

    private void setInitials(String name){
        initials = name;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setToMobile(String toMobile) {
        this.toMobile = toMobile;
    }

    public void setName(String name) {
        this.name = name;
        setInitials(computeInitials(name));
    }

    public String getName() {
        return name;
    }

    public String getToMobile() {
        return toMobile;
    }

    public double getCredit() {
        return credit;
    }

    public double getDebt() {
        return debt;
    }

    public static String computeInitials(String name){
        // Null, empty and whitespace-only names all give an empty result.
        if(TextUtils.isEmpty(name) || name.trim().isEmpty()){
            return "";
        }else{
            name = name.trim();
            // Trimming first keeps split from yielding an empty leading word.
            String[] temp = name.split("\\s+");

            String initials = "";

            if(temp.length == 1){
                initials = String.valueOf(name.charAt(0));
                return initials.toUpperCase();
            }else {
                // Takes the first letter of at most two words, e.g. "alpha beta gamma" gives "AB",
                // while a single word such as "alpha" gives "A".
                for(int i = 0;i < temp.length;i++){
                    initials+= temp[i].charAt(0);
                    if(i == 1){
                        break;
                    }
                }
                return initials.toUpperCase();
            }
        }
    }

    public double getAmount() {
        return amount;
    }

    public String getInitials(){
        return initials;
    }


}
