/*
 * When no acceptance is stored, showPy builds one text from five string resources, with the
 * agreement and privacy labels as clickable spans. It shows that text in a dialog that can't be
 * cancelled, so only the two buttons close it. Agree stores the acceptance before dismissing and
 * calling sure; refuse stores nothing, so the next showPy shows the dialog again.
 */
package com.vellenia.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.vellenia.net.R;
import com.vellenia.util.PrivacyPolicyUserAgreementUtil;

/**
 * The privacy policy / user agreement dialog shown before an app starts its work. Once accepted it
 * is not shown again: sure() runs at once.
 */
public class DialogPyUtil {

    public interface IPyCallback {
        /** accepted (now or before) */
        void sure();

        /** refused */
        void cancel();
    }

    /** The two links in the text; seeContent may be null, then the links do nothing. */
    public interface ISeeContent {
        void goAgreement();

        void goPrivacy();
    }

    /**
     * callback must not be null, since both paths call it; seeContent may be null.
     */
    public static void showPy(Activity activity, IPyCallback callback, ISeeContent seeContent) {
        if (PrivacyPolicyUserAgreementUtil.isAgreeed()) {
            callback.sure();
            return;
        }
        Dialog dialog = new Dialog(activity);
        View view = View.inflate(activity, R.layout.net_dialog_py, null);
        TextView content = view.findViewById(R.id.net_py_content);
        String agreement = activity.getString(R.string.net_py_agreement);
        String privacy = activity.getString(R.string.net_py_privacy);
        SpannableStringBuilder text = new SpannableStringBuilder(activity.getString(R.string.net_py_content_start));
        link(text, agreement, new Runnable() {
            @Override
            public void run() {
                if (seeContent != null) seeContent.goAgreement();
            }
        });
        text.append(activity.getString(R.string.net_py_and));
        link(text, privacy, new Runnable() {
            @Override
            public void run() {
                if (seeContent != null) seeContent.goPrivacy();
            }
        });
        text.append(activity.getString(R.string.net_py_content_end));
        content.setText(text);
        // A ClickableSpan only receives clicks when its TextView has a movement method like this
        // one.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.net_py_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before sure(), so a showPy called from within sure() returns at
                // once.
                PrivacyPolicyUserAgreementUtil.setAgreeed();
                dialog.dismiss();
                callback.sure();
            }
        });
        view.findViewById(R.id.net_py_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.cancel();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Appends label and makes exactly its characters clickable: with 12 characters already in text
     * and a 4-character label, the span covers 12 to 16. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
     * appended afterwards, such as net_py_and, out of the span.
     */
    private static void link(SpannableStringBuilder text, String label, Runnable onClick) {
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.run();
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
