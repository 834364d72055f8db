/*
 * Shows one of two pages, chosen by intent extras: launchNotice puts a notice id under "nid", and
 * launchBuyIball puts a page address under "url". onCreate checks "nid" first. With it, the HTML
 * comes from the controller and is shown in onCommandSuccess; without it, the page address is
 * loaded directly.
 */
package com.galledex.iball.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.galledex.iball.R;
import com.galledex.iball.control.Action;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;

/**
 * A web page inside the app: a notice's content, asked from the server by its id, or the buy page.
 * Links open in the same page.
 */
public class WebWrapActivity extends BaseHeaderActivity {

    /**
     * Read from the system property iball.buy.url, with a built-in default when the property is
     * unset.
     */
    private static final String BUY_URL = System.getProperty("iball.buy.url", "http://shop.vendor.example/iball");

    WebView webView;

    public static void launchNotice(Context context, String noticeId) {
        Intent intent = new Intent(context, WebWrapActivity.class);
        intent.putExtra("nid", noticeId);
        context.startActivity(intent);
    }

    public static void launchBuyIball(Context context) {
        Intent intent = new Intent(context, WebWrapActivity.class);
        intent.putExtra("url", BUY_URL);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webwrap);
        super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebWrapViewClient(this));

        String noticeId = getIntent().getStringExtra("nid");
        if (noticeId != null) {
            headerTitle.setText(R.string.notice_detail);
            loadingDialog.show();
            // The loading dialog stays up until onCommandEnd for this action dismisses it.
            controller.loadNoticeContent(noticeId);
        } else {
            headerTitle.setText(R.string.buy_iball);
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    @Override
    public void onCommandSuccess(Command command, Object result) {
        if (command.action == Action.NOTICE_CONTENT) {
            // The NOTICE_CONTENT result is the HTML string itself, shown with no base URL.
            webView.loadDataWithBaseURL(null, (String) result, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onCommandEnd(Command command, MException e) {
        if (command.action == Action.NOTICE_CONTENT) {
            loadingDialog.dismiss();
            // Only a failure, where e is not null, is toasted.
            if (e != null) {
                e.toastException(this, command.action);
            }
        }
    }
}
