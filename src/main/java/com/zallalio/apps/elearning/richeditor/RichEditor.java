/*
 * Drives a contenteditable page in a WebView from Java and keeps a copy of its HTML. Every public
 * call becomes a one-line script for the page's RE object. exec runs that script at once if the
 * page has loaded; otherwise it queues it in pendingScripts, which onPageFinished drains in call
 * order. The page reports each edit through the bridge object named "RichEditorBridge", whose
 * onChange moves the new HTML onto the UI thread, stores it in contents and tells the listener.
 * setHtml also writes contents directly, so getHtml never waits on the page.
 */
package com.zallalio.apps.elearning.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A WebView holding a contenteditable page (assets/richeditor/editor.html) whose script formats
 * with document.execCommand. Calls made before the page has loaded are queued and run once it
 * has. getHtml returns the last HTML set here or reported by the page.
 */
public class RichEditor extends WebView {

    /** Told the editor's HTML each time the user changes it; not when setHtml is called. */
    public interface TextChangeListener {
        void onTextChange(String text);
    }

    private static final String PAGE_URL = "file:///android_asset/richeditor/editor.html";

    /**
     * Set only by onPageFinished and never reset, so once the page has loaded every later call
     * runs directly.
     */
    private boolean pageReady = false;
    private ArrayList<String> pendingScripts = new ArrayList<String>();
    private String contents = "";
    private TextChangeListener textChangeListener;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        // The page's script reaches onChange under the name "RichEditorBridge", so this name and
        // the page's must match.
        addJavascriptInterface(new PageBridge(), "RichEditorBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Flagged before the queue is replayed, so any exec from here on runs directly
                // instead of queuing.
                pageReady = true;
                for (String script : pendingScripts) {
                    run(script);
                }
                // Emptied after the loop so that a later page load does not replay the same
                // scripts.
                pendingScripts.clear();
            }
        });
        loadUrl(PAGE_URL);
    }

    private void run(String script) {
        // evaluateJavascript exists from API 19 (KitKat) on; older WebViews run the script as a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    private void exec(String script) {
        if (pageReady) {
            run(script);
        } else {
            // pendingScripts can be null only when this is reached before the field initializers
            // have run, as from within the superclass constructor.
            if (pendingScripts == null) {
                pendingScripts = new ArrayList<String>();
            }
            pendingScripts.add(script);
        }
    }

    private void execCommand(String command) {
        // The command goes between single quotes without escaping; only the fixed command names
        // passed below are used, and none holds a quote.
        exec("RE.exec('" + command + "');");
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setHtml(String html) {
        // contents changes at once, so getHtml returns this value even while the script is still
        // queued; null is stored as "".
        contents = html == null ? "" : html;
        // JSONObject.quote makes the HTML a quoted, escaped string literal, so quotes or line
        // breaks in it cannot end the script early.
        exec("RE.setHtml(" + JSONObject.quote(contents) + ");");
    }

    public String getHtml() {
        return contents;
    }

    public void setPlaceholder(String placeholder) {
        exec("RE.setPlaceholder(" + JSONObject.quote(placeholder) + ");");
    }

    /** Minimum height of the editing area, in CSS pixels. */
    public void setEditorHeight(int px) {
        exec("RE.setHeight('" + px + "px');");
    }

    public void setEditorFontSize(int px) {
        exec("RE.setFontSize('" + px + "px');");
    }

    public void setEditorFontColor(int color) {
        // The mask keeps only the RGB bits and drops alpha: 0xFF336699 becomes "#336699", and a
        // negative color int still formats as six hex digits.
        exec("RE.setFontColor('" + String.format("#%06X", 0xFFFFFF & color) + "');");
    }

    /** Pads the editing area inside the page, in CSS pixels. */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // CSS padding shorthand runs top, right, bottom, left, so the arguments are reordered;
        // super is not called, so the WebView's own view padding stays as it is.
        exec("RE.setPadding('" + top + "px " + right + "px " + bottom + "px " + left + "px');");
    }

    public void undo() {
        execCommand("undo");
    }

    public void redo() {
        execCommand("redo");
    }

    public void toggleBold() {
        execCommand("bold");
    }

    public void toggleItalic() {
        execCommand("italic");
    }

    public void toggleUnderline() {
        execCommand("underline");
    }

    public void toggleStrikethrough() {
        execCommand("strikeThrough");
    }

    public void toggleSubscript() {
        execCommand("subscript");
    }

    public void toggleSuperscript() {
        execCommand("superscript");
    }

    public void indent() {
        execCommand("indent");
    }

    public void outdent() {
        execCommand("outdent");
    }

    public void alignLeft() {
        execCommand("justifyLeft");
    }

    public void alignCenter() {
        execCommand("justifyCenter");
    }

    public void alignRight() {
        execCommand("justifyRight");
    }

    public void insertBullets() {
        execCommand("insertUnorderedList");
    }

    public void insertNumbers() {
        execCommand("insertOrderedList");
    }

    /** Called by the page's script on its own thread; the change is handed to the UI thread. */
    private class PageBridge {
        @JavascriptInterface
        public void onChange(final String html) {
            // JavascriptInterface methods run on a WebView thread, not the UI thread; posting
            // keeps contents and the listener on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    contents = html;
                    if (textChangeListener != null) {
                        textChangeListener.onTextChange(html);
                    }
                }
            });
        }
    }
}
