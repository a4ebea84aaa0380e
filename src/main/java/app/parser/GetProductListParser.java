/*
 * Turns a JSON array of objects into ListingDetailsModel items in array order, then reports either
 * the whole list or one error message to the listener. Missing keys take the org.json opt
 * defaults, 0 for numbers and "" for strings. Only an element that is not a JSON object stops the
 * parse.
 */
package app.parser;

import com.braralor.marketyard.model.ListingDetailsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProductListParser {

    public interface ProductListListener {
        void onSuccess(ArrayList<ListingDetailsModel> data);

        void onError(String errorMessage);
    }

    public void parseProducts(JSONArray jsonArray, ProductListListener productListListener) {
        try {
            ArrayList<ListingDetailsModel> dataArray = new ArrayList<>();
            // An empty array gives onSuccess with an empty list; a JSONException drops the items
            // built so far and goes to onError instead.
            for (int i = 0; i < jsonArray.length(); i++) {
                ListingDetailsModel listingDetailsModel = parseProduct(jsonArray.getJSONObject(i));
                dataArray.add(listingDetailsModel);
            }
            productListListener.onSuccess(dataArray);
        } catch (JSONException e) {
            productListListener.onError("GetProductListParser: " + e.getMessage());
        }
    }

    private ListingDetailsModel parseProduct(JSONObject jsonobject) {
        ListingDetailsModel listingDetailsModel = new ListingDetailsModel();
        listingDetailsModel.setUpdatedAt(jsonobject.optLong("uid"));
        listingDetailsModel.setTitle(jsonobject.optString("bizname"));
        listingDetailsModel.setNativeTitle(jsonobject.optString("username"));
        listingDetailsModel.setSubtitle(jsonobject.optString("lastname"));
        listingDetailsModel.setNativeSubtitle(jsonobject.optString("mobilenumber"));
        listingDetailsModel.setPrice(jsonobject.optLong("rating"));
        listingDetailsModel.setQuantity(jsonobject.optInt("ratedby"));
        listingDetailsModel.setThumbUrl(jsonobject.optString("lename"));
        listingDetailsModel.setImageUrl(jsonobject.optString("llname"));
        return listingDetailsModel;
    }


}
