/*
 * Gives tests access to the app as the web page sees it. start() runs MainActivity through
 * Robolectric's full lifecycle. plugin() reads CordovaActivity's private appView and asks its
 * plugin manager for a service by name, and Callback records each PluginResult instead of sending
 * it to a web view.
 */
package org.teltevik.gap.basic;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

/** Starts the app as Android does and reaches its plugins as the web page's cordova.exec does. */
public final class CordovaApp {

    private CordovaApp() {
    }

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static CordovaPlugin plugin(CordovaActivity activity, String service) throws Exception {
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        // The service name is the one declared in config.xml; an unknown name comes back as null.
        return ((CordovaWebView) appView.get(activity)).getPluginManager().getPlugin(service);
    }

    /** The callback that the web page would get: keeps every result that the plugin sends. */
    public static class Callback extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();

        public Callback() {
            // No web view is passed, because sendPluginResult is overridden and never forwards a
            // result.
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        public PluginResult last() {
            // Throws IndexOutOfBoundsException if the plugin has sent nothing yet.
            return results.get(results.size() - 1);
        }
    }
}
