/*
 * Starts the app: Cordova's activity sets up its web view, then loads the start page named by
 * launchUrl.
 */
package org.teltevik.gap.basic;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // launchUrl comes from <content src> in res/xml/config.xml
        loadUrl(launchUrl);
    }
}
