/*
 * Builds CastPreference fully under Robolectric and checks that the preference keyed app_version
 * is titled Version 1.0 once created.
 */
package com.ralrevel.androidapp.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastPreferenceTest {

    @Test
    public void showsTheVersionFromTheManifest() {
        CastPreference activity = Robolectric.buildActivity(CastPreference.class).setup().get();
        assertEquals("Version 1.0", activity.findPreference("app_version").getTitle());
    }
}
