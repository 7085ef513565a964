/*
 * Decrypts an encrypted PDF from app storage into the cache directory and shows it full screen,
 * one page per horizontal swipe. onCreate reads the key, source path parts and title from the
 * launching Intent. openSimplePdfViewer shows a blocking loading dialog and posts the decryption
 * to a background HandlerThread, where doInBackground streams the file through the cipher that
 * PDFDecryptor builds. On success the UI thread opens the result in PdfRendererView, finds its
 * inner RecyclerView, and keeps forcing every page view to the list's full size. Tapping a page
 * toggles the title, back button and page counter, and onDestroy stops the worker and deletes the
 * decrypted copy.
 */
package org.teltevik.gap.basic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.rajat.pdfviewer.PdfRendererView;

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

/*
암호화된 PDF 파일을 복호화하여 Full Screen 으로 보여주는 화면
*/

public class PdfView1 extends CordovaActivity {

    private static final String TAG = "PdfView1";

    private PdfRendererView pdfView;
    /**
     * Absolute path of the decrypted cache file, set in onCreate before any worker task reads it;
     * the writer, the viewer and both deletions all use this one path.
     */
    private String tmpPDFFileNm;
    /**
     * Rebuilt on the worker thread for every decryption run; doInBackground reads its cipher and
     * key fields directly.
     */
    private PDFDecryptor pdfCrypter = null;

    private String MY_ENC_KEY = "";
    public TextView titleView;
    public TextView textView_page;
    public ImageButton btn_back1;
    /**
     * The worker thread and its handler are created together on first use and cleared together in
     * onDestroy, so a non-null handler always belongs to a live thread.
     */
    public HandlerThread workHandlerThread;
    private Handler workHandler;

    /**
     * Loading dialog shown during decryption; safeDismissDialog resets it to null, so each shown
     * dialog is dismissed at most once.
     */
    AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_view1);

        Intent intent = getIntent();
        // May be null when the extra is absent; PDFDecryptor then throws, and the worker reports a
        // decrypt error.
        this.MY_ENC_KEY = intent.getStringExtra("MY_ENC_KEY");
        String file_nm = intent.getStringExtra("script_file_nm");
        String lang_snm = intent.getStringExtra("lang_snm");
        String title = intent.getStringExtra("pdf_file_title");
        String MY_STORAGE_PATH = intent.getStringExtra("MY_STORAGE_PATH");
        String APP_DATA_PATH = intent.getStringExtra("APP_DATA_PATH");

        this.pdfView = findViewById(R.id.pdfView);
        this.btn_back1 = findViewById(R.id.btn_back);
        // The back button only finishes the activity; all cleanup happens in onDestroy.
        this.btn_back1.setOnClickListener(v -> finish());

        // Android 13(API 33) 이상에서는 OnBackInvokedDispatcher로 뒤로가기 처리
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above the system back gesture is routed to the same finish call.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::finish);
        }

        this.titleView = findViewById(R.id.TextView_Title);
        this.titleView.setText(title);
        this.textView_page = findViewById(R.id.TextView_page);

        // A fixed name means every open reuses one cache file, which deletePdfFileCache removes
        // before each new decryption.
        String tmpFileNm = 1851426170 + ".pdf";
        this.tmpPDFFileNm = getCacheDir().getAbsolutePath() + "/" + tmpFileNm;
        // The four extras are joined with no separators, so they must already carry any slashes,
        // and a null extra becomes the text "null" inside the path.
        File SRC_file = new File(MY_STORAGE_PATH + APP_DATA_PATH + lang_snm + file_nm);
        File openPDF_file = new File(SRC_file.getAbsolutePath());

        // When the source is missing, only a toast is shown; no dialog or worker is started.
        if (openPDF_file.exists() == true) {
            openSimplePdfViewer(openPDF_file);
        } else {
            makeToast(this.getResources().getString(R.string.err_file_not_found));
        }
    }

    @SuppressLint("InflateParams")
    private void openSimplePdfViewer(File pdf_file) {
        // The dialog is built and shown on the UI thread before work is posted, and
        // setCancelable(false) means only safeDismissDialog can close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.layout_loading_dialog, null);
        TextView textView9 = dialogView.findViewById(R.id.textView9);
        builder.setView(dialogView);
        textView9.setText("PDF File Decrying...");

        builder.setCancelable(false);
        this.dialog = builder.create();
        this.dialog.show();

        // 스레드나 핸들러가 아직 없을 때만 생성 및 시작
        if (this.workHandlerThread == null || this.workHandler == null) {

            // Created only once, so repeated calls share one thread and their tasks run one after
            // another in post order.
            this.workHandlerThread = new HandlerThread("workHandler");
            this.workHandlerThread.start(); // 스레드 시작

            // 핸들러를 해당 스레드의 루퍼에 바인딩
            this.workHandler = new Handler(this.workHandlerThread.getLooper());
        }

        // 특정 작업(Runnable) 맡기기
        workHandler.post(() -> {
            // Checked again on the worker, because the file can disappear between onCreate and the
            // moment this task runs.
            if(pdf_file.exists() == true) {
                // Starts at 0, so any exception below, such as a null key rejected by
                // PDFDecryptor, falls into the failure branch.
                int retCd = 0;
                try {
                    // Removes any earlier decrypted copy before a new one is written to the same
                    // path.
                    this.deletePdfFileCache();
                    this.pdfCrypter = new PDFDecryptor(this.MY_ENC_KEY);
                    retCd = this.doInBackground( pdf_file.getAbsolutePath(), this.tmpPDFFileNm );
                    if(retCd == 1) {
                        // Viewer setup touches views and must run on the UI thread;
                        // preparePdfViewer dismisses the dialog itself.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                preparePdfViewer();
                            }
                        });
                    }
                } catch(Exception e) {
                    Log.w(TAG, "openSimplePdfViewer: Exception caught: " + e.getMessage());
                }
                // Covers both a 0 returned by doInBackground and an exception thrown before it
                // returned.
                if(retCd != 1) {
                    runOnUiThread(() -> {
                        this.safeDismissDialog();
                        makeToast(getResources().getString(R.string.err_pdf_decrypt));
                    });
                }
            } else {
                runOnUiThread(() -> makeToast(getResources().getString(R.string.err_file_not_found)));
            }
        });
    }

    /**
     * Runs synchronously on the worker thread and returns 1 only when every byte was decrypted and
     * written, otherwise 0. For example, a 2512-byte encrypted file is read as chunks of 1024,
     * 1024 and 464 bytes; in decrypt mode with padding the cipher holds back the last block until
     * doFinal.
     */
    private int doInBackground(String ecpPDF, String decPDF) {

        File ecpFile = new File(ecpPDF);
        File decFile = new File(decPDF);

        //Reading part
        InputStream fis = null;

        //Writing part
        OutputStream bos = null;

        try {
            fis = new BufferedInputStream(new FileInputStream(ecpFile));
            bos = new BufferedOutputStream(new FileOutputStream(decFile));
            byte[] byte_array_buffer = new byte[1024];
            int bytesRead;
            // Re-initialising with the key resets cipher state for each run; ECB mode takes no IV.
            pdfCrypter.rijndael.init(Cipher.DECRYPT_MODE, pdfCrypter.EncKey);
            while ((bytesRead = fis.read(byte_array_buffer)) != -1) {
                bos.write(pdfCrypter.rijndael.update(byte_array_buffer, 0, bytesRead));
            }
            // doFinal outputs the held-back final block with its PKCS5 padding removed; a wrong
            // key or damaged data usually shows up here as BadPaddingException.
            bos.write(pdfCrypter.rijndael.doFinal());
            bos.flush();
        } catch (IllegalBlockSizeException e) {
            // A failed run leaves a partly written cache file behind until the next
            // deletePdfFileCache call.
            Log.w(TAG, "IllegalBlockSizeException: doInBackground caught: " + e.getMessage());
            return 0;
        } catch (BadPaddingException e) {
            Log.w(TAG, "BadPaddingException: doInBackground caught: " + e.getMessage());
            return 0;
        } catch (IOException e) {
            Log.w(TAG, "IOException: doInBackground caught: " + e.getMessage());
            return 0;
        } catch (Exception e){
            Log.w(TAG, "Exception: doInBackground caught: " + e.getMessage());
            return 0;
        } finally {
            // Runs on every path; the output stream is closed first so buffered bytes are flushed,
            // and close errors are only logged without changing the returned value.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    Log.w(TAG, "IOException: doInBackground caught: " + e.getMessage());
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.w(TAG, "IOException: doInBackground caught: " + e.getMessage());
                }
            }
        }

        // Reached only when no exception was thrown, so 1 means the whole file was processed.
        return  1;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 내부에서 사용할 PDF 데이터 복호화 Class 정의
    public static class PDFDecryptor {
        /**
         * Public so that the outer activity's doInBackground can use the cipher and key directly.
         */
        public Cipher rijndael;
        public SecretKeySpec EncKey;

        public PDFDecryptor(String MY_ENC_KEY) throws Exception {
            // Rejects a null or empty key before any cipher is created; the worker catches this
            // and shows the decrypt error.
            if (MY_ENC_KEY == null || MY_ENC_KEY.isEmpty()) {
                throw new Exception("The key can not be null or an empty string.");
            }
            this.rijndael = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key bytes are the UTF-8 encoding of the string, and AES accepts only 16, 24 or
            // 32 bytes. A 16-character ASCII key gives 16 bytes and AES-128; other lengths make
            // init in doInBackground throw InvalidKeyException, which is caught and turned into 0.
            this.EncKey = new SecretKeySpec(MY_ENC_KEY.getBytes(StandardCharsets.UTF_8), "AES");
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void preparePdfViewer() {
        // Called on the UI thread after a successful decryption; the finally block closes the
        // dialog whether or not display succeeds.
        try {
            File file = new File(this.tmpPDFFileNm);
            if(file.exists() == true) {
                displayFromFile(file);
            } else {
                makeToast(this.getResources().getString(R.string.err_file_not_found));
            }
        } catch (Exception e) {
            Log.w(TAG, "Exception: preparePdfViewer caught: " + e.getMessage());
        } finally {
            this.safeDismissDialog();
        }
    }

    private void displayFromFile(File file) {
        // The library builds its own page list from the file, and that list may not exist yet when
        // this call returns.
        pdfView.initWithFile(file);
        // UI 초기 상태 설정
        if (titleView != null) titleView.setVisibility(View.VISIBLE);
        if (btn_back1 != null) btn_back1.setVisibility(View.VISIBLE);
        if (textView_page != null) textView_page.setVisibility(View.VISIBLE);

        // RecyclerView 찾아서 설정
        RecyclerView rv = findRecyclerView(pdfView);

        // If the list is not found now, one retry is posted for after the current message; if it
        // is still missing, the page settings are never applied.
        if (rv != null) {
            initRecyclerViewSettings(rv);
        } else {
            // 아직 못 찾았다면 다시 시도 (약간 지연 후)
            pdfView.post(() -> {
                RecyclerView rv2 = findRecyclerView(pdfView);
                if (rv2 != null) initRecyclerViewSettings(rv2);
            });
        }
    }

    /**
     * Turns the library's list into a horizontal pager. Every listener added here funnels into
     * fixVisibleViews or fixPageLayout, so page views keep matching the list's size through data
     * changes, attaches, scrolls and every frame.
     */
    private void initRecyclerViewSettings(RecyclerView recyclerView) {

        // 터치 이벤트 예외 처리 (멀티터치 버그 방지 1차 방어)
        recyclerView.setOnTouchListener((v, event) -> {
            // Passes the event to the list's own handling; if it throws the caught exceptions, the
            // event is dropped and reported as consumed.
            try {
                return v.onTouchEvent(event);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                // 멀티터치 엇갈림 발생 시 튕기지 않고 이벤트 무시
                return true;
            }
        });

        // 기본 설정
        recyclerView.setBackgroundColor(Color.WHITE);
        // Keeps up to ten off-screen pages built, so swiping back and forth reuses them without
        // rebinding.
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 카드 간격을 만드는 아이템 데코레이션 강제 제거
        while (recyclerView.getItemDecorationCount() > 0) {
            // Always removes index 0, because the remaining decorations shift down after each
            // removal.
            recyclerView.removeItemDecorationAt(0);
        }

        // 레이아웃 매니저 설정 (가로 스크롤)
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        layoutManager.setInitialPrefetchItemCount(6);
        // Replaces the library's layout manager; updatePageNumber casts to LinearLayoutManager and
        // relies on this.
        recyclerView.setLayoutManager(layoutManager);

        // 스냅 설정
        SnapHelper snapHelper = new PagerSnapHelper();
        // Clears any existing fling listener first, because attachToRecyclerView throws
        // IllegalStateException when one is already set.
        recyclerView.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(recyclerView);
        // With no item animator, adapter changes and size corrections appear at once without
        // animation.
        recyclerView.setItemAnimator(null);

        // 어댑터 데이터 감시 (여기서 레이아웃 전체를 다시 잡음)
        if (recyclerView.getAdapter() != null) {
            // The observer is registered only if an adapter is already set at this point; an
            // adapter attached later is not observed.
            recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    // 간격 제거
                    while(recyclerView.getItemDecorationCount() > 0) recyclerView.removeItemDecorationAt(0);
                    // Posted so the resize runs after the layout pass that the data change
                    // triggers.
                    recyclerView.post(() -> fixVisibleViews(recyclerView)); // 레이아웃 재계산
                }
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    // 간격 제거
                    while(recyclerView.getItemDecorationCount() > 0) recyclerView.removeItemDecorationAt(0);
                    recyclerView.post(() -> fixVisibleViews(recyclerView)); // 레이아웃 재계산
                }
            });
        }

        // 레이아웃 변화 감지 (강력한 보정)
        recyclerView.getViewTreeObserver().addOnPreDrawListener(() -> {
            // 그리기 직전에 간격 제거 및 크기 보정 수행
            if (recyclerView.getItemDecorationCount() > 0) {
                while (recyclerView.getItemDecorationCount() > 0) recyclerView.removeItemDecorationAt(0);
            }
            // The pre-draw listener runs before every frame, so decorations are stripped and
            // children resized continuously; returning true lets the frame draw.
            if (recyclerView.getChildCount() > 0) fixVisibleViews(recyclerView);
            return true;
        });

        // 자식 뷰 부착 감지
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // New and recycled pages are sized as soon as they join the window.
                fixPageLayout(recyclerView, view);
            }
            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // The click listener is cleared on detach; fixPageLayout sets it again on the next
                // attach.
                view.setOnClickListener(null);
            }
        });

        // 스크롤 리스너 (스크롤 정지 시 보정)
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView v, int newState) {
                super.onScrollStateChanged(v, newState);
                // IDLE arrives after the snap settles, so the counter shows the final page and
                // sizes are corrected once motion stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updatePageNumber(v);
                    fixVisibleViews(v);
                }
            }
        });

        // 초기 로딩 시 즉시 보정
        fixVisibleViews(recyclerView);

        // 다음 프레임에서 간격 제거 및 보정을 한 번 더 수행
        recyclerView.post(() -> {
            while(recyclerView.getItemDecorationCount() > 0) recyclerView.removeItemDecorationAt(0);
            // A second pass in the next frame, because the first call can run before the list is
            // measured and its width is still 0.
            fixVisibleViews(recyclerView);
        });
    }

    // 현재 보이는 모든 페이지 크기 보정
    private void fixVisibleViews(RecyclerView rv) {
        // Only currently attached children are visited; detached pages are handled when they
        // attach.
        for (int i = 0; i < rv.getChildCount(); i++) {
            fixPageLayout(rv, rv.getChildAt(i));
        }
    }

    // 페이지 강제 리사이징
    private void fixPageLayout(RecyclerView recyclerView, View child) {
        // Uses the list's measured size, not the display size. With a 1080×1920 list each page
        // gets 1080×1920; before measurement both values are 0 and MATCH_PARENT is used.
        int screenWidth = recyclerView.getWidth();
        int screenHeight = recyclerView.getHeight();
        ViewGroup.LayoutParams params = child.getLayoutParams();

        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    screenWidth > 0 ? screenWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                    screenHeight > 0 ? screenHeight : ViewGroup.LayoutParams.MATCH_PARENT
            );
        } else {
            params.width = (screenWidth > 0) ? screenWidth : ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (screenHeight > 0) ? screenHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        }

        child.setBackgroundColor(Color.WHITE);
        // Each attach or pass also installs the tap handler that shows or hides the overlay
        // controls.
        child.setLayoutParams(params);

        // 이미지뷰 내부 설정 강제 (안에 있는 이미지도 찌그러지지 않게)
        forceImageViewAttributes(child);

        // 클릭 리스너 (UI 토글)
        child.setOnClickListener(v -> toggleUiVisibility());
    }

    // 이미지뷰 설정 강제 (Anti-Alias 켜기 & Scale 유지)
    private void forceImageViewAttributes(View view) {
        // Walks the tree depth-first: ImageViews are adjusted, ViewGroups are searched, and other
        // views are left as they are.
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            iv.setAdjustViewBounds(false);
            try {
                // Only bitmap drawables get filtering and anti-aliasing; any exception here is
                // ignored so resizing still continues.
                if (iv.getDrawable() instanceof BitmapDrawable) {
                    BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
                    // 글자 안 깨지게 필터링 및 안티앨리어싱
                    bd.setFilterBitmap(true);
                    bd.setAntiAlias(true);
                }
            } catch (Exception ignored) {}

            // 비율을 유지하며 가운데 맞춤
            if (iv.getScaleType() != ImageView.ScaleType.FIT_CENTER) {
                // Set only when different, so the pre-draw pass does not request a new layout
                // every frame.
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            ViewGroup.LayoutParams ivParams = iv.getLayoutParams();
            // Only existing params are changed; an ImageView without params keeps its current
            // size.
            if (ivParams != null) {
                ivParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                ivParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                iv.setLayoutParams(ivParams);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                forceImageViewAttributes(group.getChildAt(i));
            }
        }
    }

    private void updatePageNumber(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null && textView_page != null) {
            // With the pager snap, the first visible item is the page shown: position 4 of 12
            // gives "5 / 12". NO_POSITION (-1) would give 0.
            int currentPage = layoutManager.findFirstVisibleItemPosition() + 1;
            int totalPages = (recyclerView.getAdapter() != null) ? recyclerView.getAdapter().getItemCount() : 0;
            // Leaves the counter unchanged when there is no adapter or it has no pages.
            if (totalPages > 0) {
                textView_page.setText(currentPage + " / " + totalPages);
            }
        }
    }

    private void toggleUiVisibility() {
        // The title's visibility decides the state of all three controls; titleView and btn_back1
        // are set in onCreate before any page can be tapped.
        if (titleView.getVisibility() == View.VISIBLE) {
            titleView.setVisibility(View.INVISIBLE);
            btn_back1.setVisibility(View.INVISIBLE);
            if (textView_page != null) textView_page.setVisibility(View.INVISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            btn_back1.setVisibility(View.VISIBLE);
            if (textView_page != null) textView_page.setVisibility(View.VISIBLE);
        }
    }

    // PdfRendererView 안에서 RecyclerView를 찾는 함수
    private RecyclerView findRecyclerView(View root) {
        // Depth-first search in child order that returns the first RecyclerView found, or null if
        // there is none.
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView result = findRecyclerView(group.getChildAt(i));
                if (result != null) return result;
            }
        }
        return null;
    }

    private void deletePdfFileCache() {
        File file =  new File(this.tmpPDFFileNm);
        if (file.exists()) {
            // The authority must match a FileProvider declared with a path covering the cache
            // file, or getUriForFile throws IllegalArgumentException; on the worker that turns
            // into a decrypt failure.
            Uri pdfURI = FileProvider.getUriForFile(this, "org.teltevik.gap.basic", file);
            this.getContentResolver().delete(pdfURI, null, null);
            // The file is also deleted directly, so it is removed even if the resolver delete does
            // not touch it.
            file.delete();
        }
    }

    public void makeToast(String msg) {
        // A long toast centred on screen, used for every error in this screen.
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // 모든 화면 터치를 가로채서 안전하게 처리
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Activity-wide version of the list's touch guard: the listed exceptions are swallowed and
        // the event is reported as consumed.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // IllegalArgumentException: pointerIndex out of range 발생 시
            // 무시하여 앱이 튕기는 것을 방지
            return true;
        }
    }

    /**
     * Order matters: the dialog is closed while the window still exists, the worker is told to
     * stop, the decrypted copy is deleted, and only then does the activity tear down.
     */
    @Override
    public void onDestroy() {
        // 화면 방향 전환이나 종료 시 다이얼로그가 켜져 있다면 안전하게 끔
        this.safeDismissDialog();
        if(this.workHandlerThread != null) {
            // quitSafely lets a task that is already running finish, delivers messages that are
            // already due, and then stops the looper.
            this.workHandlerThread.quitSafely();
            this.workHandlerThread = null;
            this.workHandler = null;
        }
        this.deletePdfFileCache();
        super.onDestroy();
    }

    /**
     * Dismisses only a dialog that is showing, tolerates a window that is already gone, and always
     * resets the field to null.
     */
    private void safeDismissDialog() {
        try {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // ★이미 시스템이 윈도우 매니저에서 뷰를 제거한 경우★
            // 예외 로그만 남기고 코드가 멈추지 않게 방어합니다.
            Log.w(TAG, "Safe dismissal: Dialog was not attached to window manager");
        } finally {
            // 메모리 해제를 위해 변수를 null로 정리
            this.dialog = null;
        }
    }


}
