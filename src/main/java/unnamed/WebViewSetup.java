package unnamed;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

/**
 * Common set-up of the help and tips web views: white page, scroll bars inside the content.
 */
public final class WebViewSetup {
    private WebViewSetup() {
    }

    public static void apply(WebView webView) {
        webView.setBackgroundColor(Color.WHITE);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
    }
}
