/*
 * A Cordova plugin that opens an encrypted PDF whose key and location come from JavaScript.
 * execute stores the arguments in fields, and openPdf then picks one of two paths. If the external
 * viewer package in PDFViewer_ is not installed, the key and path pieces go to the in-app PdfView1
 * activity, and its result comes back through onActivityResult. Otherwise openPdfViewer shows a
 * loading dialog and decrypts the file on a worker thread into one fixed cache file, then
 * preparePdfViewer hands that file to the viewer through a FileProvider URI. All steps share the
 * fields and the stored callback, so execute must set them before openPdf runs.
 */
package com.renvovia.plugins.pdfviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renvovia.plugins.encry.FileEncrypter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.networkinformation.NetworkManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.teltevik.gap.basic.PdfView1;
import org.teltevik.gap.basic.R;

public class PdfView extends CordovaPlugin {
    /**
     * Log tag for every Log call in this class.
     */
    private final String THIS_FILE = "PdfView";

    /**
     * Set by execute; PDFDecryptor uses its UTF-8 bytes as the raw AES key, and it is also passed
     * to PdfView1.
     */
    private String MY_ENC_KEY = "";
    /**
     * For "go_pdf" this is a prefix joined with APP_DATA_PATH, lang_snm and script_file_nm; for
     * "go_pdf_full" it is the whole path.
     */
    private String MY_STORAGE_PATH = "";
    private String APP_DATA_PATH = "";
    private String TITLE = "";
    private String pdfviewer;
    private String script_file_nm;
    private String lang_snm;

    // request code to come back PDFView apps
    public static final int REQUEST_BINDER_DATA = 100;

    // package name of apps to view PDF
    public static final String PDFViewer_ = "com.jiwoosoft.pdfviewer";
    // apps name to view PDF
    public static final String PDFVIEWAPP_ = "com.jiwoosoft.pdfviewer&hl=ko";

    /**
     * Built anew for each decryption in decryptAndView; doInBackground reads its cipher and key
     * spec.
     */
    private PDFDecryptor pdfCrypter = null;

    /**
     * Loading dialog shown by openPdfViewer; both decryptAndView and preparePdfViewer dismiss it
     * in finally blocks, and the isShowing check makes the second dismiss do nothing.
     */
    AlertDialog dialog ;
    /**
     * Cache path set in openPdf; it is the decryption target, the FileProvider source and the file
     * deletePdfFileCache removes.
     */
    private String tmpPDFFileNm;

    public PdfView() { }

    /**
     * Last callback context, kept so that preparePdfViewer and onActivityResult can still send
     * results after execute has returned.
     */
    private CallbackContext callback = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callback = callbackContext;
        if (action.equals("go_pdf")) { // view as folder structure
        	MY_ENC_KEY = args.getString(0);
            MY_STORAGE_PATH = args.getString(1);
            APP_DATA_PATH = args.getString(2);
            script_file_nm = args.getString(3);
            lang_snm = args.getString(4);
            TITLE = args.getString(5);
            pdfviewer = args.getString(6);

            openPdf(callbackContext, "A");
        }
        else if (action.equals("go_pdf_full")) {	// view as absolute path of pdf
            // "go_pdf_full" reads only the first two arguments, so TITLE and pdfviewer keep
            // whatever an earlier call left in them.
            MY_ENC_KEY = args.getString(0);
            MY_STORAGE_PATH = args.getString(1);
            APP_DATA_PATH = lang_snm = script_file_nm = ""; // PdfView1 joins these onto MY_STORAGE_PATH
            openPdf(callbackContext, "B");
        }
        return true;
    }

    private void openPdf(final CallbackContext callbackContext, final String genType) {
        // view folder-structured filepath with reserved filename
        tmpPDFFileNm = cordova.getActivity().getCacheDir().getAbsolutePath() + "/" + 1851426171 + ".pdf";
        File inputFile = null;

            if ("A".equals(genType)) {
                // The parts are joined with no separators, so callers must supply the slashes:
                // "/sdcard/" + "data/" + "ko/" + "a.pdf" gives "/sdcard/data/ko/a.pdf".
                inputFile = new File(MY_STORAGE_PATH + APP_DATA_PATH + lang_snm + script_file_nm);
            }
            else if ("B".equals(genType)) {
            	inputFile = new File(MY_STORAGE_PATH);
            }

            File file = new File(inputFile.getAbsolutePath());
            // A missing source file is reported with callbackContext.error(0) before any dialog or
            // activity starts.
            if (file.exists()) {
                // Without the external viewer, PdfView1 gets the key and path pieces as extras and
                // does the decryption itself; with the viewer, this plugin decrypts the file.
                if (!isAppInstalled(cordova.getActivity(), PdfView.PDFViewer_)) {
                    try {
                        Activity act = cordova.getActivity();
                        Intent it = new Intent(act, PdfView1.class);
                        // NO_HISTORY keeps PdfView1 off the back stack, and CLEAR_TOP with
                        // SINGLE_TOP reuses an instance that is already running.
                        it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        it.putExtra("MY_ENC_KEY", MY_ENC_KEY);
                        it.putExtra("MY_STORAGE_PATH", MY_STORAGE_PATH);

                        it.putExtra("APP_DATA_PATH", APP_DATA_PATH);
                        it.putExtra("script_file_nm", script_file_nm);
                        it.putExtra("lang_snm", lang_snm);

                        it.putExtra("pdf_file_title", TITLE);

                        // The result arrives in onActivityResult under REQUEST_BINDER_DATA.
                        cordova.startActivityForResult(this, it, PdfView.REQUEST_BINDER_DATA); // pdf viewer activity

                    } catch (ActivityNotFoundException e) {
                        PluginResult result = new PluginResult(PluginResult.Status.ERROR);
                        // Keeping the callback lets later results on the same context still reach
                        // JavaScript.
                        result.setKeepCallback(true);
                        if (callbackContext != null)
                            callbackContext.sendPluginResult(result);
                    }
                } else {
                    openPdfViewer(file, callbackContext);
                }
            } else
                callbackContext.error(0);
    }

    /**
     * The non-cancelable dialog is shown on the calling thread, and decryption runs on the Cordova
     * thread pool so the UI is not blocked; whatever decryptAndView returns is sent on
     * callbackContext.
     */
    private void openPdfViewer(final File file, final CallbackContext callbackContext) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(cordova.getActivity());
        LayoutInflater inflater = (LayoutInflater) cordova.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_loading_dialog, null);
        TextView textView = layout.findViewById(R.id.textView9);
        dlg.setView(layout);  // Add your layout with layout file
        textView.setText(" PDF Decry...");
        dlg.setCancelable(false);
        dialog = dlg.create();
        dialog.show();

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                callbackContext.sendPluginResult(decryptAndView(file));
            }
        });
    }

    /**
     * Returns NO_RESULT on success, because preparePdfViewer has already sent OK or ERROR with
     * keepCallback, and returns ERROR on any failure.
     */
    private PluginResult decryptAndView(File file) {
        if (file.exists()) {
            try {
                // Removes the previous decrypted copy before the new one is written.
                deletePdfFileCache();

                new FileEncrypter(MY_ENC_KEY);
                // PDFDecryptor throws on a null or empty key; the catch below turns that into
                // ERROR.
                pdfCrypter = new PDFDecryptor(MY_ENC_KEY);
                // doInBackground returns 1 only when the whole stream was decrypted and written.
                if(doInBackground( file.getAbsolutePath(), tmpPDFFileNm ) == 1 ) {
                    preparePdfViewer();
                    return new PluginResult(PluginResult.Status.NO_RESULT);
                }
                else {
                	return new PluginResult(PluginResult.Status.ERROR);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.v(THIS_FILE, e.getMessage());
                return new PluginResult(PluginResult.Status.ERROR);
            } finally {
                // This runs on every path, so the dialog also closes on error.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
        else {
            // Checked again here because the file may vanish between the check in openPdf and the
            // worker run.
            makeToast(cordova.getActivity().getResources().getString(R.string.err_file_not_found));
            return new PluginResult(PluginResult.Status.ERROR);
        }
    }

    /**
     * Streams src through the cipher into dst in 1024-byte reads and returns 1 on success or 0 on
     * any exception, which is only logged. A 5008-byte ciphertext is read as four 1024-byte chunks
     * plus one of 912 bytes. A failed run can leave a partial dst behind.
     */
    private int doInBackground(String src, String dst) {

        int code = 0;
        File inFile = new File( src );
        File outFile = new File( dst );
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(new FileInputStream(inFile));
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            int readed = 0;
            byte[] chunk = new byte[1024];

            // init resets the cipher state, so a reused PDFDecryptor starts clean; an AES key that
            // is not 16, 24 or 32 bytes long makes it throw, which leaves code at 0.
            pdfCrypter.rijndael.init(Cipher.DECRYPT_MODE, pdfCrypter.EncKey);
            while ((readed = in.read(chunk)) != -1) {
                // update can return fewer bytes than it was given, because a decrypting padded
                // cipher holds back the last block until doFinal.
                out.write(pdfCrypter.rijndael.update(chunk, 0, readed));
            }

            // write the plain.
            byte[] pl =  pdfCrypter.rijndael.doFinal();
            out.write(pl);
            out.flush();

            code = 1;
        } catch (IllegalBlockSizeException e) {
            Log.v(THIS_FILE, e.getMessage());
        } catch (BadPaddingException e) {
            Log.v(THIS_FILE, e.getMessage());
        } catch (IOException e) {
            Log.v(THIS_FILE, e.getMessage());
        } catch (Exception e) {
            Log.v(THIS_FILE, e.getMessage());
        }
        finally {
            // Each close sits in its own try, so a failure closing the output does not skip
            // closing the input.
            try {
                if (out != null) out.close();
            } catch (IOException e) {
            }
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
        return code;
    }

    private void preparePdfViewer() {
        try {
                File tmpPDFFile = new File(tmpPDFFileNm);
                // The URI is built before the existence check; a path outside the provider's
                // configured roots throws IllegalArgumentException, which the outer catch only
                // logs.
                Uri tmpPDFUri = FileProvider.getUriForFile( cordova.getActivity(), "org.teltevik.gap.basic", tmpPDFFile );
                if(!tmpPDFFile.exists()){
                    makeToast(cordova.getActivity().getResources().getString(R.string.err_file_not_found));
                    return ;
                }

                cordova.setActivityResultCallback(this);
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.setPackage(PDFViewer_);
                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                it.setDataAndType(tmpPDFUri, "application/pdf");
                // Check whether pdf viewer intent exist
                List<ResolveInfo> list = cordova.getActivity().getPackageManager().queryIntentActivities(it, 0);
                if (list == null || list.size() <= 0) {
                    // need to install new apps
                    NetworkManager networkManager = new NetworkManager();
                    String status = networkManager.execute(cordova.getActivity());
                    // "none" and "unknown" are treated as offline. In this branch no result is
                    // sent on callback, only the NO_RESULT from decryptAndView.
                    if (status.equals("none") || status.equals("unknown")) { // no internet
                        makeToast(cordova.getActivity().getResources().getString(R.string.not_found_network));
                    } else {
                        try {
                            // google play package_name or web location to download apps
                            cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PDFVIEWAPP_)));
                        } catch (ActivityNotFoundException e1) {
                            // Reached only when no app handles the market: scheme; the same
                            // package id is then opened as a web URL.
                            cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PDFVIEWAPP_)));
                        }
                    }
                } else {
                    try {
                        cordova.getActivity().startActivity(it);

                        // OK is sent as soon as the viewer starts, with keepCallback so the
                        // context stays open.
                        PluginResult result = new PluginResult(PluginResult.Status.OK);
                        result.setKeepCallback(true);
                        if (callback != null) {
                            callback.sendPluginResult(result);
                        }
                    } catch (ActivityNotFoundException e) {
                        PluginResult result = new PluginResult(PluginResult.Status.ERROR);
                        result.setKeepCallback(true);
                        if (callback != null) {
                            callback.sendPluginResult(result);
                        }
                    }
                }
        } catch (Exception e) {
            Log.v(THIS_FILE, e.getMessage());
        }
        finally {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.v(THIS_FILE, "activity result in plugin: requestCode(" + requestCode + "), resultCode(" + resultCode
                + ")");

        if (requestCode == REQUEST_BINDER_DATA) {
            if (resultCode == Activity.RESULT_CANCELED) {
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                result.setKeepCallback(true);
                if (callback != null) {
                    callback.sendPluginResult(result);
                }
                else {
                    Log.e(THIS_FILE, "CallbackContext is null in  onActivityResult");
                }

            } else {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR);
                result.setKeepCallback(true);
                if (callback != null) {
                    callback.sendPluginResult(result);
                }
                else {
                    Log.e("PdeView", "CallbackContext is null in onActivityResult");
                }
            }
        }
    }

    private void deletePdfFileCache() {
        // Deletes the file first through the content resolver using its provider URI, then
        // directly; the direct delete simply returns false if the first one already removed it.
        File pdfFile = new File(tmpPDFFileNm);
        if(pdfFile.exists()) {
            Uri uri = FileProvider.getUriForFile( cordova.getActivity(), "org.teltevik.gap.basic", pdfFile);
            cordova.getActivity().getContentResolver().delete(uri,null, null);
            pdfFile.delete();
        }
    }

    private void makeToast(String message) {
        // Posted to the UI thread because decryptAndView calls this from a worker thread.
        cordova.getActivity().runOnUiThread(() -> {
            Toast toast = Toast.makeText(cordova.getActivity(), message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean exist = false;
        try {
            // NameNotFoundException means the package is not installed; any other outcome counts
            // as installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            exist = true;
        } catch (PackageManager.NameNotFoundException e) {
            exist = false;
        }
        return exist;
    }

    /**
     * Holds a cipher instance and a key spec built from the UTF-8 bytes of the key string, so
     * "0123456789abcdef" gives a 16-byte AES-128 key. The constructor does not check key length; a
     * bad length fails later in init inside doInBackground.
     */
    private static class PDFDecryptor {
        private final String algorithm = "AES";
        private final String transformation = "AES/ECB/PKCS5Padding";
        public Cipher rijndael ;
        public SecretKeySpec EncKey;

        public PDFDecryptor(String key) throws Exception {

            // The key is rejected only when it is null or empty; a non-empty key of any other
            // length passes.
            if(key == null || key.equals("")){
                throw new Exception("The key can not be null or an empty string.");
            }

            this.rijndael = Cipher.getInstance(this.transformation);
            this.EncKey = new SecretKeySpec(key.getBytes("UTF8"), this.algorithm);
        }

    }
}
