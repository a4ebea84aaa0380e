/*
 * Carries one transaction and can be flattened into a Parcel. A new entry is filled with
 * addTransactionRequest, and an existing one with editTransactionRequest, which also sets id but
 * leaves notificationMsg as it was. Single fields can then be changed through setters. Parcel
 * writing and reading walk the same eight fields in the same order.
 */
package com.braralor.marketyard.communication.request;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class TransactionRequest implements Parcelable {
    private String name, toMobileNumber, remarks,notificationMsg;
    private double amount;
    /**
     * Stays 0 until a fill method or setType gives it a value; id and date likewise start at 0.
     */
    private int type = 0;
    private long date, id;

    public TransactionRequest() {

    }

    /**
     * Does not touch id, so it stays 0 on a fresh object or keeps any earlier value.
     */
    public void addTransactionRequest(String name, String toMobileNumber, String remarks, int type, long date, double amount, String notificationMsg) {
        this.name = name;
        this.toMobileNumber = toMobileNumber;
        this.remarks = remarks;
        this.type = type;
        this.date = date;
        this.amount = amount;
        this.notificationMsg =notificationMsg;
    }

    public void editTransactionRequest(long id,String name, String toMobileNumber, String remarks, int type, long date, double amount){
        this.id = id;
        this.name = name;
        this.toMobileNumber = toMobileNumber;
        this.remarks = remarks;
        this.type = type;
        this.date = date;
        this.amount = amount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }

    public long getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public String getToMobileNumber() {
        return toMobileNumber;
    }

    public String getName() {
        return name;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getNotificationMsg() {
        return notificationMsg;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    //------------Parcelable--------------//

    public static final Creator<TransactionRequest> CREATOR = new Creator<TransactionRequest>() {
        @Override
        public TransactionRequest createFromParcel(Parcel in) {
            return new TransactionRequest(in);
        }

        @Override
        public TransactionRequest[] newArray(int size) {
            return new TransactionRequest[size];
        }
    };



    @Override
    public int describeContents() {
        // 0 means no special contents such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order here must match the Parcel constructor field by field; swapping two writes
        // would shift every later read into the wrong field.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(toMobileNumber);
        dest.writeString(remarks);
        dest.writeInt(type);
        dest.writeLong(date);
        dest.writeDouble(amount);
        dest.writeString(notificationMsg);
    }

    /**
     * Rebuilds the object from a Parcel in the write order; CREATOR calls it when the system
     * unflattens the object.
     */
    public TransactionRequest(Parcel in) {
        id = in.readLong();
        name = in.readString();
        toMobileNumber = in.readString();
        remarks = in.readString();
        type = in.readInt();
        date = in.readLong();
        amount = in.readDouble();
        notificationMsg = in.readString();
    }
}
