// Stand-in for the PDF viewer library's PDFView (com.github.barteksc.pdfviewer). The served library
// renders through native libraries built for Android devices only, so this plain view renders
// nothing: load() opens the file, counts its pages (the "/Type /Page" objects) and calls the load and
// page-change listeners on the main looper.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final String TAG = "PDFView";
    /**
     * Pages are counted by matching raw bytes, unlike the library, which parses the file with
     * Pdfium, so a page object inside a compressed stream is not seen; the lookahead skips "/Type
     * /Pages".
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");

    private boolean bestQuality;
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored: nothing is drawn here, whereas the library renders in a higher-quality bitmap
     * format with it.
     */
    public void useBestQuality(boolean bestQuality) {
        this.bestQuality = bestQuality;
    }

    public int getPageCount() {
        return pageCount;
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        /** Annotations are not drawn by the stand-in; accepted for the chain. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        /**
         * The handle is dropped, unlike the library, which attaches it beside the pages.
         */
        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        public void load() {
            final int pages;
            try {
                pages = countPages(file);
            } catch (IOException e) {
                Log.e(TAG, "cannot load " + file, e);
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pageCount = pages;
                    if (onLoadCompleteListener != null) {
                        onLoadCompleteListener.loadComplete(pages);
                    }
                    if (onPageChangeListener != null) {
                        onPageChangeListener.onPageChanged(Math.min(defaultPage, Math.max(0, pages - 1)), pages);
                    }
                }
            });
        }
    }

    private static int countPages(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        Matcher matcher = PAGE.matcher(bytes.toString("ISO-8859-1"));
        int pages = 0;
        while (matcher.find()) {
            pages++;
        }
        return pages;
    }
}
