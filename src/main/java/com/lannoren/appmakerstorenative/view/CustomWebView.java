package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view for the HTML descriptions that the backend sends with gadget items.
 */
public class CustomWebView extends WebView {

    /**
     * Only the layout constructor exists, so this view can be inflated but not built in code.
     */
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the HTML text; a null text shows an empty page. The text is loaded as UTF-8 with no
     * base URL, so '#', '%' and non-ASCII characters are shown as written.
     */
    public void loadData(@Nullable String html) {
        // With a null base URL, relative links and images in the HTML have nothing to resolve
        // against.
        loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "UTF-8", null);
    }
}
