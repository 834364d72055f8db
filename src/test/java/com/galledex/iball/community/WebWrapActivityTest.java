/*
 * Opens notice 1 in WebWrapActivity as the messages screen would, through launchNotice from a
 * plain host activity, then builds the screen from the intent it started. The shadow WebView's
 * last loadDataWithBaseURL call is awaited, since the notice is fetched from the test server
 * before it is shown. The loaded data must then hold a known word of the seeded notice.
 */
package com.galledex.iball.community;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.galledex.iball.R;
import com.galledex.iball.TestSupport;
import com.galledex.iball.activity.WebWrapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static com.galledex.iball.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19 a notice (seed notice 1) opened in the web page screen, for a logged-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class WebWrapActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void noticeOpensWithItsContent() throws Exception {
        // A fresh account is logged in first, since the notice is opened for a logged-in user.
        TestSupport.loginNewAccount();
        // The notice list of the messages screen opens it from an activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebWrapActivity.launchNotice(host, "1");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WebWrapActivity.class.getName(), intent.getComponent().getClassName());

        WebWrapActivity activity = Robolectric.buildActivity(WebWrapActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        // The notice is loaded asynchronously, so the data is null until the fetch ends.
        await(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("iBall"));
    }
}
