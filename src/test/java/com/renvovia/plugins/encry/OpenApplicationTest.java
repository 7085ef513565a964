/*
 * Checks that OpenApplication, given a package name as its action, starts that package's launcher
 * activity and reports OK. It also checks that a package not installed gets an error message
 * naming it.
 */
package com.renvovia.plugins.encry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.teltevik.gap.basic.CordovaApp;
import org.teltevik.gap.basic.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class OpenApplicationTest {

    @Test
    public void launchesAnInstalledAppAndRefusesAMissingOne() throws Exception {
        MainActivity activity = CordovaApp.start();
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName launcher = new ComponentName("com.example.other", "com.example.other.Start");
        // Robolectric's package manager knows only what is registered here. The activity needs a
        // MAIN/LAUNCHER filter before it can be found as the package's launch target.
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        CordovaApp.Callback callback = new CordovaApp.Callback();
        // The package name travels as the action string, and the arguments are empty.
        assertTrue(CordovaApp.plugin(activity, "OpenApplication").execute("com.example.other", new JSONArray(), callback));
        // The start request is read from the application's queue of started activities.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(launcher, started.getComponent());
        assertEquals(PluginResult.Status.OK.ordinal(), callback.last().getStatus());

        // The same callback is reused, so last() is the result of this second call.
        CordovaApp.plugin(activity, "OpenApplication").execute("com.example.missing", new JSONArray(), callback);
        assertEquals("com.example.missing is not application", callback.last().getStrMessage());
    }
}
