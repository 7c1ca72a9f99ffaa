/*
 * Robolectric smoke test. Building SplashActivity through setup must succeed with the manifest and
 * resources, its application must be the one App stored, and it must have a theme.
 */
package com.obdeto.esports;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.obdeto.esports.activitys.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    @Test
    public void launchesThroughManifestAndResources() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertSame(activity.getApplication(), App.getInstance());
        assertNotNull(activity.getTheme());
    }
}
