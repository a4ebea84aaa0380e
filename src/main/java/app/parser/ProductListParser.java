/*
 * Converts a JSON array of product objects into Product items in array order and reports the full
 * list or one error message to the callback. It reads a subset of PostDetailParser's keys plus
 * lid. Here id is read as a number and pid as a string converted by CommonUtils.
 */
package app.parser;

import com.braralor.marketyard.model.Product;
import com.braralor.marketyard.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListParser {

    public interface ProductListParserCallback {
        void onSuccess(ArrayList<Product> productArrayList);
        void onError(String errorMessage);
    }

    public void parseProducts(JSONArray jsonArray, ProductListParserCallback productListParserCallback) {
        try {
            ArrayList<Product> dataArray = new ArrayList<>();
            // An empty array yields an empty list. An element that is not a JSON object throws
            // JSONException, and the partial list is dropped in favour of onError.
            for (int i = 0; i < jsonArray.length(); i++) {
                Product listingDetailsModel = parseProduct(jsonArray.getJSONObject(i));
                dataArray.add(listingDetailsModel);
            }
            productListParserCallback.onSuccess(dataArray);
        } catch (JSONException e) {
            productListParserCallback.onError("GetProductListParser: " + e.getMessage());
        }
    }

    private Product parseProduct(JSONObject jsonobject) {
        Product productData = new Product();
        productData.setId(jsonobject.optLong("id"));
        productData.setUserName(jsonobject.optString("username"));
        productData.setLastName(jsonobject.optString("lastname"));
        productData.setPostedDate(jsonobject.optString("recdate"));
        productData.setAskPrice(jsonobject.optString("price"));
        productData.setQuantity(jsonobject.optString("qty"));
        productData.setUnitOfQuantity(jsonobject.optString("uom"));
        productData.setUnitOfAskPrice(jsonobject.optString("uom2"));
        productData.setDefaultAddress(jsonobject.optString("locename"));
        productData.setLocalAddress(jsonobject.optString("loclname"));
        productData.setVariant(jsonobject.optString("prod2"));
        productData.setVariantLocal(jsonobject.optString("prod"));
        productData.setLid(jsonobject.optString("lid"));
        productData.setProductId(CommonUtils.parseStringToLong(jsonobject.optString("pid")));
        productData.setRatedBy(jsonobject.optString("ratedby"));
        productData.setUserId(jsonobject.optString("uid"));
        // Only the text "true" in any letter case sets the flag. A JSON boolean true, read back as
        // "true", also counts, while a missing key gives "" and so false.
        productData.setHasPic(jsonobject.optString("haspic").equalsIgnoreCase("true"));
        // A missing or non-numeric rating becomes NaN, not 0.
        productData.setRatingValue(jsonobject.optDouble("rating"));
        productData.setOrganic(jsonobject.optBoolean("isorganic", false));
        productData.setRFree(jsonobject.optBoolean("isrfree", false));
        productData.setFpo(jsonobject.optBoolean("isfpo", false));
        productData.setPriceUom(jsonobject.optInt("priceuom", -1));
        productData.setQuantityUom(jsonobject.optInt("qtyuom", -1));
        return productData;
    }


}
