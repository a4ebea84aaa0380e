/*
 * Reads the first object of a JSON array into one Product and hands it, or an error message, to
 * the callback. Every failure comes back through onError with the tag as prefix rather than being
 * thrown. This covers a missing or non-object first element and any exception raised while the
 * fields are filled, including a null array. Missing string keys become "" through optString.
 */
package app.parser;

import com.braralor.marketyard.model.Product;
import com.braralor.marketyard.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostDetailParser {

    private String tag = "GetPostDetailParser ";

    public interface PostDetailParserCallback {
        void onSuccess(Product postDetail);
        void onError(String errorMessage);
    }

    public void parsePostDetail(JSONArray postDetailJsonArray, PostDetailParserCallback postDetailParserCallback) {
        try {
            // optJSONObject returns null for an empty array or a first element that is not an
            // object, which leads to the else branch. Any later elements are ignored.
            JSONObject productJsonObject = postDetailJsonArray.optJSONObject(0);
            if (productJsonObject != null) {

                Product productData = new Product();
                productData.setPostedDate(productJsonObject.optString("recdate"));
                // id, rating and haspic arrive as strings and are converted through CommonUtils,
                // while pid is read directly as a long.
                productData.setId(CommonUtils.parseStringToLong(productJsonObject.optString("id")));
                productData.setTotalViews(productJsonObject.optString("totalviews"));
                productData.setAskPrice(productJsonObject.optString("price"));
                productData.setQuantity(productJsonObject.optString("qty"));
                productData.setUnitOfAskPrice(productJsonObject.optString("uom2"));
                productData.setUnitOfQuantity(productJsonObject.optString("uom"));
                productData.setRatingValue(CommonUtils.parseStringToDouble(productJsonObject.optString("rating")));
                productData.setRatedBy(productJsonObject.optString("ratedby"));
                productData.setHasPic(CommonUtils.parseStringToBoolean(productJsonObject.optString("haspic")));
                productData.setDefaultAddress(productJsonObject.optString("locename"));
                productData.setLocalAddress(productJsonObject.optString("loclname"));
                productData.setAdditionalComment(productJsonObject.optString("comment"));
                productData.setVariantLocal(productJsonObject.optString("prod"));
                productData.setVariant(productJsonObject.optString("prod2"));

                productData.setUserName(productJsonObject.optString("username"));
                productData.setLastName(productJsonObject.optString("lastname"));
                productData.setMobileNumber(productJsonObject.optString("mobilenumber"));
                productData.setUserId(productJsonObject.optString("uid"));

                // When absent, the three flags default to false and the two unit codes to -1, so
                // -1 marks a unit code the response did not carry.
                productData.setOrganic(productJsonObject.optBoolean("isorganic", false));
                productData.setRFree(productJsonObject.optBoolean("isrfree", false));
                productData.setFpo(productJsonObject.optBoolean("isfpo", false));
                productData.setPriceUom(productJsonObject.optInt("priceuom", -1));
                productData.setQuantityUom(productJsonObject.optInt("qtyuom", -1));
                productData.setProductId(productJsonObject.optLong("pid"));
                postDetailParserCallback.onSuccess(productData);
            } else {
                postDetailParserCallback.onError(tag + ":productJsonObject is null");
            }
        } catch (Exception e) {
            postDetailParserCallback.onError(tag + ": " + e.getMessage());
        }
    }
}
