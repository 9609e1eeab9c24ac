/*
 * Routes page navigation for a jsbridge WebView. Alipay and WeChat app URLs go to an external app,
 * WeChat Pay H5 pages are reloaded with a referer header, and everything else goes to the bridge
 * client. A failed flag is cleared in onPageStarted and set in onReceivedError. onPageFinished
 * reads it to decide whether the listener hears onError or onFinished after onStart.
 */
package com.calvenor.app.widget.mywebview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.blankj.utilcode.util.ActivityUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

import java.util.HashMap;
import java.util.Map;

public class MainPageWebViewClient extends BridgeWebViewClient {

    private boolean failed;
    private WebPageListener webPageListener;

    public MainPageWebViewClient(BridgeWebView webView, WebPageListener webPageListener) {
        super(webView);
        this.webPageListener = webPageListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.e("====url ", url);

        // Returns true even when no app handles the intent, so the WebView never tries to load the
        // custom scheme itself.
        if (url.startsWith("alipays:") || url.startsWith("weixin://wap/pay?")) {//支付宝或微信
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                ActivityUtils.startActivity(intent);
            } catch (Exception e) {
                Log.e("无支付app", "无支付app");
            }
            return true;
        } else if (isWXH5Pay(url)) {//微信H5支付需添加referer
            Map<String, String> extraHeaders = new HashMap<>();
            String rootUrl = "http://dshop.example/";
            extraHeaders.put("referer", rootUrl);
            // Loads the URL again with the referer header and returns true, so the navigation that
            // lacked the header is dropped.
            view.loadUrl(url, extraHeaders);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Cancelling makes any page with a certificate error stop loading rather than continue.
        sslErrorHandler.cancel();
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        failed = false;
        if (webPageListener != null) {
            webPageListener.onStart();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (webPageListener != null) {
            // failed is reset only in onPageStarted, so an error reported through onReceivedError
            // after the page started turns this finish into onError.
            if (failed) {
                webPageListener.onError();
            } else {
                webPageListener.onFinished();
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        failed = true;
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    public static boolean isWXH5Pay(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String formatUrl = url.toLowerCase();
        return formatUrl.startsWith("https://wx.tenpay.com");
    }

    public interface WebPageListener {
        void onStart();

        void onFinished();

        void onError();
    }
}
