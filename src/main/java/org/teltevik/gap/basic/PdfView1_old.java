/*
 * Decrypts an AES-encrypted PDF, whose path comes from the launching Intent, into a fixed file in
 * the app's cache directory and then passes that file to a display step. onCreate reads the key
 * and path parts from the Intent and sets the cache path. openSimplePdfViewer shows a blocking
 * dialog and posts the work to a background HandlerThread. There, doInBackground streams the file
 * through the PDFDecryptor cipher, and preparePdfViewer runs only when it returns 1. The activity
 * shares tmpPDFFileNm, pdfCrypter and dialog across these steps, and onDestroy stops the thread
 * and deletes the decrypted file.
 */
package org.teltevik.gap.basic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.cordova.CordovaActivity;

public class PdfView1_old extends CordovaActivity {

    public ImageButton btn_back1;                       // 이전버튼
    public TextView titleView;                          // 네비게이션바 제목 텍스트
    public TextView textView_page;                      // 페이지 텍스트

    private int pageNumber;
    /**
     * Loading dialog shown during decryption; each place that dismisses it checks for null and
     * isShowing first.
     */
    AlertDialog dialog;

    /**
     * Created lazily and then reused, so posted tasks run one at a time, in order, on one looper.
     */
    public HandlerThread workHandlerThread;
    private Handler workHandler;

    /**
     * Must be assigned in onCreate before openSimplePdfViewer or deletePdfFileCache read it.
     */
    private String tmpPDFFileNm;
    /**
     * Rebuilt on every run; doInBackground reads its cipher and key directly, so it must be
     * assigned first.
     */
    private PDFDecryptor pdfCrypter = null;
    private String MY_ENC_KEY = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_view1);

        Intent oIntent = getIntent();
        // If the extra is missing this is null, so the PDFDecryptor constructor throws, the
        // worker's catch absorbs it and nothing is decrypted.
        MY_ENC_KEY = oIntent.getStringExtra("MY_ENC_KEY");


        String script_file_nm = oIntent.getStringExtra("script_file_nm");
        String lang_snm = oIntent.getStringExtra("lang_snm");
        String pdf_file_title = oIntent.getStringExtra("pdf_file_title");
        String MY_STORAGE_PATH = oIntent.getStringExtra("MY_STORAGE_PATH");
        String APP_DATA_PATH = oIntent.getStringExtra("APP_DATA_PATH");


        pageNumber = 0;

        // title
        btn_back1 = findViewById(R.id.btn_back);
        btn_back1.setOnClickListener(v -> finish());

        titleView = findViewById(R.id.TextView_Title);
        titleView.setText(pdf_file_title);

        // The name is fixed, so every run writes over the same cache file.
        tmpPDFFileNm = this.getCacheDir().getAbsolutePath() +"/1851426170.pdf";

        // The parts are joined with no separator, so each must carry its own slashes: "/a/" + "b/"
        // + "en/" + "x.pdf" gives "/a/b/en/x.pdf", and a missing extra joins in as the text
        // "null".
        File file = new File(MY_STORAGE_PATH+APP_DATA_PATH+lang_snm+script_file_nm );
        File infile = new File(file.getAbsolutePath());
        if (infile.exists()) {
            openSimplePdfViewer(infile);
        }else {
            makeToast( getResources().getString(R.string.err_file_not_found));

        }


    }



    private void openSimplePdfViewer(final File file) {

        AlertDialog.Builder alert = new AlertDialog.Builder(PdfView1_old.this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.layout_loading_dialog, null);
        TextView m_textView = dialogView.findViewById(R.id.textView9);
        alert.setView(dialogView);
        m_textView.setText("PDF File Decrying...");
        // The dialog cannot be cancelled, so the user waits until the worker posts its dismissal.
        alert.setCancelable(false);
        dialog = alert.create();
        dialog.show();

        if (workHandlerThread == null || workHandler == null) {
            workHandlerThread = new HandlerThread("workHandler");
            workHandlerThread.start();
            workHandler = new Handler(workHandlerThread.getLooper());
        }

        // Runs on the worker: delete the old output, build the decryptor, decrypt, and prepare the
        // viewer only if the result is 1.
        workHandler.post(() -> {
            if (file.exists()) {
                try {
                    deletePdfFileCache();
                    pdfCrypter = new PDFDecryptor(MY_ENC_KEY);
                    if (doInBackground(file.getAbsolutePath(), tmpPDFFileNm) == 1) {
                        preparePdfViewer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                makeToast( getResources().getString(R.string.err_file_not_found));
            }
            // This is outside the try, so it is posted to the UI thread whether decryption
            // succeeded, failed or threw.
            runOnUiThread(() -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
        });
    }

    /**
     * Called on the worker thread after a successful decryption; it checks again that the output
     * exists before handing it to displayFromFile.
     */
    public void preparePdfViewer() {
        try {
            File m_file = new File(tmpPDFFileNm);
            if (m_file.exists()){
                displayFromFile(m_file);
            }else {
                makeToast( getResources().getString(R.string.err_file_not_found));
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void deletePdfFileCache(){
        File m_file = new File(tmpPDFFileNm);
        if (m_file.exists()){
            // The file is removed through the FileProvider URI for this authority and then
            // directly, and only when it already exists.
            Uri m_uri = FileProvider.getUriForFile(this, "org.teltevik.gap.basic", m_file);
            getContentResolver().delete(m_uri, null, null);
            m_file.delete();
        }
    }

    // Toast Message function
    public void makeToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // Decrypts params[0] into params[1]; returns 1 on success, 0 on failure
    private int doInBackground(String... params) {
        File file = new File(params[0]);
        File tmpPdfFileOut = new File(params[1]);
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(new FileInputStream(file));
            out = new BufferedOutputStream(new FileOutputStream(tmpPdfFileOut));
            int i = 0;
            byte[] buffer = new byte[1024];
            // The cipher is initialised for decryption on every call, so a reused PDFDecryptor
            // starts from a clean state.
            pdfCrypter.rijndael.init(Cipher.DECRYPT_MODE, pdfCrypter.EncKey);

            while ((i = in.read(buffer)) != -1) {
                // update returns only the plaintext completed so far, and doFinal then emits the
                // rest and strips the padding. Input that is not a multiple of 16 bytes throws
                // IllegalBlockSizeException, and a wrong key usually shows up as
                // BadPaddingException; both return 0.
                out.write(pdfCrypter.rijndael.update(buffer, 0, i));
            }
            out.write(pdfCrypter.rijndael.doFinal());
            out.flush();
            return 1;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return 0;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // Each stream is closed in its own try, so a failure closing out still lets in be
            // closed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

     private void displayFromFile(File file) {

    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
        if (workHandlerThread != null) {
            workHandlerThread.quitSafely();
        }
        deletePdfFileCache();
    }

    /**
     * Holds the cipher and key that doInBackground uses directly through these public fields.
     */
    public static class PDFDecryptor {
        public Cipher rijndael;
        public SecretKeySpec EncKey;

        public PDFDecryptor(String key) throws Exception {
            if (key == null || key.equals("")) {
                throw new Exception("The key can not be null or an empty string.");
            }
            this.rijndael = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key is the UTF-8 bytes of the string, and AES accepts only 16, 24 or 32 bytes.
            // For example, a 16-character ASCII key gives AES-128, while any other length makes
            // init in doInBackground throw, and that call returns 0.
            this.EncKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        }
    }

}
