/*
 * Builds and removes ad containers layered over an Activity's content. Each generate method looks
 * up the android.R.id.content FrameLayout, adds a new layout to it as its last, top-most child and
 * returns a layout for the caller to fill. destroySelf detaches such a view from its parent again.
 * addMask combines the two: it adds a full-size clickable container that absorbs touches, then
 * removes it after a delay. All of them change the view tree, so they belong on the UI thread.
 */
package com.lt.sdk.base.common.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.lt.sdk.base.common.log.Log;

public class AdUtils {

    /**
     * Compared with equals in generateBannerViewContainer; any other pos, null included, places
     * the banner at the bottom.
     */
    public static  String POS_TOP = "TOP";

    // 自定义生成广告容器
    public static ViewGroup generateCustomAdContainer(Activity activity, FrameLayout.LayoutParams params) {
        FrameLayout contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);  //获取content
        FrameLayout containerView = new FrameLayout(activity);
        // The same params are set here and passed to addView, so the container is sized and placed
        // exactly as the caller's FrameLayout params say.
        containerView.setLayoutParams(params);
        contentView.addView(containerView, params);
        containerView.requestLayout();
        return containerView;
    }

    // 生成banner广告容器
    public static ViewGroup generateBannerViewContainer(Activity activity, String pos){
        FrameLayout contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);  //获取content
        LinearLayout viewContainer = new LinearLayout(activity);
        viewContainer.setOrientation(LinearLayout.VERTICAL);
        viewContainer.setGravity(Gravity.FILL_HORIZONTAL);
        viewContainer.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The content FrameLayout converts these LinearLayout params into its own
        // FrameLayout.LayoutParams when adding, which is what makes the cast below valid; the
        // gravity set next pins the full-width bar to the top or bottom.
        contentView.addView(viewContainer, mLayoutParams);
        // 位置
        if(POS_TOP.equals(pos)){
            ((FrameLayout.LayoutParams)viewContainer.getLayoutParams()).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            ((FrameLayout.LayoutParams)viewContainer.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        viewContainer.requestLayout();
        return viewContainer;
    }
    // 全屏广告用，生成独立容器 LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
    public static ViewGroup generateFullViewContainer(Activity activity) {
        //获取content
        FrameLayout contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        LinearLayout fullContainer = new LinearLayout(activity);
        fullContainer.setOrientation(LinearLayout.VERTICAL);
        fullContainer.setGravity(Gravity.FILL_HORIZONTAL);
        fullContainer.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Full width and height, and added after the existing children, so it is drawn above
        // everything already in the content view.
        contentView.addView(fullContainer, mLayoutParams);
        fullContainer.requestLayout();
        return fullContainer;
    }
    // 生成容器
    public static ViewGroup generateViewContainer(Activity activity, FrameLayout.LayoutParams params) {
        //获取content
        FrameLayout contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        LinearLayout mLinearLayout = new LinearLayout(activity);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // 位置
        if(params.gravity == Gravity.CENTER){
            // Only a gravity exactly equal to Gravity.CENTER takes this branch: a full-size
            // clickable wrapper centres the layout and absorbs touches meant for views beneath it.
            LinearLayout centerContainer = new LinearLayout(activity);
            LinearLayout.LayoutParams centerContainerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            centerContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            contentView.addView(centerContainer, centerContainerParams);//代码安插到界面上
            centerContainer.setClickable(true);
            centerContainer.addView(mLinearLayout, params);
        } else {
            contentView.addView(mLinearLayout, params);
        }

        mLinearLayout.requestLayout();
        // In the centred case this is the inner layout, so its parent is the wrapper, not the
        // content view.
        return mLinearLayout;
    }

    // 生成网格容器
    public static ViewGroup generateGridViewContainer(Activity activity, GridLayout.LayoutParams params) {
        //获取content
        ViewGroup contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        GridLayout mGridLayout = new GridLayout(activity);
        // The grid is sized by the caller's params and sits above the existing content.
        contentView.addView(mGridLayout, params);
        mGridLayout.requestLayout();
        return mGridLayout;
    }

    // 销毁自身
    public static void destroySelf(View view) {
        // A null view or one with no parent is left alone.
        if(view != null){
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent != null && parent instanceof ViewGroup) {
                parent.removeView(view);
            }
        }
    }

    public static void addMask(Activity activity, long delayTime){
        Log.d("add mask");
        ViewGroup viewGroup = generateFullViewContainer(activity);
        viewGroup.setClickable(true);

        // new Handler() binds to the calling thread's Looper, so that thread needs one;
        // runOnUiThread then moves the removal to the UI thread, e.g. a delayTime of 500 blocks
        // taps for about half a second.
        Handler handler = new Handler();
        handler.postDelayed(() -> activity.runOnUiThread(() -> {
            AdUtils.destroySelf(viewGroup);
            Log.d("destroy mask");
        }), delayTime);
    }
}
