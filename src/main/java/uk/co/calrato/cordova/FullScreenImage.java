/*
 * Cordova plugin whose only action, "show", starts FullScreenViewActivity. Its three string
 * arguments become intent extras, and the plugin reports success at once; any other action gets an
 * error.
 */
package uk.co.calrato.cordova;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/** Opens the gallery: action "show" with [folder, file name, count]. */
public class FullScreenImage extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The error message goes to the web page's callback, and returning false tells Cordova the
        // action was not handled.
        if (!action.equals("show")) {
            callbackContext.error(action + " is not a supported action");
            return false;
        }
        Intent intent = new Intent(cordova.getActivity(), FullScreenViewActivity.class);
        intent.putExtra("fileUrls", args.getString(0));
        intent.putExtra("s_file", args.getString(1));
        intent.putExtra("file_length", args.getString(2));
        cordova.getActivity().startActivity(intent);
        // Success is sent as soon as the start request is made, not when the gallery closes.
        callbackContext.success();
        return true;
    }
}
