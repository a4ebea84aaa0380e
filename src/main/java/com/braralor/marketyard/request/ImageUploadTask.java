/*
 * Runs one image upload off the main thread as an AsyncTask. doInBackground reads the file at
 * filePath in full, Base64-encodes it and posts it with the JSON params as a form-encoded body. It
 * returns the trimmed response text and records a non-OK status in failureMsg. onPostExecute then
 * runs on the main thread: it checks failureMsg first and otherwise parses the response's status
 * and data fields. Results reach the caller only through the two ImageUploadTaskListener methods.
 */
package com.braralor.marketyard.request;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.braralor.marketyard.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadTask extends AsyncTask<Void, Void, String> {

    /**
     * Stays empty unless the constructor gets a non-blank name. It is only used to prefix log
     * lines and failure messages.
     */
    private String handlerName = "";
    private String url = "";
    private JSONObject postParams = null;
    private ImageUploadTaskListener listener;
    private String filePath = "";
    /**
     * Set only in doInBackground, for a non-OK HTTP status. A non-null value makes onPostExecute
     * report failure without parsing the response.
     */
    private String failureMsg = null;

    public ImageUploadTask(String url, JSONObject postParams, String filePath, String handlerName, ImageUploadTaskListener listener) {
        this.url = url;
        this.postParams = postParams;
        this.listener = listener;
        this.filePath = filePath;
        if (handlerName != null && handlerName.trim().length() > 0)
            this.handlerName = handlerName;
    }

    @Override
    protected String doInBackground(Void... params) {
        String responseString = "";
        URL urlObj;
        HttpURLConnection con;
        Logger.debug("ImageServiceHandlerTask", handlerName + ": doInBackground");
        Logger.debug("ImageServiceHandlerTask", handlerName + ": Url: " + url);
        Logger.debug("ImageServiceHandlerTask", handlerName + ": postParams: " + postParams);
        Logger.debug("ImageServiceHandlerTask", handlerName + ": File Path: " + filePath);

        File file = new File(filePath);
        Logger.debug("Get File Length", "  " + file.length());

        // The buffer is sized from the file length, which File reports as 0 for a file that does
        // not exist; the FileInputStream below then throws FileNotFoundException.
        byte[] byteArray = new byte[(int) file.length()];
        FileInputStream fileInputStream = null;
        String base64Str = null;

        // Read failures are only logged. In that case base64Str stays null and the request is
        // still sent.
        try {
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(byteArray);
            // Base64.DEFAULT inserts line breaks into the encoded text; the form encoding below
            // percent-escapes them along with other reserved characters.
            base64Str = new String(Base64.encode(byteArray, Base64.DEFAULT));
            Logger.debug("ImageServiceHandlerTask", "byteArray" + base64Str);
        } catch (FileNotFoundException e) {
            System.out.println("File Not Found.");
            e.printStackTrace();
        } catch (IOException e1) {
            System.out.println("Error Reading The File.");
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            urlObj = new URL(url.trim());
            con = (HttpURLConnection) urlObj.openConnection();

            JSONObject response = new JSONObject();
            // With null params no body is written and the connection keeps its default method, so
            // the request goes out as a GET.
            if (null != this.postParams) {
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                // Both values travel as form fields named json and fileData. getEncodedQuery
                // returns the percent-encoded name=value&name=value string that is written as the
                // body.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("json", postParams.toString())
                        .appendQueryParameter("fileData", base64Str);
                String query = builder.build().getEncodedQuery();

                OutputStream os = con.getOutputStream();
                BufferedWriter writer2 = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer2.write(query);
                OutputStream os2 = con.getOutputStream();
                con.connect();
                writer2.flush();
                writer2.close();
                os.close();
                os2.close();
            }
            Logger.debug("ImageServiceHandlerTask", handlerName + ": Request Method Type: " + con.getRequestMethod());
            // getResponseCode sends the request if it has not been sent yet and blocks until the
            // status line arrives.
            int responseCode = con.getResponseCode();
            // Only 200 counts as success. Other 2xx codes, such as 201, take the failure branch.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();

                // READ RESPONSE LINE BY LINE
                while ((line = in.readLine()) != null)
                    sb.append(line);

                // CLOSE STREAM
                in.close();

                // DISCONNECT
                con.disconnect();
                // Lines are joined without separators, which does not affect JSON parsing.
                responseString = sb.toString().trim();
            } else {
                Logger.debug("ImageServiceHandlerTask", handlerName + ": Response Code: " + con.getResponseCode() + " >> Response Message: " + con.getResponseMessage());
                // Stored for onPostExecute. This field, not the returned string, decides the
                // failure report there.
                failureMsg = handlerName + " >> Response Code: " + con.getResponseCode() + " >> Response Message: " + con.getResponseMessage();
                con.disconnect();
            }


        } catch (MalformedURLException me) {
            me.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // An empty string is returned after any failure. For a non-OK status onPostExecute reports
        // that status; otherwise it fails to parse the string and reports a JSON failure.
        return responseString;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.debug("ImageServiceHandlerTask", handlerName + ": onPreExecute");
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        Logger.debug("ImageServiceHandlerTask", handlerName + ": onPostExecute >> Response String: " + response);

        // A status failure from doInBackground takes priority and skips parsing entirely.
        if (failureMsg != null) {
            listener.onUploadFailed(failureMsg, null);
            return;
        }

        JSONObject responseObj;

        try {
            responseObj = new JSONObject(response);

            // If there is no status object, statusObj is null and the optString call below throws
            // NullPointerException. The generic catch reports that as a JSON failure.
            JSONObject statusObj = responseObj.optJSONObject("status");
            JSONArray arr = responseObj.optJSONArray("data");

            String statusVal = statusObj.optString("value", "");

            // The data array is required whatever the status; if it is missing, that is reported
            // as its own failure.
            if (arr != null) {
                // A status value of "1", after trimming and ignoring case, means success. Any
                // other value, including a missing one, is a server-side failure.
                if (statusVal.trim().equalsIgnoreCase("1")) {
                    // SUCCESS
                    listener.onUploadSucceeded(arr);

                } else {
                    // FAILED
                    JSONObject dataObj = arr.optJSONObject(0);
                    if (dataObj != null) {
                        // The "@" field of the first data entry holds the server's error text. It
                        // goes both into the log message and as the server message.
                        String errMsg = dataObj.optString("@", "").trim();
                        listener.onUploadFailed(handlerName + " >> " + errMsg, errMsg);
                    } else {
                        listener.onUploadFailed(handlerName + " >> Cannot Read Error Message as Json Object is null.", null);
                    }

                }
            } else {
                listener.onUploadFailed(handlerName + " >> Data tag is null in response", null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            listener.onUploadFailed(handlerName + " >> Json Exception in response", null);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onUploadFailed(handlerName + " >> Json Exception in response", null);
        }
    }

    public interface ImageUploadTaskListener {
        void onUploadSucceeded(JSONArray dataArray);

        void onUploadFailed(String logMessage, String serverMessage);
    }
}
