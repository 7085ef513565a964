/*
 * Tests the FullScreenImage plugin. setUp writes three JPEGs named p01 to p03 into a photos
 * folder, the plugin is asked to show them, and FullScreenViewActivity is built from the captured
 * intent so its ViewPager, pages and ImageNavigator can be inspected.
 */
package uk.co.calrato.cordova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.teltevik.gap.basic.CordovaApp;
import org.teltevik.gap.basic.MainActivity;
import org.teltevik.gap.basic.R;

@RunWith(RobolectricTestRunner.class)
public class FullScreenImageTest {

    private MainActivity activity;
    private File folder;

    @Before
    public void setUp() throws Exception {
        activity = CordovaApp.start();
        folder = new File(activity.getFilesDir(), "photos");
        folder.mkdirs();
        for (int i = 1; i <= 3; i++) {
            // The widths are 40, 80 and 120 pixels, so a page's bitmap width shows which file it
            // loaded.
            ImageIO.write(new BufferedImage(40 * i, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "p0" + i + ".jpg"));
        }
    }

    private CordovaApp.Callback show(String action, String count) throws Exception {
        CordovaApp.Callback callback = new CordovaApp.Callback();
        // The arguments are the folder path, the file-name prefix "p" and the image count as a
        // string.
        CordovaApp.plugin(activity, "FullScreenImage").execute(action, new JSONArray(Arrays.asList(folder.getPath(), "p", count)), callback);
        return callback;
    }

    private ViewPager startedGallery() {
        // The plugin's start request is only recorded under Robolectric, so the activity is built
        // here from that intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FullScreenViewActivity.class, started).setup().get().findViewById(R.id.pager);
    }

    @Test
    public void showPagesThroughTheFolderImages() throws Exception {
        show("show", "3");
        ViewPager pager = startedGallery();
        assertEquals(3, pager.getAdapter().getCount());
        ImageView first = pager.getChildAt(0).findViewById(R.id.imgDisplay);
        // A width of 40 shows that page 0 holds p01.
        assertEquals(40, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

        pager.setCurrentItem(2);
        ImageNavigator navigator = ((View) pager.getParent()).findViewById(R.id.navi);
        // The navigator has no getter for its position, so the private field is read directly to
        // confirm the pager moved it to 2.
        Field position = ImageNavigator.class.getDeclaredField("position");
        position.setAccessible(true);
        assertEquals(2, position.getInt(navigator));
    }

    @Test
    public void zeroCountGivesAnEmptyGalleryAndOtherActionsFail() throws Exception {
        show("show", "0");
        // A count of "0" gives an adapter with no pages.
        assertEquals(0, startedGallery().getAdapter().getCount());

        CordovaApp.Callback callback = show("hide", "3");
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.last().getStatus());
        // Any action other than "show" fails with a message naming it.
        assertEquals("hide is not a supported action", callback.last().getStrMessage());
    }
}
