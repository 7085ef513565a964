/*
 * Tests the PdfView plugin and its PdfView1 screen under Robolectric. Encrypted PDFs are written
 * with FileEncrypter and either opened in PdfView1, when no viewer app is installed, or handed to
 * the installed viewer package through a FileProvider URI. The tests check the decrypted bytes,
 * page rendering and paging, deletion of the decrypted copy, error toasts and results, and the
 * loading dialog. The main looper is paused, so helpers advance time frame by frame while
 * background threads work.
 */
package com.renvovia.plugins.pdfviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.rajat.pdfviewer.PdfRendererView;
import com.renvovia.plugins.encry.FileEncrypter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.teltevik.gap.basic.CordovaApp;
import org.teltevik.gap.basic.MainActivity;
import org.teltevik.gap.basic.PdfView1;
import org.teltevik.gap.basic.R;

@RunWith(RobolectricTestRunner.class)
public class PdfViewTest {

    /**
     * A 16-character key shared by every encrypted test file.
     */
    private static final String KEY = "0123456789abcdef";

    private MainActivity activity;
    private CordovaPlugin plugin;
    /**
     * Bytes of the three-page resource; each decrypted copy is compared with them byte for byte.
     */
    private byte[] pdf;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it parsed in a static map; a new process starts with it empty.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Frames come as time passes, as on a device: PdfView1 asks for a new layout on every pre-draw.
        ShadowChoreographer.setPaused(true);
        activity = CordovaApp.start();
        plugin = CordovaApp.plugin(activity, "PdfView");
        // The PDF is read from the test classpath; if the resource is missing, the stream is null
        // and setUp fails.
        pdf = getClass().getClassLoader().getResourceAsStream("three-pages.pdf").readAllBytes();
    }

    private String encryptPdfTo(String path) throws Exception {
        // The plain copy goes to the cache dir, and the target's parent folders are created
        // because encrypt writes straight to the given path.
        File plain = new File(activity.getCacheDir(), "plain.pdf");
        Files.write(plain.toPath(), pdf);
        new File(path).getParentFile().mkdirs();
        new FileEncrypter(KEY).encrypt(plain.getPath(), path);
        return path;
    }

    /** Makes PdfView1 from the intent, as Android would, and lets its decryption thread finish. */
    private static ActivityController<PdfView1> open(Intent intent) {
        ActivityController<PdfView1> controller = Robolectric.buildActivity(PdfView1.class, intent).setup();
        // The decryption thread exists only when PdfView1 started one; idling its looper runs the
        // queued decryption to the end before the test looks.
        if (controller.get().workHandlerThread != null) {
            shadowOf(controller.get().workHandlerThread.getLooper()).idle();
        }
        return controller;
    }

    private void installViewer(boolean opensPdf) throws Exception {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // The viewer is registered under PdfView.PDFViewer_ as its package name.
        ComponentName viewer = new ComponentName(PdfView.PDFViewer_, PdfView.PDFViewer_ + ".ViewerActivity");
        packages.addActivityIfNotPresent(viewer);
        // Without this filter the package is installed but cannot open application/pdf, which the
        // network test relies on.
        if (opensPdf) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addDataType("application/pdf");
            packages.addIntentFilterForActivity(viewer, filter);
        }
    }

    private CordovaApp.Callback goPdfFull(String key, String path) throws Exception {
        CordovaApp.Callback callback = new CordovaApp.Callback();
        // go_pdf_full takes [key, path], with the path used as given.
        plugin.execute("go_pdf_full", new JSONArray(Arrays.asList(key, path)), callback);
        return callback;
    }

    /**
     * Waits for the plugin's last result (it decrypts on Cordova's thread pool), then lets a frame pass: what the
     * pool posts to the main thread waits behind the loading dialog's first layout.
     */
    private static void await(CordovaApp.Callback callback) throws InterruptedException {
        // Results with keepCallback set are interim; waiting stops at the first final one.
        runUntil(() -> callback.results.stream().anyMatch(result -> !result.getKeepCallback()));
        // One 16 ms frame is enough for work posted to the main thread to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Runs the main thread frame by frame, with time for Pdf-Viewer's background threads, until done holds. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // This gives up after 300 frames without failing, so callers assert on the state
        // afterwards.
        for (int frame = 0; frame < 300 && !done.getAsBoolean(); frame++) {
            // The real sleep gives background threads wall-clock time, since they do not follow
            // the paused looper's clock.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void goPdfWithoutViewerShowsThePdfInPdfView1() throws Exception {
        String storage = activity.getFilesDir() + "/";
        // The file is placed at storage + app folder + language folder + file name, the path the
        // go_pdf arguments below point to.
        encryptPdfTo(storage + "app/ko/script.pdf");
        CordovaApp.Callback callback = new CordovaApp.Callback();
        plugin.execute("go_pdf", new JSONArray(Arrays.asList(KEY, storage, "app/", "script.pdf", "ko/", "Script", "")), callback);

        // PdfView1 is started for a result, so the plugin can answer once it returns.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PdfView.REQUEST_BINDER_DATA, started.requestCode);
        assertEquals(PdfView1.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<PdfView1> controller = open(started.intent);
        PdfView1 screen = controller.get();
        PdfRendererView pdfView = screen.findViewById(R.id.pdfView);
        // PdfRendererView first adds its own child and then the RecyclerView fills with pages, so
        // each step is awaited in turn.
        runUntil(() -> pdfView.getChildCount() > 0);
        RecyclerView pages = pdfView.getRecyclerView();
        runUntil(() -> pages.getChildCount() > 0);

        // The decrypted copy is expected under this exact name in PdfView1's cache dir.
        File decrypted = new File(screen.getCacheDir(), "1851426170.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(decrypted.toPath()));
        assertEquals("Script", screen.titleView.getText().toString());
        assertEquals(3, pages.getAdapter().getItemCount());
        pages.smoothScrollToPosition(1);
        // Page text is one-based over the total, so index 1 of 3 shows "2 / 3".
        runUntil(() -> "2 / 3".contentEquals(screen.textView_page.getText()));
        assertEquals("2 / 3", screen.textView_page.getText().toString());

        View page = pages.getChildAt(0);
        // Each tap on a page toggles the title bar, first hiding it and then showing it again.
        page.performClick();
        assertEquals(View.INVISIBLE, screen.titleView.getVisibility());
        page.performClick();
        assertEquals(View.VISIBLE, screen.titleView.getVisibility());

        screen.btn_back1.performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the screen must delete its decrypted copy.
        assertFalse(decrypted.exists());

        // Handing the cancelled result back to MainActivity is what completes the plugin call with
        // OK.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(PluginResult.Status.OK.ordinal(), callback.last().getStatus());
    }

    @Test
    public void goPdfFullWithoutViewerOpensTheGivenPath() throws Exception {
        goPdfFull(KEY, encryptPdfTo(activity.getFilesDir() + "/elsewhere/full.pdf"));
        PdfView1 screen = open(shadowOf(activity).getNextStartedActivityForResult().intent).get();
        // The path is used as given, and the decrypted copy gets the same cache name as in go_pdf.
        assertArrayEquals(pdf, Files.readAllBytes(new File(screen.getCacheDir(), "1851426170.pdf").toPath()));
    }

    @Test
    public void missingFileOrWrongKeyShowsNoPdf() throws Exception {
        CordovaApp.Callback callback = goPdfFull(KEY, activity.getFilesDir() + "/missing.pdf");
        // A missing file is rejected during execute, before anything is started, with the message
        // "0".
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.last().getStatus());
        assertEquals("0", callback.last().getMessage());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Opening PdfView1 directly with extras that name a missing file must toast
        // err_file_not_found.
        Intent missing = new Intent(activity, PdfView1.class).putExtra("MY_ENC_KEY", KEY)
                .putExtra("MY_STORAGE_PATH", activity.getFilesDir() + "/missing.pdf")
                .putExtra("APP_DATA_PATH", "").putExtra("lang_snm", "").putExtra("script_file_nm", "");
        open(missing);
        assertEquals(activity.getString(R.string.err_file_not_found), ShadowToast.getTextOfLatestToast());

        goPdfFull("fedcba9876543210", encryptPdfTo(activity.getFilesDir() + "/wrong-key.pdf"));
        PdfView1 screen = open(shadowOf(activity).getNextStartedActivityForResult().intent).get();
        // One second of looper time lets the failed decryption report back to the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.pdfView)).getChildCount());
        // After the failure, no pages are added and the loading dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.err_pdf_decrypt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installedViewerGetsTheDecryptedPdf() throws Exception {
        installViewer(true);
        CordovaApp.Callback callback = goPdfFull(KEY, encryptPdfTo(activity.getFilesDir() + "/viewer.pdf"));
        Dialog loading = ShadowDialog.getLatestDialog();
        // The dialog is already showing when execute returns, while decryption runs on Cordova's
        // thread pool.
        assertTrue(loading.isShowing()); // the main thread is free while the PDF is decrypted
        await(callback);
        assertFalse(loading.isShowing());

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PdfView.PDFViewer_, view.getPackage());
        // The content URI is served by the app's FileProvider from its cache root, and is compared
        // as an exact string.
        assertEquals("content://org.teltevik.gap.basic/cache/1851426171.pdf", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver must give back the original PDF, which proves the
        // provider root resolves to the decrypted file.
        assertArrayEquals(pdf, activity.getContentResolver().openInputStream(view.getData()).readAllBytes());
        // The first result sent is the OK.
        assertEquals(PluginResult.Status.OK.ordinal(), callback.results.get(0).getStatus());
    }

    @Test
    public void installedViewerThatCannotOpenPdfWithoutNetworkSaysSo() throws Exception {
        installViewer(false);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        await(goPdfFull(KEY, encryptPdfTo(activity.getFilesDir() + "/viewer.pdf")));
        assertEquals(activity.getString(R.string.not_found_network), ShadowToast.getTextOfLatestToast());
        // Only the network toast is shown, and no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongOrEmptyKeyForTheViewerIsAnErrorAndClosesTheLoadingDialog() throws Exception {
        installViewer(true);
        String path = encryptPdfTo(activity.getFilesDir() + "/viewer.pdf");
        // A wrong key and an empty key must both end in an ERROR result with the dialog closed.
        for (String key : Arrays.asList("fedcba9876543210", "")) {
            CordovaApp.Callback callback = goPdfFull(key, path);
            Dialog loading = ShadowDialog.getLatestDialog();
            await(callback);
            assertEquals(PluginResult.Status.ERROR.ordinal(), callback.last().getStatus());
            assertFalse(loading.isShowing());
        }
        // Neither failed key may launch the viewer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
