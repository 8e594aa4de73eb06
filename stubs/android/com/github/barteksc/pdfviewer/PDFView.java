// Stand-in for a PDF view (com.github.barteksc.pdfviewer; the served build needs native libraries).
// Opens a PDF file or asset with android.graphics.pdf.PdfRenderer, counts its pages, renders the
// default page into a bitmap it draws at the top, writes "page / pages" below it, and reports the
// page count to onLoad. Where PdfRenderer cannot run (a JVM test host), the count comes from the
// page objects in the file and only the count text is drawn. A file that cannot be read or is not
// a PDF goes to onError instead.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    // "/Type /Page" but not "/Type /Pages".
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Paint bitmapPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean loaded;
    private int pageCount;
    private int shownPage;
    private Bitmap pageBitmap;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file, null);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(null, assetName);
    }

    private void load(Configurator configurator) {
        loaded = true;
        pageCount = 0;
        shownPage = 0;
        pageBitmap = null;
        bitmapPaint.setFilterBitmap(configurator.antialiasing);
        IOException error = null;
        try {
            File file = configurator.file != null ? configurator.file : copyAsset(configurator.assetName);
            // The renderer closes the descriptor, but not if it fails to open; closing twice is harmless.
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(fd)) {
                pageCount = renderer.getPageCount();
                shownPage = Math.max(0, Math.min(configurator.defaultPage, pageCount - 1));
                pageBitmap = render(renderer, shownPage);
            } catch (IOException | RuntimeException | LinkageError e) {
                // PdfRenderer cannot open or draw the file here; what was counted is kept.
            }
            if (pageCount <= 0) {
                pageCount = countPageObjects(file);
            }
        } catch (IOException e) {
            // Missing or unreadable file, or not a PDF: nothing to draw and 0 pages.
            error = e;
        }
        invalidate();
        if (error != null) {
            if (configurator.onError != null) {
                configurator.onError.onError(error);
            }
        } else if (configurator.onLoad != null) {
            configurator.onLoad.loadComplete(pageCount);
        }
    }

    /** Renders the page at the screen's width, on white. */
    private Bitmap render(PdfRenderer renderer, int index) {
        try (PdfRenderer.Page page = renderer.openPage(index)) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = Math.max(1, width * page.getHeight() / page.getWidth());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        }
    }

    /** PdfRenderer needs a file descriptor, so an asset is copied to the cache first. */
    private File copyAsset(String assetName) throws IOException {
        File file = new File(getContext().getCacheDir(), assetName);
        try (InputStream in = getContext().getAssets().open(assetName);
             OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
        return file;
    }

    /**
     * Page objects written in the clear; pages inside compressed object streams are not seen. A file
     * without the PDF header is refused.
     */
    private static int countPageObjects(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            copy(in, bytes);
        }
        String content = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!content.startsWith("%PDF-")) {
            throw new IOException("not a PDF: " + file);
        }
        Matcher matcher = PAGE_OBJECT.matcher(content);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loaded) {
            return;
        }
        float textBottom = textPaint.getTextSize() * 1.5f;
        if (pageBitmap != null) {
            // Fit the page to the width and to the height left above the count text.
            float scale = Math.min((float) getWidth() / pageBitmap.getWidth(),
                    (getHeight() - textBottom) / pageBitmap.getHeight());
            int width = Math.round(pageBitmap.getWidth() * scale);
            int height = Math.round(pageBitmap.getHeight() * scale);
            int left = (getWidth() - width) / 2;
            canvas.drawBitmap(pageBitmap, null, new Rect(left, 0, left + width, height), bitmapPaint);
            textBottom += height;
        }
        String count = pageCount > 0 ? (shownPage + 1) + " / " + pageCount : "0 pages";
        canvas.drawText(count, getWidth() / 2f, textBottom, textPaint);
    }

    /**
     * The options of one load. This view shows a single page, so the swiping, flinging, snapping,
     * spacing and scroll-handle options of a page scroller are accepted and change nothing;
     * PdfRenderer opens only unprotected files and decides itself how annotations are drawn.
     */
    public final class Configurator {

        private final File file;
        private final String assetName;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;
        private boolean antialiasing;

        Configurator(File file, String assetName) {
            this.file = file;
            this.assetName = assetName;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            onLoad = onLoadCompleteListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            onError = onErrorListener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            return this;
        }

        /** Only null (no handle) is ever passed, hence the type. */
        public Configurator scrollHandle(Void scrollHandle) {
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
