/*
 * Downloads a market rates page from a URL the caller supplies, sending a session cookie, and
 * turns its table into MRatesDetailsModel rows. The constructor starts the request at once with
 * the cookie set. The page arrives as text in onSuccess, which hands it to parseDetails.
 * parseDetails walks the markup with an XmlPullParser and reports the collected rows through
 * onDetailsLoaded, or a 2012 error if parsing fails. Start, finish and request errors go straight
 * to the listener.
 */
package com.braralor.marketyard.request;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import com.braralor.marketyard.model.MRatesDetailsModel;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MRatesDetailsHandler implements HttpServiceTask.ServiceCallback {

    private MRatesDetailsListener listener;


    public interface MRatesDetailsListener {

        void onStarted();

        void onDetailsLoaded(ArrayList<MRatesDetailsModel> details);

        void onFinished();

        void onError(int errorCode, String errorTitle, String errorMessage);
    }


    //constructor
    public MRatesDetailsHandler(String url, MRatesDetailsListener listener, String sessionId) {

        this.listener = listener;

        HttpServiceTask httpServiceTask = new HttpServiceTask(true, url, null, "MRatesDetailsServiceHandler", this);
        // Set before execute so that the cookie goes with the request.
        httpServiceTask.setCookie(sessionId);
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


    //details parser
    private void parseDetails(String response) {

        ArrayList<MRatesDetailsModel> models = new ArrayList<>();

        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getAttributeValue(null, "colspan") matches attributes
            // that have no namespace.
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();
            // The page is parsed as XML, so markup that is not well formed raises
            // XmlPullParserException. In that case no rows are delivered, not even those already
            // read.
            xmlPullParser.setInput(new StringReader(response));
            int eventType = xmlPullParser.getEventType();

            //HTML parser
            //a td with colspan holds the date, the following seven td cells form one row
            int column = 0;
            // column counts td cells since the last date cell or completed row. It is 0 before any
            // date cell and runs from 1 to 7 across the cells of a row.
            String date = "";
            // Created on the first cell of each row and filled by the next six.
            MRatesDetailsModel model = null;

            for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
                // getName is null for text events; the START_TAG test comes first, so
                // equalsIgnoreCase is only called when a name exists.
                String tagname = xmlPullParser.getName();

                if (eventType == XmlPullParser.START_TAG && tagname.equalsIgnoreCase("td")) {

                    // A cell with a colspan attribute is a date header. Its text becomes the date
                    // for the rows that follow, and counting restarts at column 1.
                    if (xmlPullParser.getAttributeValue(null, "colspan") == null) {

                        // Example: after a date cell, seven plain cells fill, in order, the name,
                        // variety, unit, quantity, LRate, HRate and MRate of one model.
                        if (column == 1) {
                            model = new MRatesDetailsModel();
                            model.setDate(date);
                            model.setANameEng(xmlPullParser.nextText());
                            column++;
                            // continue skips the reset at the bottom of the loop, so the count
                            // keeps advancing within the row.
                            continue;
                        }
                        if (column == 2) {
                            model.setVarietyNameEng(xmlPullParser.nextText());
                            column++;
                            continue;
                        }
                        if (column == 3) {
                            model.setUnitEng(xmlPullParser.nextText());
                            column++;
                            continue;
                        }
                        if (column == 4) {
                            model.setQuantity(xmlPullParser.nextText());
                            column++;
                            continue;
                        }
                        if (column == 5) {
                            model.setLRate(xmlPullParser.nextText());
                            column++;
                            continue;
                        }
                        if (column == 6) {
                            model.setHRate(xmlPullParser.nextText());
                            column++;
                            continue;
                        }
                        // Cells seen while column is 0, before the first date cell, are ignored.
                        if (column != 7) {
                            continue;
                        }
                        model.setMRate(xmlPullParser.nextText());
                        // The seventh cell completes the row. Falling through to column = 1 lets
                        // the next cell start a new row under the same date.
                        models.add(model);

                    } else {
                        date = xmlPullParser.nextText();
                    }

                    column = 1;
                }
            }

            // Reached only when the document ends without a parse error; the list is empty when no
            // row is completed.
            listener.onDetailsLoaded(models);


        } catch (XmlPullParserException e) {
            // Code 2012 reports a parse failure through the same onError path as a request error.
            onError(2012,"XmlPullParserException exception","Please try after some time...!");
            e.printStackTrace();
        } catch (IOException e) {
            onError(2012,"IOException exception","Please try after some time...!");
            e.printStackTrace();
        }


    }


    //on Server request success.
    //response is returned as String.
    //send response to user.
    @Override
    public void onSuccess(String response) {

        parseDetails(response);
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
