// Stand-in for a PDF view (com.github.barteksc.pdfviewer; the served build needs native libraries).
// Told the page count once PDFView has opened a document.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
