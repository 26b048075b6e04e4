/*
 * Sets up an X5 WebView for the app's pages: JavaScript and DOM storage on, file access and a wide
 * viewport, and a NativeApis object exposed to page scripts. A chrome client copies each page
 * title it receives into the TextView given to setTvTitle, and tells the TitleShowCallBack whether
 * that title was non-empty. showNoNetWork shows or hides a panel found anywhere in the same view
 * tree.
 */
package com.meltatec.red.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.meltatec.red.R;
import com.meltatec.red.jswebview.NativeApis;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The app's web view: scripts on, and the native bridge registered as window.NativeApis, which
 * pages call with postMessage.
 */
public class X5WebView extends WebView {

    /** Hears whether the page gave a title to show. */
    public interface TitleShowCallBack {
        void isShow(boolean isShow);
    }

    /**
     * Both stay null until set, and each is checked before use.
     */
    private TitleShowCallBack callBack;
    private TextView tvTitle;

    public X5WebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // An interface added here reaches every page this view loads, since the constructor runs
        // before any load.
        addJavascriptInterface(new NativeApis(this), "NativeApis");
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An empty or null title leaves the previous text in place, while the callback
                // still hears false.
                if (tvTitle != null && !TextUtils.isEmpty(title)) {
                    tvTitle.setText(title);
                }
                if (callBack != null) {
                    callBack.isShow(!TextUtils.isEmpty(title));
                }
            }
        });
    }

    public TitleShowCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(TitleShowCallBack callBack) {
        this.callBack = callBack;
    }

    /** The title bar text the page's title goes to. */
    public void setTvTitle(TextView tvTitle) {
        this.tvTitle = tvTitle;
    }

    /** Shows or hides the screen's no-network panel. */
    public void showNoNetWork(boolean show) {
        // Looked up from the root view, so the panel can sit anywhere in this window's layout. If
        // it is absent, or this view is not attached yet, nothing changes.
        View panel = getRootView().findViewById(R.id.ll_not_network);
        if (panel != null) {
            panel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
