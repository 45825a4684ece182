// Stand-in for the platform's PDF renderer on the Robolectric host (robolectric.properties registers it): the
// host's SDK 35 PdfRenderer needs native code that it lacks. This one reads the page count and the page size
// from the file and draws each page blank.
package com.ralmevex.host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    @RealObject
    private PdfRenderer realRenderer;
    private int pageCount;
    private int width = 612;
    private int height = 792;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(input.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        String pdf = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF")) {
            throw new IOException("not a PDF document");
        }
        // Counts each /Type /Page entry in the file's text and sizes every page by the first
        // MediaBox, 612 by 792 without one; the platform renderer parses the document and sizes
        // each page.
        Matcher page = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(pdf);
        while (page.find()) {
            pageCount++;
        }
        Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*[-\\d.]+\\s+[-\\d.]+\\s+([\\d.]+)\\s+([\\d.]+)\\s*\\]").matcher(pdf);
        if (box.find()) {
            width = Math.round(Float.parseFloat(box.group(1)));
            height = Math.round(Float.parseFloat(box.group(2)));
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // A second page opened before the first is closed, or a page opened after close, passes
        // here; the platform throws IllegalStateException.
        if (index < 0 || index >= pageCount) {
            throw new IllegalArgumentException("Invalid page index");
        }
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
        ShadowPage shadow = Shadow.extract(page);
        shadow.width = width;
        shadow.height = height;
        return page;
    }

    @Implementation
    protected void close() {
    }

    /** A page of the stand-in: its size, drawn blank. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {

        private int width;
        private int height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        /**
         * Draws nothing, where the platform renders the page into the bitmap.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
