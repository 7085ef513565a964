/*
 * Shows a swipeable full-screen gallery of numbered JPEG files described by intent extras, with an
 * ImageNavigator indicator kept in step with the pager. onCreate reads the directory, base name
 * and count extras and builds the path list with createResourceList. It sizes the navigator to the
 * same count and hands the paths to FullScreenImageAdapter. Each page selection then moves the
 * navigator's position and redraws it.
 */
package uk.co.calrato.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;

import org.teltevik.gap.basic.R;

public class FullScreenViewActivity extends Activity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_fullscreen_view);
        Intent intent = getIntent();
        String dir = intent.getStringExtra("fileUrls");
        String fileName = intent.getStringExtra("s_file");
        String fl = intent.getStringExtra("file_length");
        ViewPager viewPager = findViewById(R.id.pager);
        final ImageNavigator imgNavi = findViewById(R.id.navi);
        
        ArrayList<String> source = createResourceList(dir, fileName, fl);
        // The navigator size and the adapter's path count both come from fl, so the indicator and
        // the pages stay matched. A missing or non-numeric fl makes parseInt throw.
        imgNavi.setSize(Integer.parseInt(fl));
        FullScreenImageAdapter fullScreenImageAdapter = new FullScreenImageAdapter(FullScreenViewActivity.this, source);
        viewPager.setAdapter(fullScreenImageAdapter);
        
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int i_position) {

                imgNavi.setPosition(i_position);
                // The navigator must be invalidated so it redraws at the new position.
                imgNavi.invalidate();
            }
            
            @Override
            public void onPageScrollStateChanged(int i_state) {
                
            }
            
            @Override
            public void onPageScrolled(int i_position, float i_positionOffset, int i_positionOffsetPixels) {
                
            }
        });
    }
    
    // Builds paths of the form <dir>/<file_name>0<index>.jpg for index 1..length
    public ArrayList<String> createResourceList(String file_p,String file_name, String l){

        File file = new File(file_p);
        int length = Integer.parseInt(l);
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 1; i <= length; i++){
            // With dir "/x", name "img" and length 2, this gives /x/img01.jpg and /x/img02.jpg.
            // Index 10 gives img010.jpg, since only a literal 0 is prepended. A length of zero
            // returns an empty list.
            list.add(file.getAbsolutePath() +"/"+file_name+"0"+ i+".jpg");
        }
        return list;
        
    }
}
