/*
 * Declares three methods with no arguments and no result that WebView JavaScript can call by name.
 */
package com.meltatec.red.jswebview;

import android.webkit.JavascriptInterface;

public class LocationJs {
    @JavascriptInterface
    public void getLocal(){
    }

    @JavascriptInterface
    public void selectLocal(){
    }

    @JavascriptInterface
    public void lookLocal(){
    }

}
