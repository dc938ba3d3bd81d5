/*
 * Builds a full HTML page around the text given to setText, adds a script tag that loads
 * mathview.js at the end of the body, and loads the page with the asset folder as its base. The
 * caller's HTML is kept unchanged in text and returned by getText.
 */
package com.zallalio.apps.elearning.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that shows the HTML given to setText. The TeX in it (between \( \) or \[ \]) is left
 * as it is for the page's script, assets/mathview/mathview.js, to draw. The page's base is
 * file:///android_asset/, so asset links resolve there and absolute paths read local files.
 */
public class AdvancedMathView extends WebView {

    private static final String BASE_URL = "file:///android_asset/";
    private static final String SCRIPT = "<script src=\"file:///android_asset/mathview/mathview.js\"></script>";

    private String text = "";

    public AdvancedMathView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public AdvancedMathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        setVerticalScrollBarEnabled(false);
    }

    /** Shows html: a whole page gets the script before its closing body tag, a fragment is wrapped in a page. */
    public void setText(String html) {
        text = html == null ? "" : html;
        String page;
        // The search ignores case and takes the last closing body tag:
        // "<html><BODY>\(x\)</BODY></html>" gets the script just before "</BODY>".
        int bodyEnd = text.toLowerCase().lastIndexOf("</body>");
        if (bodyEnd >= 0) {
            page = text.substring(0, bodyEnd) + SCRIPT + text.substring(bodyEnd);
        } else {
            page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>"
                    + text + SCRIPT + "</body></html>";
        }
        loadDataWithBaseURL(BASE_URL, page, "text/html", "utf-8", null);
    }

    /** The HTML last given to setText. */
    public String getText() {
        return text;
    }
}
