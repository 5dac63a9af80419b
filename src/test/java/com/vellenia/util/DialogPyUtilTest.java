/*
 * Tests the privacy dialog by showing it through DialogPyUtil.showPy, with callbacks that append
 * to `calls` in the order they fire. The first test accepts, then shows again and expects no new
 * dialog, only a second "sure". The second test clicks each link span in the text and then
 * refuses. It expects "agreement", "privacy", "cancel", a hidden dialog and nothing stored. setUp
 * initialises SPUtil, where the agreement is kept, before any dialog is shown.
 */
package com.vellenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.vellenia.net.R;
import com.vellenia.util.dialog.DialogPyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The privacy dialog: accept is recorded and not asked again, refuse cancels, the links open the pages. */
@RunWith(RobolectricTestRunner.class)
public class DialogPyUtilTest {
    /**
     * Callback names in arrival order; the assertions compare the whole list.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // Initialised before showPy, which reads and writes the agreement through SPUtil.
        SPUtil.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show() {
        DialogPyUtil.showPy(activity, new DialogPyUtil.IPyCallback() {
            @Override
            public void sure() {
                calls.add("sure");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        }, new DialogPyUtil.ISeeContent() {
            @Override
            public void goAgreement() {
                calls.add("agreement");
            }

            @Override
            public void goPrivacy() {
                calls.add("privacy");
            }
        });
    }

    @Test
    public void acceptIsRecordedAndNotAskedAgain() {
        show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Showing the dialog alone must not call back.
        assertTrue(calls.isEmpty());
        dialog.findViewById(R.id.net_py_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PrivacyPolicyUserAgreementUtil.isAgreeed());

        show();
        // Once agreed, showPy shows no new dialog: the latest is still the first one, and sure is
        // called at once.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(List.of("sure", "sure"), calls);
    }

    @Test
    public void refuseCancelsAndLinksOpenThePages() {
        show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.net_py_content)).getText();
        assertTrue(text.toString().contains("agree to the User Agreement and the Privacy Policy."));
        // Spans are clicked in text order, which gives "agreement" before "privacy"; onClick gets
        // a null view.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(null);
        }
        dialog.findViewById(R.id.net_py_refuse).performClick();
        assertEquals(List.of("agreement", "privacy", "cancel"), calls);
        assertFalse(dialog.isShowing());
        assertFalse(PrivacyPolicyUserAgreementUtil.isAgreeed());
        // Refusing stores nothing under the agreement key.
        assertNull(SPUtil.getString("privacy_policy_user_agreement"));
    }
}
