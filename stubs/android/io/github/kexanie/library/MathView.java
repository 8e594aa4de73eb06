// Stand-in for MathView (io.github.kexanie.library), not served by any registry.
// A WebView that shows the given text as an HTML page, with the config given before it placed in
// a MathJax config script block in the page's head.
package io.github.kexanie.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MathView extends WebView {

    private String config = "";

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    /** Applies to the text set afterwards. */
    public void config(String config) {
        this.config = config;
    }

    public void setText(String text) {
        String script = "<script type=\"text/x-mathjax-config\">" + config + "</script>";
        // Callers pass whole pages: the script goes right after <head> when there is one.
        int head = text.indexOf("<head>");
        String html = head < 0
                ? script + text
                : text.substring(0, head + 6) + script + text.substring(head + 6);
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
