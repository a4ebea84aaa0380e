/*
 * Hands a JSON array straight to GlobalPostCountServiceHandler.onArray and captures the model it
 * passes to onCountLoaded. Any call to onCountFailed fails the test.
 */
package com.braralor.marketyard.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.braralor.marketyard.model.GlobalPostCountModel;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The post counts of the reply reach the home tiles that show them.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalPostCountServiceHandlerTest {

    /**
     * Set by the listener. It stays null if the handler never calls onCountLoaded, and the first
     * assertion would then throw.
     */
    private GlobalPostCountModel loaded;

    @Test
    public void countsReachTheirTiles() throws Exception {
        GlobalPostCountServiceHandler handler = new GlobalPostCountServiceHandler(new GlobalPostCountServiceHandler.GlobalPostCountListener() {
            @Override
            public void onCountLoaded(GlobalPostCountModel countModel) {
                loaded = countModel;
            }

            @Override
            public void onCountFailed(int errorCode, String msg, String details) {
                fail(msg);
            }
        });
        // The reply mixes letter case ("BP"), has an "event" entry with no count and a type that
        // no tile shows. The expectations below read "BP" as the buy count, a missing count as 0
        // and the unknown type as ignored.
        handler.onArray(new JSONArray("[{\"type\":\"sp\",\"count\":\"7\"},{\"type\":\"BP\",\"count\":\"3\"},"
                + "{\"type\":\"norp\",\"count\":\"1\"},{\"type\":\"biz\",\"count\":\"2\"},{\"type\":\"story\",\"count\":\"5\"},"
                + "{\"type\":\"event\"},{\"type\":\"unknown\",\"count\":\"9\"}]"));

        // search page tiles: sell, buy, rent in, rent out, businesses
        assertEquals(7, loaded.getSellCount());
        assertEquals(3, loaded.getBuyCount());
        assertEquals(1, loaded.getRateReviewCount());
        assertEquals(0, loaded.getHiredMeCount());
        assertEquals(2, loaded.getSupplyCount());
        // the home tile shows their total
        assertEquals(13, loaded.getFirstCount() + loaded.getSecondCount() + loaded.getThirdCount()
                + loaded.getFourthCount() + loaded.getFifthCount());
        assertEquals(5, loaded.getSuccessStoriesCount());
        assertEquals(0, loaded.getEventsCount());
    }
}
