/*
 * Feeds a config reply straight into ConfigHandler.onSuccess, with no network, and reads the
 * result through ConfigModel for the key "test". The first test follows the settings from parse,
 * to storage, to reload, and then to BaseActivity's decision to skip the next request. The second
 * test shows that a reply that does not parse leaves the earlier settings in place and only clears
 * the success flag.
 */
package com.braralor.marketyard.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braralor.marketyard.activity.BaseActivity;
import com.braralor.marketyard.model.ConfigModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The config reply as ConfigHandler receives it: its settings are used at once, kept for the next
 * start, and the time of the call stops BaseActivity from asking again within the interval.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigHandlerTest {

    private static final String REPLY = "{\"latestVersionCode\":75,\"forceUpdateVersionCode\":72,"
            + "\"updateTitle\":\"New version\",\"configCallIntervalHours\":6,\"weatherApiKey\":\"k1\",\"hounde\":true}";

    @Before
    public void dropSharedSettings() {
        // Drops the in-memory settings for "test" before each test, so that getInstance builds
        // them anew.
        ConfigModel.getInstance("test").clearInstance("test");
    }

    @Test
    public void replyIsUsedKeptAndStopsTheNextCall() {
        new ConfigHandler().onSuccess(REPLY);

        ConfigModel config = ConfigModel.getInstance("test");
        assertTrue(config.isConfigSuccessful());
        assertEquals(75, config.getLatestVersionCode());
        assertEquals("k1", config.getWeatherApiKey());
        assertTrue(config.isHounde());
        // keys the reply leaves out keep their defaults
        assertEquals(0, config.getCallTimeWeather());

        // a new start reads the stored reply
        config.clearInstance("test");
        assertEquals(6, ConfigModel.getInstance("test").getConfigCallIntervalHours());

        // the call time was stored where BaseActivity looks: no new request, done at once
        final boolean[] done = {false};
        // The callback runs at once, before any request could be answered. So done[0] being true
        // shows that no new config call was started.
        BaseActivity.checkConfigService("test", () -> done[0] = true);
        assertTrue(done[0]);
    }

    @Test
    public void brokenReplyKeepsTheEarlierSettings() {
        new ConfigHandler().onSuccess(REPLY);
        // An HTML error page is not JSON. The test expects the success flag to drop while
        // latestVersionCode stays at 75, both in memory and in storage.
        new ConfigHandler().onSuccess("<html><body>502 Bad Gateway</body></html>");

        assertFalse(ConfigModel.getInstance("test").isConfigSuccessful());
        assertEquals(75, ConfigModel.getInstance("test").getLatestVersionCode());
        // nor was the stored reply replaced
        ConfigModel.getInstance("test").clearInstance("test");
        assertEquals(75, ConfigModel.getInstance("test").getLatestVersionCode());
    }
}
