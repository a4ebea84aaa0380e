/*
 * Handles Firebase Cloud Messaging callbacks: a new token goes to the token registration helper,
 * and a data message is parsed into an ActivityLauncherModel that NotificationUtils turns into a
 * notification. Two data keys are recognised, and both end in parseV44Notification, which reads a
 * key=value string split on &&&. For the second key, extractJson first unwraps a JSON status and
 * data envelope. The parser also rewrites the mobile number inside credit diary deep link texts
 * and drops messages aimed at a zone other than the user's. The static parsers take a Context, so
 * they can be called from outside the service.
 */
package com.braralor.marketyard.gcm;

import android.content.Context;

import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.GcmTokenUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.NotificationUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.contacts.CacheManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Returns a value that already contains /myasl/bin/ unchanged and otherwise passes it to
     * ApiUrls.getDpImageUrl with true. parseV44Notification uses it to turn a profile id into an
     * image URL when no explicit URL was sent.
     */
    public static String resolveUrl(String url) {
        if (url.contains("/myasl/bin/")) {
            return url;
        } else {
            return ApiUrls.getDpImageUrl(url, true);
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Logger.log("MyFirebaseMessagingService", "onDeletedMessages");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.log("MyFirebaseMessagingService", "onNewToken");
        // The onNewToken label records where the token came from for the registration step.
        GcmTokenUtils.startTokenRegistrationService(MyFirebaseMessagingService.this, token, "onNewToken");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Logger.log("MyFirebaseMessagingService", "remoteMessage: " + remoteMessage);
        Logger.log("MyFirebaseMessagingService", "remoteMessage.getMessageType(): " + remoteMessage.getMessageType());
        Logger.log("MyFirebaseMessagingService", "remoteMessage.getFrom(): " + remoteMessage.getFrom());
        if (remoteMessage.getNotification() != null) {
            Logger.log("MyFirebaseMessagingService", "remoteMessage.getNotification(): " + remoteMessage.getNotification());
            Logger.log("MyFirebaseMessagingService", "remoteMessage.getNotification().getTitle(): " + remoteMessage.getNotification().getTitle());
            Logger.log("MyFirebaseMessagingService", "remoteMessage.getNotification().getBody(): " + remoteMessage.getNotification().getBody());
        }

        // Only a non-empty data map leads to a notification; a notification payload is logged
        // above and otherwise ignored here.
        if (remoteMessage.getData().size() > 0) {
            Logger.log("MyFirebaseMessagingService", "remoteMessage.getData(): " + remoteMessage.getData());
            handleData(remoteMessage.getData());
        }
    }

    public static ActivityLauncherModel parseV44Notification(Context context, String msg) {
        final ActivityLauncherModel model = new ActivityLauncherModel();
        String screenType = "";
        String title = "";
        String subTitle = "";
        String bannerImageUrl = "";
        String profileImgUrl = "";
        String profileId = "";
        String deeplinkUrl = "";
        String drawableImageName = "";
        // Every field starts empty and the zone starts at 99, so a key missing from the message
        // leaves its default.
        String zoneCode = "99";
        try {
            Logger.log("MyFirebaseMessagingService", "parseV44Notification >> msg: " + msg);
            if(msg.trim().length() > 0){
                // Only a message containing &&& is split, so a lone key=value pair with no
                // separator leaves every field at its default.
                if(msg.contains("&&&")){
                    final String[] values = msg.split("&&&");
                    for(String val: values){
                        if(val.contains("=")){
                            // The key is the text before the first equals sign. The value is the
                            // segment with every occurrence of key= removed, so equals signs
                            // inside the value survive; for example, dl=x?a=1 gives key dl and
                            // value x?a=1. Unknown keys are ignored, and a message like
                            // title=Sale&&&st=home&&&state=27 gives title Sale, screen type home
                            // and zone 27.
                            String key = val.split("=")[0];
                            String value = val.replace(key+"=", "");
                            if(key.equals("title")){
                                title = value;
                            } else if(key.equals("subTitle")){
                                subTitle = value;
                            } else if(key.equals("bannerUrl")){
                                bannerImageUrl = value;
                            } else if(key.equals("assetId")){
                                drawableImageName = value;
                            } else if(key.equals("profUrl")){
                                profileImgUrl = value;
                            } else if(key.equals("profId")){
                                profileId = value;
                            } else if(key.equals("st")){
                                screenType = value;
                            } else if(key.equals("dl")){
                                deeplinkUrl = value;
                            }  else if(key.equals("state")){
                                zoneCode = value;
                            }
                        }
                    }
                }
            }

            if(profileImgUrl.trim().length() == 0 && profileId.trim().length() > 0){
                // The profile id is turned into an image URL only when no profUrl was sent.
                profileImgUrl = resolveUrl(profileId);
            }

            if(deeplinkUrl.trim().length() > 0){
                // Any deep link overrides the screen type sent in st and forces dl.
                screenType = "dl";
            }

            model.setTitle(title);
            model.setSubTitle(subTitle);
            model.setBannerImgUrl(bannerImageUrl);
            model.setDrawableImage(drawableImageName);
            model.setProfileImgUrl(profileImgUrl);
            model.setScreenType(screenType);
            model.setDeeplinkUrl(deeplinkUrl);

            if(model.getScreenType().equalsIgnoreCase("dl")){
                final ActivityLauncherModel deeplinkModel = CommonUtils.parseDeepLink(context, model.getDeeplinkUrl(), false);
                // For a deep link that parses to the creditDiary screen with a non-blank mobile
                // number, every occurrence of that number in the title and subtitle is replaced
                // with CacheManager's convertToIso result.
                if(deeplinkModel.getScreenType().equalsIgnoreCase("creditDiary")){
                    if(deeplinkModel.getMobileNo() != null && deeplinkModel.getMobileNo().trim().length() > 0){
                        final String mobileNumber = deeplinkModel.getMobileNo();

                        // ISO-8859-1 convert title
                        String sTitle = model.getTitle();
                        final String convertedStringTitle = CacheManager.getInstance().convertToIso(mobileNumber);
                        String replacedTitle = sTitle.replace(mobileNumber, convertedStringTitle);
                        Logger.log("MyFirebaseMessagingService", "ISO-8859-1 title >> " + replacedTitle);
                        Logger.log("MyFirebaseMessagingService", "ISO-8859-1 title >> " + replacedTitle);
                        model.setTitle(replacedTitle);

                        // ISO-8859-1 convert subTitle
                        String sSub = model.getSubTitle();
                        final String convertedStringSub = CacheManager.getInstance().convertToIso(mobileNumber);
                        String replacedSub = sSub.replace(mobileNumber, convertedStringSub);
                        Logger.log("MyFirebaseMessagingService", "ISO-8859-1 sub >> " + replacedSub);
                        Logger.log("MyFirebaseMessagingService", "ISO-8859-1 sub >> " + replacedSub);
                        model.setSubTitle(replacedSub);
                    }
                }
            }
            Logger.log("MyFirebaseMessagingService", "parseV44Notification >> model: " + model.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The user's zone is the first two characters of the saved location id, or 99 when that id
        // is null or shorter than two characters. A message passes when its zone is 99 or matches:
        // location id 27xyz gives 27, so state=27 or no state returns the model, while state=29
        // returns null.
        String zoneCodeToUse = "99";
        if(!(SavedUserDetails.getInstance().getLid() == null) && SavedUserDetails.getInstance().getLid().trim().length() > 1){
            zoneCodeToUse = SavedUserDetails.getInstance().getLid().substring(0,2);
        }
        if(zoneCode.equalsIgnoreCase("99") || zoneCode.equalsIgnoreCase(zoneCodeToUse)){
            return model;
        } else{
            return null;
        }
    }

    private void handleData(Map<String, String> data) {
        ActivityLauncherModel activityLauncherModel = null;
        // firebase_msg is tried before MYASL_MSG, so a map with both keys uses only the first.
        if (data.containsKey("firebase_msg")) {
            activityLauncherModel = parseV44Notification(MyFirebaseMessagingService.this, data.get("firebase_msg"));
            // A notification is posted only for a non-null model with a non-blank title, which
            // also skips messages rejected by the zone check.
            if (activityLauncherModel != null && activityLauncherModel.getTitle().trim().length() > 0) {
                NotificationUtils.fetchIconAndNotify(MyFirebaseMessagingService.this, activityLauncherModel, "MyFirebaseMessagingService");
            }
        } else if (data.containsKey("MYASL_MSG")) {
            activityLauncherModel = extractJson(MyFirebaseMessagingService.this, data.get("MYASL_MSG"));
            if (activityLauncherModel != null && activityLauncherModel.getTitle().trim().length() > 0) {
                NotificationUtils.fetchIconAndNotify(MyFirebaseMessagingService.this, activityLauncherModel, "MyFirebaseMessagingService");
            }
        }
    }

    /**
     * Expects an object holding a status object and a data array. A missing status makes the
     * optString call throw, and the generic handler below catches it and returns null.
     */
    public static ActivityLauncherModel extractJson(Context context, String response) {
        String jsonErrorMessage = "";
        ActivityLauncherModel activityLauncherModel = null;
        try {
            JSONObject jsonResponse = new JSONObject(response);
            JSONObject status = jsonResponse.optJSONObject("status");
            JSONArray jsonArray = jsonResponse.optJSONArray("data");
            String statusValue = status.optString("value", "");
            String returnCode = status.optString("returncode", "");
            if (jsonArray != null) {
                // The error branch runs only when neither the status value nor the returncode is
                // 1, so either one being 1 counts as success. On error, the text under @ in the
                // first data element is logged and null is returned.
                if (!statusValue.trim().equalsIgnoreCase("1") && !returnCode.trim().equalsIgnoreCase("1")) {
                    JSONObject jsonData = jsonArray.optJSONObject(0);
                    if (jsonData != null) {
                        jsonErrorMessage = jsonData.optString("@", "");
                        Logger.log("MyFirebaseMessagingService", "GCM >> extractJson >> errorMessage: " + jsonErrorMessage.trim());
                    } else {
                        Logger.log("MyFirebaseMessagingService", "GCM >> extractJson >> Cannot Read Error Message as Json Object is null");
                    }
                } else {
                    JSONObject jsonData = jsonArray.optJSONObject(0);
                    if (jsonData != null) {
                        // Only the first data element's subTitle is used, and the notifconst_v44
                        // marker is removed before it is parsed as a key=value string.
                        String subTitle = jsonData.optString("subTitle", "");
                        if(subTitle.startsWith("notifconst_v44")){
                            subTitle = subTitle.replace("notifconst_v44","");
                            activityLauncherModel = parseV44Notification(context, subTitle);
                        } else{
                            activityLauncherModel = parseV44Notification(context, subTitle);
                        }
                    }
                }
            } else {
                Logger.log("MyFirebaseMessagingService", "GCM >> extractJson >> Data tag is null in response");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log("MyFirebaseMessagingService", "GCM >> extractJson >> Json Exception in response");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("MyFirebaseMessagingService", "GCM >> extractJson >> Exception in response");
        }
        // Null when the status signals an error, the data array is missing, parsing throws, or the
        // zone check rejects the message.
        return activityLauncherModel;
    }

}
