/*
 * Starts the app and checks that each service name in config.xml resolves, through the plugin
 * manager, to the expected plugin class. A missing or misspelled entry gives null, and instanceof
 * then fails.
 */
package org.teltevik.gap.basic;

import static org.junit.Assert.assertTrue;

import com.renvovia.plugins.encry.AESEncrypt;
import com.renvovia.plugins.encry.OpenApplication;
import com.renvovia.plugins.encry.StringEncrypter;
import com.renvovia.plugins.pdfviewer.PdfView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.calrato.cordova.FullScreenImage;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersEveryPluginOfConfigXml() throws Exception {
        MainActivity activity = CordovaApp.start();
        assertTrue(CordovaApp.plugin(activity, "StringEncrypter") instanceof StringEncrypter);
        assertTrue(CordovaApp.plugin(activity, "AESEncrypt") instanceof AESEncrypt);
        assertTrue(CordovaApp.plugin(activity, "OpenApplication") instanceof OpenApplication);
        assertTrue(CordovaApp.plugin(activity, "PdfView") instanceof PdfView);
        assertTrue(CordovaApp.plugin(activity, "FullScreenImage") instanceof FullScreenImage);
    }
}
