/*
 * Holds shared constants: a relative storage path and the image extensions jpg, jpeg and png.
 */
package uk.co.calrato.cordova;

import java.util.Arrays;
import java.util.List;

public class AppConstant {
    public static final  String PHOTO_ALBUM = "data/org.teltevik.ginder/video";
    public static final List<String > FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
}
