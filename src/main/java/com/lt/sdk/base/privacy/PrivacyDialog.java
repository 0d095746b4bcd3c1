/*
 * Builds the dialog's whole view in onCreate from code: a white vertical layout with the
 * scrollable PrivacyCtrl text, two tappable links and a button. The text and both URLs are read
 * from PrivacyCtrl each time the dialog is created, so they reflect whatever it holds at that
 * moment. Tapping a link starts an ACTION_VIEW intent for its URL and leaves the dialog open.
 */
package com.lt.sdk.base.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lt.sdk.base.control.ctrl.PrivacyCtrl;

/**
 * Shows PrivacyCtrl's content with the privacy policy and user agreement links; the button closes it.
 */
public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, so it runs before the layout is
        // built and set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // 16 dp in px, for example 48 on a density 3.0 screen. The links get half of it above and
        // below.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(Color.WHITE);

        TextView content = new TextView(context);
        content.setText(PrivacyCtrl.getInstance().getContent());
        content.setTextColor(Color.DKGRAY);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        // A height of 0 with weight 1 gives the scroll view all the space the links and button
        // leave, so long text scrolls instead of pushing the button off screen.
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(link("《隐私政策》", PrivacyCtrl.getInstance().getPrivacyPolicyUrl(), pad / 2));
        layout.addView(link("《用户协议》", PrivacyCtrl.getInstance().getUserAgreementUrl(), pad / 2));

        Button ok = new Button(context);
        ok.setText("我知道了");
        ok.setOnClickListener(v -> dismiss());
        layout.addView(ok);
        setContentView(layout);
    }

    private TextView link(String text, String url, int pad) {
        TextView link = new TextView(getContext());
        link.setText(text);
        link.setTextColor(0xFF1E88E5);
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link.setPadding(0, pad, 0, pad);
        // Each link captures its own URL, which is parsed only when it is tapped.
        link.setOnClickListener(v -> getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        return link;
    }
}
