/*
 * Bundles what the error handler needs about one failed request: where it happened, the code, two
 * messages, the action to take and the Context. Every field is set once in the constructor and has
 * no setter. Tag, method name and log message have no getter and appear only in toString.
 */
package com.braralor.marketyard.model;

import android.content.Context;

/**
 * A failed request as the error handler sees it: where it happened (tag and method), the error
 * code, the message to log and the one to show, what to do about it and the screen it happened on.
 */
public class ErrorModel {

    /**
     * How the failure is shown to the user.
     */
    public enum ErrorAction {
        SHOW_NOTHING,
        SHOW_TOAST,
        SHOW_DIALOG
    }

    private String tag;
    private String methodName;
    private int errorCode;
    private String errorMessageToLog;
    private String errorMessageToShow;
    private ErrorAction handleAction;
    /**
     * The Context is held for as long as this model lives; toString leaves it out.
     */
    private Context context;

    public ErrorModel(String tag, String methodName, int errorCode, String errorMessageToLog, String errorMessageToShow,
                      ErrorAction handleAction, Context context) {
        this.tag = tag;
        this.methodName = methodName;
        this.errorCode = errorCode;
        this.errorMessageToLog = errorMessageToLog;
        this.errorMessageToShow = errorMessageToShow;
        this.handleAction = handleAction;
        this.context = context;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessageToShow() {
        return errorMessageToShow;
    }

    public ErrorAction getHandleAction() {
        return handleAction;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "ErrorModel{tag='" + tag + "', methodName='" + methodName + "', errorCode=" + errorCode
                + ", errorMessageToLog='" + errorMessageToLog + "', errorMessageToShow='" + errorMessageToShow
                + "', handleAction=" + handleAction + "}";
    }
}
