/*
 * Feeds a ViewPager with one page per path. Each page is inflated from layout_fullscreen_image,
 * its ImageView is filled with the bitmap decoded from the file at that position, and the page is
 * added to the container; destroyItem takes it out again.
 */
package uk.co.calrato.cordova;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import org.teltevik.gap.basic.R;

/** One page per image path: layout_fullscreen_image showing the decoded file. */
public class FullScreenImageAdapter extends PagerAdapter {

    private final Activity activity;
    /**
     * Page count and order follow this list. It is kept as given, so the owner's later changes
     * show once the pager is notified.
     */
    private final List<String> imagePaths;

    public FullScreenImageAdapter(Activity activity, List<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = activity.getLayoutInflater().inflate(R.layout.layout_fullscreen_image, container, false);
        ImageView imgDisplay = page.findViewById(R.id.imgDisplay);
        // The whole file is decoded at full size on the calling thread; an unreadable file decodes
        // to null and leaves the image empty.
        imgDisplay.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position)));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
