// Stand-in for a PDF view (com.github.barteksc.pdfviewer; the served build needs native libraries).
// Told why PDFView could not open a document.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

    void onError(Throwable t);
}
