/*
 * Checks the privacy float window that ExampleActivity shows once the SDK has fetched its privacy
 * config from the server started by SdkTestSupport, and the PrivacyDialog opened from that window.
 * Before the activity is built, the active network is set through the ConnectivityManager shadow;
 * with no network, no window appears. Views are found by exact text with find, the dialog through
 * ShadowDialog, and opened links through the application shadow's queue of started activities.
 * idleFor moves the main looper's clock so the window's fold delay can pass without real waiting.
 */
package com.lt.sdk.base.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lt.sdk.base.SdkTestSupport;
import com.lt.sdk.example.ExampleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * The example host's activity starts the SDK, which fetches the privacy config from the server
 * stand-in and shows the float window; its privacy item opens the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyFloatTest {

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk();
    }

    @Test
    public void floatIconOpensTheDialogStaysOpenWhileItShowsAndCloses() throws Exception {
        SdkTestSupport.startServer();
        // A connected Wi-Fi network is made the active one before setup starts the SDK.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        // The config arrives asynchronously, so the test polls until the window's first label is
        // in the content view.
        SdkTestSupport.idleUntil(() -> find(content, "隐私") != null);

        // Clicking that label expands the window, showing the privacy item and the close item.
        find(content, "隐私").performClick();
        TextView privacyItem = find(content, "隐私政策");
        assertTrue(privacyItem.isShown());
        assertTrue(find(content, "关闭").isShown());

        privacyItem.performClick();
        // The privacy item opens a PrivacyDialog, which ShadowDialog reports as the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        View dialogView = dialog.getWindow().getDecorView();
        assertNotNull(find(dialogView, "This demo game keeps no personal data. It sends a device ID to its own "
                + "server for sign-in, orders and saves."));
        // Each link text starts an ACTION_VIEW intent for its own URL, and each intent is checked
        // right after its click.
        find(dialogView, "《隐私政策》").performClick();
        assertLinkOpened("https://example.com/privacy");
        find(dialogView, "《用户协议》").performClick();
        assertLinkOpened("https://example.com/agreement");

        // One second past FOLD_DELAY_MS the window would fold, but the open dialog keeps it
        // expanded. After the dialog is dismissed, the same wait folds it.
        idleFor(FloatPrivacyWindow.FOLD_DELAY_MS + 1000);
        assertTrue("stays expanded while the dialog is open", privacyItem.isShown());
        find(dialogView, "我知道了").performClick();
        assertFalse(dialog.isShowing());
        idleFor(FloatPrivacyWindow.FOLD_DELAY_MS + 1000);
        assertFalse("folds after the dialog is dismissed", privacyItem.isShown());

        // Expanding again and clicking close removes the window, so its label leaves the view
        // tree.
        find(content, "隐私").performClick();
        find(content, "关闭").performClick();
        assertNull(find(content, "隐私"));
    }

    @Test
    public void withoutNetworkNoWindowShows() throws Exception {
        SdkTestSupport.startServer();
        // A null active network info means there is no connection.
        setNetwork(null);
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // There is no event to wait for, so the main looper is run 50 times with 20 ms real
        // pauses, about a second, giving a background fetch time to post the window.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(find(activity.findViewById(android.R.id.content), "隐私"));
    }

    private static void setNetwork(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    private static void assertLinkOpened(String url) {
        // getNextStartedActivity takes the oldest started intent off the queue, so consecutive
        // calls see the links in click order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The TextView under root whose text is exactly the given one, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
