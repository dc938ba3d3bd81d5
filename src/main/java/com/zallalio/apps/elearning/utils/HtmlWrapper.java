/*
 * Supplies a fixed header and footer; callers join getHtmlHeader(), the fragment and
 * getHtmlFooter(), because the header ends inside an open body.
 */
package com.zallalio.apps.elearning.utils;

/**
 * Wraps an HTML fragment (a lesson page or a question's table) into a page for a WebView.
 * The text holds no '#' or '%' because some callers pass it to WebView.loadData unencoded.
 */
public class HtmlWrapper {

    /**
     * Colors are named, not written as hex, so no '#' enters the text. setText("copy") with "a b"
     * selected alerts "copy%3A%20a%20b", which the receiver must decode.
     */
    private static final String HEADER = "<!DOCTYPE html><html><head>"
            + "<meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>"
            + "body{margin:8px;font-family:sans-serif;color:black;word-wrap:break-word;}"
            + "img{max-width:100vw;height:auto;}"
            + "table{border-collapse:collapse;margin:4px 0;}"
            + "th,td{border:1px solid gray;padding:4px 6px;vertical-align:top;}"
            + "th{background-color:lightgray;}"
            + "</style>"
            + "<script>"
            // reports the selected text through alert(), URL-encoded
            + "function setText(mode){"
            + "var s=window.getSelection?window.getSelection().toString():'';"
            + "alert(encodeURIComponent(mode+': '+s));}"
            + "</script>"
            + "</head><body>";

    private static final String FOOTER = "</body></html>";

    public static String getHtmlHeader() {
        return HEADER;
    }

    public static String getHtmlFooter() {
        return FOOTER;
    }
}
