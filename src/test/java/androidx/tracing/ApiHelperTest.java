/*
 * Calls each ApiHelper static wrapper once on real framework or Material objects under
 * Robolectric. Each check confirms that the value reaches, or comes back from, the framework API
 * the wrapper calls.
 */
package androidx.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.media.session.MediaSessionManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {

    /** Robolectric keeps no outline shadow colours, so this view records what it is given. */
    private static class RecordingBottomAppBar extends BottomAppBar {
        /**
         * These fields hold the last colour passed to each setter, so the assertions can read them
         * back.
         */
        int ambientShadowColor;
        int spotShadowColor;

        RecordingBottomAppBar(Context context) {
            super(context);
        }

        @Override
        public void setOutlineAmbientShadowColor(int color) {
            ambientShadowColor = color;
            // The super call is kept so the view still gets the colour as it normally would.
            super.setOutlineAmbientShadowColor(color);
        }

        @Override
        public void setOutlineSpotShadowColor(int color) {
            spotShadowColor = color;
            super.setOutlineSpotShadowColor(color);
        }
    }

    @Test
    public void eachHelperReachesItsFrameworkApi() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Material views require a MaterialComponents theme, so AppBarLayout and BottomAppBar are
        // built on this themed context rather than on the bare activity.
        Context material = new ContextThemeWrapper(activity, com.google.android.material.R.style.Theme_MaterialComponents_Light);

        AppBarLayout appBar = new AppBarLayout(material);
        ColorDrawable foreground = new ColorDrawable(Color.RED);
        appBar.setForeground(foreground);
        // assertSame proves the wrapper hands back the very drawable that was set, not an equal
        // copy.
        assertSame(foreground, ApiHelper.getForeground(appBar));
        ApiHelper.setKeyboardNavigationCluster(appBar, true);
        assertTrue(appBar.isKeyboardNavigationCluster());

        RecordingBottomAppBar bottomAppBar = new RecordingBottomAppBar(material);
        // Blue and green differ so that a wrapper calling the wrong setter would fail one of the
        // two asserts.
        ApiHelper.setOutlineAmbientShadowColor(bottomAppBar, Color.BLUE);
        ApiHelper.setOutlineSpotShadowColor(bottomAppBar, Color.GREEN);
        assertEquals(Color.BLUE, bottomAppBar.ambientShadowColor);
        assertEquals(Color.GREEN, bottomAppBar.spotShadowColor);

        DrawerLayout drawer = new DrawerLayout(activity);
        // A view has root window insets only while attached to a window, so the drawer is made the
        // content view first.
        activity.setContentView(drawer);
        assertNotNull(ApiHelper.getRootWindowInsets(drawer));
        // The wrapper must give the same insets as the direct framework call.
        assertEquals(drawer.getRootWindowInsets(), ApiHelper.getRootWindowInsets(drawer));

        EditorInfo editorInfo = new EditorInfo();
        String[] types = {"image/png"};
        ApiHelper.setContentMimeTypes(editorInfo, types);
        // The array is expected to be stored by reference into contentMimeTypes.
        assertSame(types, editorInfo.contentMimeTypes);

        Map<Region, View> targets = new HashMap<>();
        Region region = new Region(0, 0, 10, 10);
        targets.put(region, drawer);
        // One region mapped to one view must come back as exactly one region, equal to the one
        // given.
        AccessibilityNodeInfo.TouchDelegateInfo touchDelegate = ApiHelper.newTouchDelegateInfo(targets);
        assertEquals(1, touchDelegate.getRegionCount());
        assertEquals(region, touchDelegate.getRegionAt(0));

        // Pid 12 and uid 34 are distinct, so swapped arguments in the wrapper would fail.
        MediaSessionManager.RemoteUserInfo user = ApiHelper.newRemoteUserInfo("com.example.other", 12, 34);
        assertEquals("com.example.other", user.getPackageName());
        assertEquals(12, user.getPid());
        assertEquals(34, user.getUid());

        // A newly created ResourcesLoader has no providers, so the list must be empty.
        assertTrue(ApiHelper.newResourcesLoader().getProviders().isEmpty());
        assertNotNull(ApiHelper.newDecoratedMediaCustomViewStyle());
        // nothing() is only required not to throw.
        ApiHelper.nothing();
    }
}
