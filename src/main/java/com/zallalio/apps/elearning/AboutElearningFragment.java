/*
 * Shows a bundled HTML page in a zoomable WebView inside the host's fragment container, and
 * returns to the subject list when Back is released. onCreateView inflates rootView, and
 * onActivityCreated then looks up the WebView inside it, so setupWebView depends on that order.
 * onAttach sets the host's title number, which requires the host to be a HomeActivity. onResume
 * gives the root view focus so that its key listener receives the Back key. On Back, the handler
 * replaces this fragment with a new SubjectFragment in R.id.container and writes the title
 * directly into HomeActivity's shared title view.
 */
package com.zallalio.apps.elearning;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zallalio.apps.elearning.mysubject.SubjectFragment;

public class AboutElearningFragment extends Fragment {

    private WebView webView;
    /**
     * Inflated view kept from onCreateView; setupWebView searches it for the WebView.
     */
    private View rootView;

    private void setupWebView() {
        webView = (WebView) rootView.findViewById(R.id.webview_content_view);
        // Returning true consumes every long press, so the WebView's own long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webView.loadUrl("file:///android_asset/aboutelearning.html");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.about_us, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException for any host that is not HomeActivity. Number 3 makes
        // updateTitle pick the label_about_elearning string.
        super.onAttach(activity);
        ((HomeActivity) activity).updateTitle(3);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without focus in touch mode, the root view would not receive key events and the Back
        // handler below would never fire.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back key released: return to the subject list
                if (event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // Static view assigned in HomeActivity.setupActionBar; it is null if the options
                // menu has not been built yet.
                HomeActivity.actionBarTitle.setText(AboutElearningFragment.this.getResources().getString(R.string.label_my_subject));
                SubjectFragment subjectFragment = new SubjectFragment();
                AboutElearningFragment.this.getFragmentManager().beginTransaction().replace(R.id.container, subjectFragment).commit();
                return true;
            }
        });
    }
}
