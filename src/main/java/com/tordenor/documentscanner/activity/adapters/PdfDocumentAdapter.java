/*
 * Feeds an existing PDF file to the Android print framework. onLayout answers with a document
 * named after the file and an unknown page count. onWrite then streams the file's bytes into the
 * descriptor the framework supplies, checking the cancellation signal between chunks.
 */
package com.tordenor.documentscanner.activity.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints an existing PDF file: the layout step reports one document, the write step copies the
 * file at pdfPath unchanged into the print destination.
 */
public class PdfDocumentAdapter extends PrintDocumentAdapter {

    private String pdfPath;

    public PdfDocumentAdapter(Context context, String pdfPath) {
        this.pdfPath = pdfPath;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        // A cancelled layout is reported through onLayoutCancelled and ends there, without
        // building any document info.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(pdfPath).getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // The second argument tells the framework whether the layout changed; it is true only when
        // the new attributes differ from the old ones.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(pdfPath);
            out = new FileOutputStream(destination.getFileDescriptor());

            // Copies in 16 KB chunks. read returns -1 at end of file, which ends the loop, and a
            // cancellation stops it before the next write.
            byte[] buf = new byte[16384];
            int size;
            while ((size = in.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {
                out.write(buf, 0, size);
            }

            // Cancellation is checked again after the loop so a stopped copy is reported as
            // cancelled, not finished. A full copy reports ALL_PAGES, because the whole file is
            // written whatever pages were asked for.
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (Exception e) {
            // Any failure to open, read or write is passed to onWriteFailed with the exception's
            // message.
            Log.e("PdfDocumentAdapter", "onWrite:" + e);
            callback.onWriteFailed(e.getMessage());
        } finally {
            // Closing runs on every path; an error while closing is only logged, since a result
            // has already been sent to the callback.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Log.e("PdfDocumentAdapter", "close:" + e);
            }
        }
    }
}
