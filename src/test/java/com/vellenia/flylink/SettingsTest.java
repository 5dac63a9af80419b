/*
 * Opens the settings screen from a MainActivity with two lights connected and checks that the
 * firmware update row is refused with a toast. It also follows the user agreement and privacy rows
 * into TextActivity and reads the title and the URL its WebView loaded from the AppBench server.
 */
package com.vellenia.flylink;

import static com.vellenia.start.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.vellenia.flylink.ui.activity.MainActivity;
import com.vellenia.flylink.ui.activity.MessageActivity;
import com.vellenia.flylink.ui.activity.TextActivity;
import com.vellenia.start.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static final String L1 = AppStart.FLY_LINK;
    static final String L2 = AppStart.LBF30B;

    @After
    public void tearDown() {
        // The only test calls AppBench.connected, which sets the server, so it is set here.
        AppBench.server.stop();
    }

    /** Opens TextActivity as the settings row started it and waits for the page the server names. */
    private static String pageOf(MessageActivity settings, int row) throws InterruptedException {
        settings.findViewById(row).performClick();
        // getNextStartedActivity consumes the intent the click queued, so each call sees only the
        // activity this row started.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        TextActivity text = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        WebView page = text.findViewById(R.id.webview);
        // The load is not immediate, so AppStart.waitFor polls until the WebView reports a URL.
        AppStart.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        return ((TextView) text.findViewById(R.id.tv_title)).getText() + " " + shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void otaRefusedWithTwoLightsAndPagesOpenTheServersUrls() throws Exception {
        MainActivity main = AppBench.connected(L1, L2);
        main.findViewById(R.id.iv_msg).performClick();
        MessageActivity settings = Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        settings.findViewById(R.id.ll_ota_update).performClick();
        idle(100);
        // No activity may start: with two lights connected the row only shows the toast read
        // below.
        assertNull(shadowOf(settings).getNextStartedActivity());
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals("Only one light may be connected during a firmware update", tip.getText().toString());

        assertEquals("User agreement " + AppBench.server.baseUrl() + "webHtml/html/user_agreement.html?lang=zh-CN", pageOf(settings, R.id.ll_user_agreement));
        assertEquals("Privacy policy " + AppBench.server.baseUrl() + "webHtml/html/privacy_policy.html?lang=zh-CN", pageOf(settings, R.id.ll_policy));
    }
}
