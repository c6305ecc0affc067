/*
 * Robolectric test that a TestActivity, once fully set up, finishes itself when its header image
 * view is tapped.
 */
package com.calrolin.advertsales.main;

import static org.junit.Assert.assertTrue;

import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J21: TestActivity's header closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void theHeaderClosesIt() {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the tap.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        AppHarness.tap(activity.findViewById(R.id.iv_header));

        assertTrue(activity.isFinishing());
    }
}
