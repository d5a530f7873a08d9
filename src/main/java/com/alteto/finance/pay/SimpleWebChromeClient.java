package com.alteto.finance.pay;

import android.webkit.WebChromeClient;

/**
 * Plain WebChromeClient for the activity pages, so that JavaScript alerts and dialogs are shown.
 */
public class SimpleWebChromeClient extends WebChromeClient {

}
