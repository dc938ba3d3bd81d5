/*
 * Shows a bundled HTML page in a WebView. The view is inflated in onCreateView, but the WebView is
 * configured and loaded only in onActivityCreated, so setupWebView relies on rootView already
 * being set. Links to one fixed host stay in the WebView, every other link goes to an outside app
 * through an Intent, and JavaScript alerts appear as native dialogs. On resume the root view takes
 * focus, so releasing the Back key swaps in SubjectFragment instead of leaving the screen.
 */
package com.zallalio.apps.elearning;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallalio.apps.elearning.mysubject.SubjectFragment;

public class AboutUsFragment extends Fragment {

    private View rootView;
    private WebView webView;

    public AboutUsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.about_us, container, false);
        return rootView;
    }

    /**
     * Must run after onCreateView because it looks up the WebView inside rootView;
     * onActivityCreated is where it is called.
     */
    private void setupWebView() {
        webView = (WebView) rootView.findViewById(R.id.webview_content_view);
        // Returning true consumes every long press, so the WebView never starts its own long-press
        // handling, such as text selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on through the built-in controls, while the on-screen zoom buttons are
        // hidden.
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new LinkWebViewClient());
        webView.setWebChromeClient(new AlertChromeClient());
        // The bridge declares no methods of its own and only keeps the Context it was given.
        webView.addJavascriptInterface(new AndroidBridge(getActivity()), "Android");

        webView.loadUrl("file:///android_asset/aboutus.html");
    }

    private class AlertChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog only displays the message. The alert is confirmed at once, so the page's
            // script carries on without waiting for the user to close it.
            AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setCancelable(true);
            dialog.show();
            result.confirm();
            return true;
        }
    }

    private class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the host part is compared. A URL whose host equals the fixed site's host
            // returns false, and the WebView loads it itself. Any other URL is sent out as
            // ACTION_VIEW and the WebView stays on the current page. A URL with no host, such as a
            // mailto link, gives a null host, fails the check and also goes out as an Intent.
            if (Uri.parse("http://www.textbooks.example/").getHost().equals(Uri.parse(url).getHost())) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }
    }

    public class AndroidBridge {
        Context context;

        AndroidBridge(Context context) {
            this.context = context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Casts the host to HomeActivity, so attaching this fragment to any other activity throws
        // ClassCastException.
        super.onAttach(activity);

        ((HomeActivity) activity).updateTitle(5);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view needs focus so the key listener below receives Back key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back key returns to the subject list
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP means one Back press causes a single replacement, not
                // one for the down event and one for the up event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Resets the static title on HomeActivity to the subject list label before
                    // this fragment is replaced in R.id.container.
                    HomeActivity.actionBarTitle.setText(getResources().getString(R.string.label_my_subject));
                    Fragment fragment = new SubjectFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
