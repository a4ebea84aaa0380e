/*
 * Builds the JSON request bodies that the request handlers post, with one static method per
 * request shape. Each builder creates a fresh JSONObject, writes fixed lowercase keys and returns
 * the object. If anything throws, the builder prints the stack trace and returns null instead,
 * which is why each handler checks for null before creating its HttpServiceTask. No state is kept
 * between calls. Under org.json, putting a null value removes the key, so a null argument leaves
 * that field out of the body rather than sending a JSON null.
 */
package com.braralor.marketyard.request;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import com.braralor.marketyard.utils.DeviceUtils;
import com.braralor.marketyard.utils.SavedUserDetails;

public class RequestParams  {

    /**
     * Builds a paged post list body for a location and business type. sortbyorder is always sent
     * as the fixed text "2", since the caller has no argument for it.
     */
    public static JSONObject buildPostListParams(String lid, String pinNo, String bizType, String fetchCount, String fetchSize, String uid) {
        JSONObject params = new JSONObject();
        try {
            params.put("pinnumber", pinNo);
            params.put("lid", lid);
            params.put("uid", uid);
            params.put("biztype", bizType);
            params.put("fetchcount", fetchCount);
            params.put("fetchsize", fetchSize);
            params.put("sortbyorder", "2");
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the smallest body that identifies a mobile number together with its pin number.
     */
    public static JSONObject buildMobileAuthParams(String mobileNumber, String pinNo) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("mobilenumber", mobileNumber);
            postParams.put("pinnumber", pinNo);
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static JSONObject buildPidParams(String lid, String pid, String pinNo, String uid) {
        JSONObject postParams = new JSONObject();
        try {
            // pid is sent only when it has non-whitespace text, so a null or blank pid leaves the
            // key out. The other three values are written as given.
            if (pid != null && pid.trim().length() > 0) {
                postParams.put("pid", pid);
            }
            postParams.put("pinnumber", pinNo);
            postParams.put("uid", uid);
            postParams.put("lid", lid);
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the body that pairs a mobile number with an OTP for the signed-in user.
     * ChangeMobileHandler uses it to confirm a number change.
     */
    public static JSONObject buildOtpParams(String mobileNumber, String pinNo, String uid, String otp) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("mobilenumber", mobileNumber);
            postParams.put("pinnumber", pinNo);
            postParams.put("uid", uid);
            postParams.put("otp", otp);
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static JSONObject buildLidPidParams(String lid, String pid, String pinNo, String uid) {
        JSONObject postParams = new JSONObject();
        try {
            // lid and pid are each optional here, and null or whitespace-only values are skipped.
            // For example, lid "  " with pid "7" produces only pid, pinnumber and uid.
            if (lid != null && lid.trim().length() > 0) {
                postParams.put("lid", lid);
            }
            if (pid != null && pid.trim().length() > 0) {
                postParams.put("pid", pid);
            }
            postParams.put("pinnumber", pinNo);
            postParams.put("uid", uid);
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Identifies one item of a given post type under the generic key id.
     */
    public static JSONObject buildPostTypeParams(String pinNo, String uid, String postType, String id) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("pinnumber", pinNo);
            postParams.put("uid", uid);
            postParams.put("posttype", postType);
            postParams.put("id", id);
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Names a picture by its type and id for the signed-in user.
     */
    public static JSONObject buildPictureParams(String picType, String picId, String pinNo, String uid) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("pictype", picType);
            postParams.put("picid", picId);
            postParams.put("pinnumber", pinNo);
            postParams.put("uid", uid);
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike buildPidParams, lid is written unconditionally, so only a null lid is left out.
     */
    public static JSONObject buildLidParams(String pinNo, String uid, String lid) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("pinnumber", pinNo);
            postParams.put("uid", uid);
            postParams.put("lid", lid);
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Identifies a single item under the key tid for the signed-in user.
     */
    public static JSONObject buildTidParams(String uid, String pinNo, String tid) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("uid", uid);
            postParams.put("pinnumber", pinNo);
            postParams.put("tid", tid);
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Registration also carries device details: the Android ID from DeviceUtils, the platform SDK
     * level, and an app version code and name written into this method as literals.
     */
    public static JSONObject buildRegisterParams(String lid, String mobileNumber, String firstName, String lastName, String isBiz, String bizType, String bizName,
                                                 String otp, String pinNo, String promoCode) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("lid", lid);
            postParams.put("mobilenumber", mobileNumber);
            // The first name is sent under the key username, not firstname.
            postParams.put("username", firstName);
            postParams.put("lastname", lastName);
            postParams.put("isbiz", isBiz);
            postParams.put("biztype", bizType);
            postParams.put("bizname", bizName);
            postParams.put("otp", otp);
            postParams.put("pinnumber", pinNo);
            postParams.put("promocode", promoCode);
            postParams.put("androidid", DeviceUtils.getAndroidId());
            // Build.VERSION.SDK_INT is an int, so the empty-string concatenation sends it as text,
            // for example "29".
            postParams.put("osversion", "" + Build.VERSION.SDK_INT);
            postParams.put("appversioncode", 71);
            postParams.put("appversionname", "7.0.1");

            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static JSONObject buildPostIdParams(String uid, String pinNo, String postId, String pid) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("uid", uid);
            postParams.put("pinnumber", pinNo);
            // Exactly one identifier is sent. A non-blank pid wins and the post id is dropped;
            // otherwise the post id goes under id. With pid "12" and postId "99" the body holds
            // pid "12" only.
            if (pid != null && pid.trim().length() > 0) {
                postParams.put("pid", pid);
            } else {
                postParams.put("id", postId);
            }
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Carries a topic's type, name and description for a location. All seven values are written
     * without checks.
     */
    public static JSONObject buildTopicParams(String lid, String uid, String pinNo, String ttype, String tname, String tdesc, String pid) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("lid", lid);
            postParams.put("uid", uid);
            postParams.put("pinnumber", pinNo);
            postParams.put("ttype", ttype);
            postParams.put("tname", tname);
            postParams.put("tdesc", tdesc);
            postParams.put("pid", pid);
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject buildPostDetailParams(Long postId, String postType, String pinNo, String uid) {
        JSONObject postParams = new JSONObject();
        try {
            // String concatenation turns the Long into decimal text, so the server receives "42"
            // rather than a number. A null postId becomes the text "null" instead of leaving the
            // key out.
            postParams.put("id", "" + postId);
            postParams.put("posttype", postType);
            postParams.put("pinnumber", pinNo);
            postParams.put("uid", uid);
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The only builder with no user identity, just the mobile number.
     */
    public static JSONObject buildMobileParams(String mobileNumber) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("mobilenumber", mobileNumber);
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * clientversion is the one int value here and is sent as a JSON number, not as text.
     */
    public static JSONObject buildClientParams(String uid, String pinNo, String mobileNumber, String clientUid, int clientVersion) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("uid", uid);
            postParams.put("pinnumber", pinNo);
            postParams.put("mobilenumber", mobileNumber);
            postParams.put("clientuid", clientUid);
            postParams.put("clientversion", clientVersion);
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject buildPostSubmitParams(String postType, String pinNo, String uid, String pid, String lid, String price, String qty, String uom, String uom2,
                                              String comment, String fullNotifMsg, long postId, boolean isUpdate, boolean isOrganic, boolean isRfree, boolean isFpo, String priceUom, String qtyUom) {
        JSONObject postParams = new JSONObject();
        try {
            // A new post carries an empty googlemsg, and postId is ignored. An update instead
            // carries the numeric post id under id and no googlemsg.
            if (!isUpdate) {
                postParams.put("googlemsg", "");
            } else {
                postParams.put("id", postId);
            }
            postParams.put("pid", pid);
            postParams.put("posttype", postType);
            postParams.put("pinnumber", pinNo);
            postParams.put("uid", uid);
            postParams.put("lid", lid);
            postParams.put("price", price);
            postParams.put("qty", qty);
            postParams.put("uom", uom);
            postParams.put("uom2", uom2);
            postParams.put("comment", comment);
            postParams.put("fullNotifMsg", fullNotifMsg);
            // The three flags are sent as JSON booleans, unlike most values in this class, which
            // are strings.
            postParams.put("isorganic", isOrganic);
            postParams.put("isrfree", isRfree);
            postParams.put("isfpo", isFpo);
            postParams.put("qtyuom", qtyUom);
            postParams.put("priceuom", priceUom);
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Selects which optional fields buildUserUpdateParams adds on top of the shared name, location
     * and identity keys.
     */
    public enum UserUpdateType {
        USER_DETAILS,
        USER_BUSINESS
    }

    /**
     * Unlike the other builders, this one catches only JSONException. lid and bizType are added
     * only when non-null.
     */
    public static JSONObject buildUserLookupParams(String pinNo, String uid, String lid, String bizType) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("pinnumber", pinNo);
            postParams.put("uid", uid);

            if (lid != null) {
                postParams.put("lid", lid);
            }
            if (bizType != null) {
                postParams.put("biztype", bizType);
            }
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Pin number and uid are not parameters here. They are read from the SavedUserDetails
     * singleton when the method runs.
     */
    public static JSONObject buildPostSearchParams(String postType, String pid, String lid, String sortBy, String sortByOrder, String fetchCount, String fetchSize, boolean isOrganic, boolean isRfree, boolean isFpo) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("posttype", postType);
            postParams.put("pinnumber", SavedUserDetails.getInstance().getPinNo());
            postParams.put("uid", SavedUserDetails.getInstance().getUid());
            postParams.put("pid", pid);
            postParams.put("lid", lid);
            postParams.put("sortby", sortBy);
            postParams.put("sortbyorder", sortByOrder);
            postParams.put("fetchcount", fetchCount);
            postParams.put("fetchsize", fetchSize);
            postParams.put("isorganic", isOrganic);
            postParams.put("isrfree", isRfree);
            postParams.put("isfpo", isFpo);

            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The app version code is a literal and debug is always sent as false.
     */
    public static JSONObject buildAppVersionParams(String mobileNumber) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("mobilenumber", mobileNumber);
            postParams.put("appversioncode", 71);
            postParams.put("debug", false);
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject buildUserUpdateParams(UserUpdateType userUpdateType, String firstName, String lastName, String lid, String birthDate,
                                                   String pinNo, String uid, String isBiz, String bizName, String bizType ) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("username", firstName);
            postParams.put("lastname", lastName);
            postParams.put("lid", lid);
            postParams.put("pinnumber", pinNo);
            postParams.put("uid", uid);

            // USER_DETAILS adds only birthdate, and USER_BUSINESS adds the business fields. A null
            // type adds neither, so only the five shared keys are sent.
            if (userUpdateType == UserUpdateType.USER_DETAILS) {
                postParams.put("birthdate", birthDate);
            } else if (userUpdateType == UserUpdateType.USER_BUSINESS) {
                // Business name and type are sent only when isBiz equals "1", ignoring case; any
                // other value sends isbiz alone. A null isBiz throws NullPointerException here,
                // and the generic catch turns it into a null return.
                if (isBiz.equalsIgnoreCase("1")) {
                    postParams.put("isbiz", isBiz);
                    postParams.put("bizname", bizName);
                    postParams.put("biztype", bizType);
                } else {
                    postParams.put("isbiz", isBiz);
                }
            }

            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * rating is sent as text and canSend goes out under deltarating. SendRatingHandler passes the
     * change from the user's earlier rating, and "1" or "0" for whether an earlier rating existed.
     */
    public static JSONObject buildRatingParams(String pinnumber, String uid, String touid, int newRating, String canSend) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("pinnumber", pinnumber);
            postParams.put("uid", uid);
            postParams.put("touid", touid);
            postParams.put("rating", "" + newRating);
            postParams.put("deltarating", canSend);

            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Like buildPostListParams, but with a post type and caller-chosen sort fields, and without
     * lid or biztype.
     */
    public static JSONObject buildSortedPostParams(String pinNo, String uid, String postType, String sortBy, String sortByorder, String fetchCount, String fetchSize) {
        JSONObject postParams = new JSONObject();

        try {
            postParams.put("pinnumber", pinNo);
            postParams.put("uid", uid);
            postParams.put("posttype", postType);
            postParams.put("sortby", sortBy);
            postParams.put("sortbyorder", sortByorder);
            postParams.put("fetchcount", fetchCount);
            postParams.put("fetchsize", fetchSize);

            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the two identity keys that most other builders also include.
     */
    public static JSONObject buildUserParams(String pinNo, String uid) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("pinnumber", pinNo);
            postParams.put("uid", uid);
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes the same three keys as buildLidParams; the only difference is the parameter order.
     */
    public static JSONObject buildLidUserParams(String pinNo, String uid, String lid) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("pinnumber", pinNo);
            postParams.put("uid", uid);
            postParams.put("lid", lid);
            return postParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
