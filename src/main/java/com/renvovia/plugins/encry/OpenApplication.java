/*
 * Launches another installed app whose package name arrives as the Cordova action string. It
 * reports success, or an error when the package manager has no launch intent for that package.
 */
package com.renvovia.plugins.encry;

import android.content.Context;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class OpenApplication extends CordovaPlugin {
    @Override // org.apache.cordova.CordovaPlugin
    public boolean execute(String packagename, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Starting the activity from the application context works because
        // getLaunchIntentForPackage sets FLAG_ACTIVITY_NEW_TASK on the intent.
        Context context = this.cordova.getActivity().getApplicationContext();
        Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(packagename);
        if (mIntent != null) {
            mIntent.addCategory("android.intent.category.LAUNCHER");
            context.startActivity(mIntent);
            callbackContext.success();
            return true;
        }
        callbackContext.error(packagename + " is not application");
        return false;
    }
}
