// Stands in for the maker's imagestopdf module: callback of PDFEngine.createPDF.
package com.tordenor.imagestopdf;

import java.io.File;

public interface CreatePDFListener {

    /** Called on the main thread; pdfFile is null when no page could be written. */
    void onPDFGenerated(File pdfFile, int pagesCount);
}
