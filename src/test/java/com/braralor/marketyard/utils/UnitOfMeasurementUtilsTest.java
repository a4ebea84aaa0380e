/*
 * For every unit category from 11 to 30, checks that the names a post's unit spinner shows line
 * up, position by position, with the unit ids that a post stores. Each id is turned back into its
 * label and compared with the name at the same index, so a reordering in either list fails with
 * the category and position named.
 */
package com.braralor.marketyard.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The unit spinner of a post shows getUnitNames and the post stores getUnitIndexes at the picked
 * position, so both must name the same unit at every position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnitOfMeasurementUtilsTest {

    @Test
    public void shownUnitMatchesStoredUnitIdForEveryCategory() {
        Context context = RuntimeEnvironment.getApplication();
        // The range 11 to 30 is inclusive. Category 31 is tested below as lying outside the known
        // categories.
        for (int category = 11; category <= 30; category++) {
            String[] names = UnitOfMeasurementUtils.getUnitNames(context, category);
            int[] ids = UnitOfMeasurementUtils.getUnitIndexes(category);
            // The two lists must be the same length, or a picked position could have a name but no
            // id, or an id but no name.
            assertEquals("category " + category, ids.length, names.length);
            for (int i = 0; i < ids.length; i++) {
                // For each position, the label of the stored id must equal the name shown there.
                assertEquals("category " + category + " position " + i,
                        UnitOfMeasurementUtils.getUnitLabel(context, ids[i]), names[i]);
            }
        }
        // outside the known categories there is nothing to pick
        assertEquals(0, UnitOfMeasurementUtils.getUnitNames(context, 31).length);
        // An id with no unit gives the label "-" rather than null or an exception.
        assertEquals("-", UnitOfMeasurementUtils.getUnitLabel(context, 99));
    }
}
