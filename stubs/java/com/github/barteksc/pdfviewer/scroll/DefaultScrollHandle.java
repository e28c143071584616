// Stand-in for the PDF viewer library's DefaultScrollHandle (com.github.barteksc.pdfviewer.scroll),
// the page-number handle beside a PDFView. The stand-in PDFView draws no pages, so it has no handle
// to show.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {
    public DefaultScrollHandle(Context context) {
    }
}
