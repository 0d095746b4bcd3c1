/*
 * Builds a floating view tree in code and drives it from the main thread through one Handler. show
 * builds a horizontal row holding the round icon and a hidden row of two items, and attaches it to
 * the content frame. It then starts an off-thread icon download whose result is posted back
 * through the same handler. expand, fold and setExpandedHasOperator share foldRunnable and the
 * hasOperator flag; each clears any pending fold before perhaps posting a new one, so at most one
 * fold is ever queued.
 */
package com.lt.sdk.base.privacy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lt.sdk.base.common.log.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A small float icon over the activity's content (android.R.id.content, as AdUtils adds its
 * containers). Tapping it expands it into a privacy item and a close item; it folds back by itself
 * after FOLD_DELAY_MS unless an operation is under way (setExpandedHasOperator(true)).
 * <p>
 * The two ints, as PrivacyFloatHelper passes them ({@code 1, 300}): {@code side} is the screen edge the
 * icon sticks to, 1 = right and any other value = left; {@code y} is its distance from the top of the
 * content in dp.
 */
public class FloatPrivacyWindow {
    /**
     * onExpand fires on each expand and onBackItemClick comes from the privacy item. Tapping the
     * close item calls onCloseItemClick before the row is removed and onClose after.
     */
    public interface IOnItemClicked {
        void onExpand();
        void onBackItemClick();
        void onCloseItemClick();
        void onClose();
    }

    private static final int SIDE_RIGHT = 1;
    static final long FOLD_DELAY_MS = 3000;

    private final Activity activity;
    private final int side;
    private final int y;
    private final String iconUrl;
    private final IOnItemClicked listener;
    /**
     * Bound to the main looper, so the fold timer and the posted icon update both run on the UI
     * thread, whichever thread created the window.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks(foldRunnable) cancels whatever fold expand or
     * setExpandedHasOperator posted earlier.
     */
    private final Runnable foldRunnable = this::fold;
    /**
     * Stays null until show runs; once it is set, show returns early, so a second call adds
     * nothing.
     */
    private LinearLayout root;
    private TextView icon;
    private LinearLayout items;
    /**
     * Read by expand: when true, expanding posts no fold.
     */
    private boolean hasOperator;

    public FloatPrivacyWindow(Activity activity, int side, int y, String iconUrl, IOnItemClicked listener) {
        this.activity = activity;
        this.side = side;
        this.y = y;
        this.iconUrl = iconUrl;
        this.listener = listener;
    }

    /** While true the expanded window stays open; set back to false, the fold timer starts again. */
    public void setExpandedHasOperator(boolean b) {
        hasOperator = b;
        // Cleared first so that turning the flag on cancels a fold already counting down. With the
        // flag off, the 3000 ms start again from now, and only if the items are showing.
        handler.removeCallbacks(foldRunnable);
        if (!b && isExpanded()) {
            handler.postDelayed(foldRunnable, FOLD_DELAY_MS);
        }
    }

    /** Must run on the main thread. */
    public void show() {
        if (root != null) {
            return;
        }
        // The row becomes a child of this activity's content frame, so it lives and goes with this
        // activity's window.
        FrameLayout content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);

        // The placeholder until the icon is loaded, or for good when it cannot be.
        icon = label("隐私", 0xFF1E88E5, GradientDrawable.OVAL);
        icon.setGravity(Gravity.CENTER);
        // Overrides the 12 dp by 8 dp padding that label sets, so the text is centred in the full
        // 48 dp square.
        icon.setPadding(0, 0, 0, 0);
        // A tap toggles: an open row folds at once, and a closed one expands and starts the fold
        // timer.
        icon.setOnClickListener(v -> {
            if (isExpanded()) {
                fold();
            } else {
                expand();
            }
        });

        items = new LinearLayout(activity);
        // Hidden at first. isExpanded reads this visibility, so it is the only record of expanded
        // or folded.
        items.setVisibility(View.GONE);
        TextView privacy = label("隐私政策", 0xFF43A047, GradientDrawable.RECTANGLE);
        privacy.setOnClickListener(v -> listener.onBackItemClick());
        TextView close = label("关闭", 0xFF757575, GradientDrawable.RECTANGLE);
        close.setOnClickListener(v -> {
            listener.onCloseItemClick();
            // dismiss runs between the two callbacks, so onCloseItemClick sees the row still
            // attached and onClose sees it removed.
            dismiss();
            listener.onClose();
        });
        items.addView(privacy, itemParams());
        items.addView(close, itemParams());

        // For side 1 the items come first and the icon last, so the icon hugs the right edge and
        // the items open towards the left; any other side flips the order. The icon always gets a
        // fixed 48 dp square, while the items wrap their content.
        boolean right = side == SIDE_RIGHT;
        int size = dp(48);
        root.addView(right ? items : icon, right ? wrap() : new LinearLayout.LayoutParams(size, size));
        root.addView(right ? icon : items, right ? new LinearLayout.LayoutParams(size, size) : wrap());
        // Gravity pins the row to the top and the chosen edge of the FrameLayout; only the
        // vertical offset comes from y.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | (right ? Gravity.RIGHT : Gravity.LEFT));
        // With y = 300 on a density 2.0 screen, topMargin is 600 px.
        params.topMargin = dp(y);
        content.addView(root, params);
        // Started after the row is attached, so the placeholder is visible while the download
        // runs.
        loadIcon();
    }

    private void expand() {
        items.setVisibility(View.VISIBLE);
        listener.onExpand();
        // Any earlier pending fold is dropped, so expanding again restarts the full delay instead
        // of folding early.
        handler.removeCallbacks(foldRunnable);
        if (!hasOperator) {
            handler.postDelayed(foldRunnable, FOLD_DELAY_MS);
        }
    }

    private void fold() {
        // Also clears the timer, so a tap that folds leaves no stale fold pending.
        handler.removeCallbacks(foldRunnable);
        // Guarded because items is only created by show.
        if (items != null) {
            items.setVisibility(View.GONE);
        }
    }

    private boolean isExpanded() {
        return items != null && items.getVisibility() == View.VISIBLE;
    }

    private void dismiss() {
        handler.removeCallbacks(foldRunnable);
        // getParent is null once the row has been removed, so a second dismiss removes nothing.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
    }

    private void loadIcon() {
        // No thread is started for a null or empty URL.
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        // The download runs on a plain thread because Android throws on network calls made on the
        // main thread. The view is touched only inside handler.post.
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(iconUrl).openConnection();
                // Connect and read may each wait up to 10 s before throwing, which lands in the
                // catch below.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                Bitmap bitmap;
                // try-with-resources closes the stream, and finally disconnects even when decoding
                // throws.
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }
                // decodeStream gives null for data it cannot decode. In that case the placeholder
                // stays and nothing is logged.
                if (bitmap != null) {
                    handler.post(() -> {
                        icon.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                        // The text is cleared so the label does not draw over the loaded bitmap.
                        icon.setText("");
                    });
                }
            } catch (Exception e) {
                // Any network or decode failure is only logged; the icon keeps its placeholder.
                Log.e("privacy icon load failed: " + e);
            }
        }).start();
    }

    /**
     * Builds every text view of the window: white 13 sp text on a filled shape of the given
     * colour. The 16 dp corner radius only shows on RECTANGLE; an OVAL ignores it.
     */
    private TextView label(String text, int color, int shape) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(shape);
        bg.setColor(color);
        bg.setCornerRadius(dp(16));
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setBackground(bg);
        view.setPadding(dp(12), dp(8), dp(12), dp(8));
        return view;
    }

    private LinearLayout.LayoutParams itemParams() {
        LinearLayout.LayoutParams params = wrap();
        // Each item gets 4 dp on both sides, so the two items sit 8 dp apart.
        params.setMargins(dp(4), 0, dp(4), 0);
        return params;
    }

    private static LinearLayout.LayoutParams wrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        // Converts dp to px with the screen density, rounded: dp(48) on density 2.75 gives 132.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
