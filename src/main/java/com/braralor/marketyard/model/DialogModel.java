/*
 * Carries a dialog's four texts and two flags between components. The constructor sets the texts,
 * and setters change the negative text and the flags. writeToParcel and the Parcel constructor
 * move all six fields in one fixed order, so the object survives being passed as a fragment
 * argument.
 */
package com.braralor.marketyard.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Texts and flags of an app dialog: title, message, positive and negative button text. A blank
 * text hides its view. Parcelable so a dialog fragment can take it as an argument.
 */
public class DialogModel implements Parcelable {
    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    /**
     * Both flags start as true, so a dialog built with only the constructor can be cancelled and
     * is shown.
     */
    private boolean cancellable = true;
    private boolean showDialog = true;

    public DialogModel(String title, String message, String positiveButtonText, String negativeButtonText) {
        this.title = title;
        this.message = message;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field in
     * one method without the other shifts every later value.
     */
    protected DialogModel(Parcel in) {
        title = in.readString();
        message = in.readString();
        positiveButtonText = in.readString();
        negativeButtonText = in.readString();
        // Each boolean travels as one byte, written as 1 for true and 0 for false; on reading, any
        // nonzero byte gives true.
        cancellable = in.readByte() != 0;
        showDialog = in.readByte() != 0;
    }

    public static final Creator<DialogModel> CREATOR = new Creator<DialogModel>() {
        @Override
        public DialogModel createFromParcel(Parcel in) {
            return new DialogModel(in);
        }

        @Override
        public DialogModel[] newArray(int size) {
            return new DialogModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    /**
     * A second spelling of setCancellable; both set the same field.
     */
    public void setCancelable(boolean cancelable) {
        setCancellable(cancelable);
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(positiveButtonText);
        dest.writeString(negativeButtonText);
        dest.writeByte((byte) (cancellable ? 1 : 0));
        dest.writeByte((byte) (showDialog ? 1 : 0));
    }

    @Override
    public String toString() {
        return "DialogModel{title='" + title + "', message='" + message + "', positiveButtonText='" + positiveButtonText
                + "', negativeButtonText='" + negativeButtonText + "', cancellable=" + cancellable + ", showDialog=" + showDialog + "}";
    }
}
