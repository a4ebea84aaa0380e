/*
 * Calls a statistics page on the market rates host with cookie return switched on, then hands the
 * SessionId part of the returned cookie text to the listener. The constructor starts the request
 * at once, and the reply arrives in onSuccess rather than onArray. Start, finish and error events
 * go straight to the listener.
 */
package com.braralor.marketyard.request;

import com.braralor.marketyard.R;
import com.braralor.marketyard.application.AppController;

import org.json.JSONArray;

public class MRatesCookieHandler implements HttpServiceTask.ServiceCallback {

    private MRatesCookieListener listener;
    /**
     * All query parameters are sent empty.
     */
    private String statsUrl = AppController.getInstance().getString(R.string.market_rates_host) + "/Home/WebStatistics?pageName=&linkName=&url=&ipAddress=&county=&state=&city=&browser=&timeZone=&operatingSystem=";

    public interface MRatesCookieListener {

        void onStarted();

        void onSessionId(String sessionId);

        void onFinished();

        void onError(int errorCode, String errorTitle, String errorMessage);
    }


    //constructor
    public MRatesCookieHandler(MRatesCookieListener listener) {

        this.listener = listener;

        HttpServiceTask httpServiceTask = new HttpServiceTask(true, statsUrl, null, "MRatesCookieServiceHandler", this);
        // Set before execute so that the task returns the cookie text.
        httpServiceTask.setReturnCookie(true);
        httpServiceTask.execute();


    }


    @Override
    public void onStart() {
        listener.onStarted();
    }

    @Override
    public void onFinish() {
        listener.onFinished();
    }


    //on Server request success.
    //response is the returned cookie String.
    //send the session id to user.
    @Override
    public void onSuccess(String response) {

        // Example: "SessionId=abc; path=/" splits on ';' and yields "SessionId=abc". With no ';'
        // the whole text is used. Text without SessionId yields an empty string, which is still
        // reported. The match is case-sensitive, and only the first matching part is kept.
        String sessionId = "";

        if(response.contains("SessionId")) {
            if (response.contains(";")) {
                String[] split = response.split(";");

                int size = split.length;

                for (int i = 0; i < size; i++) {
                    if (split[i].contains("SessionId")) {
                        sessionId = split[i];
                        sessionId = sessionId.trim();
                        break;
                    }
                }
            } else {
                sessionId = response;
            }
        }

        listener.onSessionId(sessionId);

    }


    //on Server request success.
    @Override
    public void onArray(JSONArray jsonArray) {

    }


    //on Server request error.
    @Override
    public void onError(int errorCode, String errorTitle, String errorMessage) {

        listener.onError(errorCode, errorTitle, errorMessage);

    }


}
