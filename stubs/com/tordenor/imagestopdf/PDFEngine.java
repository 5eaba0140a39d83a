// Stands in for the maker's imagestopdf module: writes a PDF with one page per image (JPEG embedded
// with DCTDecode, page size = image size) into <external storage>/DocumentScanner/PDF, opens and shares it.
package com.tordenor.imagestopdf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFEngine {

    private static PDFEngine instance;

    public static PDFEngine getInstance() {
        if (instance == null) {
            instance = new PDFEngine();
        }
        return instance;
    }

    private static File getPdfFolder() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DocumentScanner/PDF");
    }

    /** The PDF of a list of images is named after its first image. */
    private static String getPdfFileName(ArrayList<File> files) {
        String name = files.get(0).getName();
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + ".pdf";
    }

    /** True when the PDF exists, has one page per image and no image is newer than it. */
    public boolean checkIfPDFExists(ArrayList<File> files, String pdfFileName) {
        File pdf = new File(getPdfFolder(), pdfFileName);
        if (!pdf.exists() || countPages(pdf) != files.size()) {
            return false;
        }
        for (File file : files) {
            if (file.lastModified() > pdf.lastModified()) {
                return false;
            }
        }
        return true;
    }

    /** The /Count of the page tree that writePdf puts last, or -1 when it cannot be read. */
    private static int countPages(File pdf) {
        byte[] bytes = new byte[(int) pdf.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(pdf))) {
            in.readFully(bytes);
            Matcher count = Pattern.compile("/Count (\\d+)").matcher(new String(bytes, StandardCharsets.ISO_8859_1));
            return count.find() ? Integer.parseInt(count.group(1)) : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    public void createPDF(Context context, final ArrayList<File> files, final CreatePDFListener listener) {
        new AsyncTask<Void, Void, File>() {
            private int pagesCount;

            @Override
            protected File doInBackground(Void... voids) {
                if (files.isEmpty()) {
                    return null;
                }
                File folder = getPdfFolder();
                folder.mkdirs();
                File pdf = new File(folder, getPdfFileName(files));
                try {
                    pagesCount = writePdf(files, pdf);
                } catch (IOException e) {
                    Log.e("PDFEngine", "createPDF: " + e);
                    pagesCount = 0;
                }
                if (pagesCount == 0) {
                    pdf.delete();
                    return null;
                }
                return pdf;
            }

            @Override
            protected void onPostExecute(File pdf) {
                listener.onPDFGenerated(pdf, pagesCount);
            }
        }.execute();
    }

    public void openPDF(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, file), "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public void sharePDF(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share PDF"));
    }

    private static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /** Writes the PDF and returns the number of pages; images that cannot be decoded are left out. */
    private static int writePdf(List<File> files, File pdf) throws IOException {
        CountingStream out = new CountingStream(new BufferedOutputStream(new FileOutputStream(pdf)));
        // offsets.get(n - 1) is the byte offset of object n; object 2 (the page tree) is written last.
        List<Long> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        int pages = 0;
        try {
            out.write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
            offsets.add(out.count);
            out.write("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
            offsets.add(0L);

            for (File file : files) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap == null) {
                    Log.e("PDFEngine", "cannot decode " + file);
                    continue;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                bitmap.recycle();

                int pageObj = offsets.size() + 1;
                int imageObj = pageObj + 1;
                int contentObj = pageObj + 2;
                kids.append(pageObj).append(" 0 R ");

                offsets.add(out.count);
                out.write(pageObj + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "]"
                        + " /Resources << /XObject << /Im0 " + imageObj + " 0 R >> >> /Contents " + contentObj + " 0 R >>\nendobj\n");

                offsets.add(out.count);
                out.write(imageObj + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size() + " >>\nstream\n");
                jpeg.writeTo(out);
                out.write("\nendstream\nendobj\n");

                String content = "q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q";
                offsets.add(out.count);
                out.write(contentObj + " 0 obj\n<< /Length " + content.length() + " >>\nstream\n" + content
                        + "\nendstream\nendobj\n");
                pages++;
            }

            offsets.set(1, out.count);
            out.write("2 0 obj\n<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>\nendobj\n");

            long xref = out.count;
            StringBuilder table = new StringBuilder();
            table.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");
            for (long offset : offsets) {
                table.append(String.format(Locale.US, "%010d 00000 n \n", offset));
            }
            table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(xref).append("\n%%EOF\n");
            out.write(table.toString());
        } finally {
            out.close();
        }
        return pages;
    }

    /** Counts the bytes written, for the cross-reference table. */
    private static class CountingStream extends OutputStream {
        private final OutputStream out;
        long count;

        CountingStream(OutputStream out) {
            this.out = out;
        }

        void write(String text) throws IOException {
            write(text.getBytes(StandardCharsets.ISO_8859_1));
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count++;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            count += len;
        }

        @Override
        public void close() throws IOException {
            out.close();
        }
    }
}
