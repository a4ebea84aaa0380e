/*
 * Checks the deep-link flow of CommonUtils. createDeepLink and parseDeepLink must round-trip a
 * model, and isDeepLinkValid must start the screen the link names or fall back to the home feed.
 * The started screen is read from the activity shadow after the main looper is idled.
 */
package com.braralor.marketyard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.braralor.marketyard.activity.ForecastWeatherActivity;
import com.braralor.marketyard.activity.MixFeedActivity;
import com.braralor.marketyard.model.ActivityLauncherModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Deep links: what CommonUtils reads from a link and which screen ActivityLauncherUtils opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeepLinkTest {

    private Activity activity;

    @Before
    public void setUp() {
        // A plain Activity serves as the context that starts screens. The looper is idled so no
        // start-up work is left queued to be mistaken for a started activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postDetailLinkKeepsItsIdsThroughCreateAndParse() {
        ActivityLauncherModel model = new ActivityLauncherModel();
        model.setScreenType("PD");
        model.setPostId("123");
        model.setPostType("2");
        model.setProductId("110100");
        model.setProductName("Mango");

        // Builds a link from the model and parses it back with false as the third argument. The
        // parsed model must keep the same ids.
        ActivityLauncherModel back = CommonUtils.parseDeepLink(activity, CommonUtils.createDeepLink(model), false);
        assertEquals("PD", back.getScreenType());
        assertEquals("123", back.getPostId());
        // The post type "2" comes back through getReadStatus as the number 2.
        assertEquals(2, back.getReadStatus());
        assertEquals("110100", back.getProductId());
        assertEquals("Mango", back.getProductName());
        assertNull("parsing alone opens nothing", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linkWithoutScreenTypeLeadsHome() {
        // A model with no screen type still yields a link, and parsing it gives screen type
        // "home".
        String link = CommonUtils.createDeepLink(new ActivityLauncherModel());
        assertEquals("home", CommonUtils.parseDeepLink(activity, link, false).getScreenType());

        CommonUtils.isDeepLinkValid(activity, link);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MixFeedActivity.class.getName(), opened.getComponent().getClassName());
        // The default passed here is true, so this check fails unless the extra is present and set
        // to false.
        assertEquals(false, opened.getBooleanExtra("reloadActivity", true));
    }

    @Test
    public void handledLinkOpensTheScreenItNames() {
        // st names the screen. type becomes the int extra "ttype", id becomes "tid", and pid is
        // passed on unchanged as "pid".
        CommonUtils.isDeepLinkValid(activity, "https://farmapp.example/open?st=mixFeed&type=2&id=55&pid=110100");
        shadowOf(Looper.getMainLooper()).idle();
        Intent feed = shadowOf(activity).getNextStartedActivity();
        assertEquals(MixFeedActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals(2, feed.getIntExtra("ttype", -1));
        assertEquals("55", feed.getStringExtra("tid"));
        assertEquals("110100", feed.getStringExtra("pid"));

        CommonUtils.isDeepLinkValid(activity, "https://farmapp.example/open?st=weather");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ForecastWeatherActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linksToOtherHostsOrWithoutScreenAreRefused() {
        assertNull(CommonUtils.parseDeepLink(activity, "https://example.org/open?st=PD&id=1", true));
        assertNull(CommonUtils.parseDeepLink(activity, "https://farmapp.example/open?id=1", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
