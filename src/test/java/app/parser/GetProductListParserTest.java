/*
 * Runs GetProductListParser on literal JSON arrays and records what its listener receives, to
 * check how reply fields map onto ListingDetailsModel getters and how an element that is not an
 * object is reported. Each callback stores its argument in its own field, so a test can tell which
 * one fired.
 */
package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braralor.marketyard.model.ListingDetailsModel;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;

/** Plain JUnit: org.json is the real one from android-all. */
public class GetProductListParserTest {

    /**
     * Both stay null unless the matching callback fires. JUnit builds a new instance for each
     * test, so nothing carries over between tests.
     */
    private ArrayList<ListingDetailsModel> result;
    private String error;

    private void parse(String json) throws Exception {
        // The text is turned into a JSONArray before the parser runs, so malformed JSON throws
        // here rather than reaching onError.
        new GetProductListParser().parseProducts(new JSONArray(json),
                new GetProductListParser.ProductListListener() {
                    @Override
                    public void onSuccess(ArrayList<ListingDetailsModel> data) {
                        result = data;
                    }

                    @Override
                    public void onError(String errorMessage) {
                        error = errorMessage;
                    }
                });
    }

    @Test
    public void shopReplyBecomesListings() throws Exception {
        parse("[{\"uid\":42,\"bizname\":\"Patil Seeds\",\"username\":\"Ravi\",\"lastname\":\"Patil\","
                + "\"mobilenumber\":\"5550000100\",\"rating\":4,\"ratedby\":12},"
                + "{\"uid\":43,\"bizname\":\"Green Agro\"}]");
        assertNull(error);
        assertEquals(2, result.size());
        ListingDetailsModel first = result.get(0);
        assertEquals("Patil Seeds", first.getTitle());
        assertEquals("Ravi", first.getNativeTitle());
        assertEquals("5550000100", first.getNativeSubtitle());
        // The rating 4 comes back as a double, so it is compared with a zero tolerance.
        assertEquals(4.0, first.getPrice(), 0.0);
        assertEquals(12, first.getQuantity());
        assertEquals(42L, first.getUpdatedAt());
        // absent fields read as empty or zero, not as a failed parse
        assertEquals("", result.get(1).getSubtitle());
        assertEquals(0, result.get(1).getQuantity());
    }

    @Test
    public void nonObjectElementFailsTheWholeList() throws Exception {
        // The second element is the number 7, not an object. The whole list then fails: onError
        // gets a message with the parser's prefix, and onSuccess never runs, so even the valid
        // first element is not returned.
        parse("[{\"uid\":1}, 7]");
        assertNull(result);
        assertTrue(error.startsWith("GetProductListParser: "));
    }
}
