/*
 * Shows a floating privacy icon over the main activity when a remote configuration enables it.
 * initPrivacyFloat checks the network, fetches the configuration and hands the JSON to
 * PrivacyCtrl, then moves to the main thread to build the window. showPrivacyFloat reads the state
 * that PrivacyCtrl now holds, so it only makes sense after initCtrl has run. Tapping the back item
 * opens a PrivacyDialog and flags the window as being operated until that dialog is dismissed.
 */
package com.lt.sdk.base.privacy;

import com.lt.sdk.base.api.IApiListener;
import com.lt.sdk.base.api.impl.PrivacyFloatConfigApi;
import com.lt.sdk.base.common.log.Log;
import com.lt.sdk.base.common.utils.SDKTools;
import com.lt.sdk.base.control.ctrl.PrivacyCtrl;
import com.lt.sdk.base.pub.SDKPlatform;

import org.json.JSONObject;

public class PrivacyFloatHelper {
    private static PrivacyFloatHelper instance;

    public static PrivacyFloatHelper getInstance() {
        if (instance == null) {
            instance = new PrivacyFloatHelper();
        }
        return instance;
    }

    public void initPrivacyFloat() {
        // With no network the configuration query is skipped, so no float appears, and nothing in
        // this class retries later.
        if (!SDKTools.isNetworkAvailable(SDKPlatform.getInstance().getMainActivity())) {
            Log.e("network fail ,do not initPrivacyFloat");
            return;
        }
        PrivacyFloatConfigApi.queryPrivacyFloatConfig(new IApiListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                PrivacyCtrl.getInstance().initCtrl(data);
                // The window is a UI object, so it is built on the main thread whatever thread
                // this callback arrives on.
                SDKPlatform.getInstance().runOnMainThread(()->   showPrivacyFloat());
            }

            @Override
            public void onFailed(int code, String error) {

            }
        });
    }


    /**
     * Kept in a field so the click callbacks below can reach the window they belong to.
     */
    private FloatPrivacyWindow floatPrivacyWindow;

    private void showPrivacyFloat() {
        if (!PrivacyCtrl.getInstance().isOpen()) {
            Log.d("privacy float is not open");
            return;
        }
        floatPrivacyWindow = new FloatPrivacyWindow(SDKPlatform.getInstance().getMainActivity(), 1, 300,
                PrivacyCtrl.getInstance().getIconUrl(), new FloatPrivacyWindow.IOnItemClicked() {
            @Override
            public void onExpand() {

            }

            @Override
            public void onBackItemClick() {
                PrivacyDialog privacyDialog = new PrivacyDialog(SDKPlatform.getInstance().getMainActivity());
                privacyDialog.show();
                // The flag is set only while the dialog is visible; the dismiss listener below
                // clears it again.
                floatPrivacyWindow.setExpandedHasOperator(true);
                privacyDialog.setOnDismissListener(dialog -> {
                    floatPrivacyWindow.setExpandedHasOperator(false);
                });

            }

            @Override
            public void onCloseItemClick() {

            }

            @Override
            public void onClose() {
            }
        });
        floatPrivacyWindow.show();
    }

}
