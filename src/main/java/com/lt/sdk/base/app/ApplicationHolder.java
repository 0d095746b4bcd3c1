/*
 * Keeps the Application and turns its lifecycle callbacks into SDK setup and reporting, acting
 * only in the app's main process. attachBaseContext must run first: it stores the Application and
 * starts logging. onApplicationCreate then sets SDK parameters, loads plugins and registers
 * activity callbacks on that stored Application. Those callbacks count activities between start
 * and stop and hand each resumed activity to SDKPlatform, while the memory callbacks report events
 * through SDKPlatform.
 */
package com.lt.sdk.base.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import com.lt.sdk.base.common.log.Log;
import com.lt.sdk.base.plugin.PluginManager;
import com.lt.sdk.base.pub.SDKPlatform;
import com.lt.sdk.base.server.ServerManager;

import org.json.JSONObject;

import java.util.List;

public class ApplicationHolder {
    /**
     * Set only by attachBaseContext in the main process; it stays null in other processes and
     * until that call.
     */
    private static Application currApplication;
    /**
     * Activities started but not yet stopped, e.g. 0 becomes 1 on a first onActivityStarted and
     * returns to 0 on its onActivityStopped; only the callbacks registered below change it.
     */
    private static int activityAmount;

    /**
     * Any exception during the lookup counts the process as main, so the callers carry on instead
     * of returning early.
     */
    private static boolean isMainProcess(Context context) {
        try {
            String mainProcessName = context.getPackageName();
            String currentProcessName = getCurrentProcessName(context);
            return mainProcessName.equals(currentProcessName);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Searches the running processes for this pid; with no match the result stays empty, which
     * never equals a package name, so isMainProcess reports false.
     */
    private static String getCurrentProcessName(Context context) {
        int myPid = Process.myPid();
        String currentProcessName = "";
        List<ActivityManager.RunningAppProcessInfo> processInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.pid == myPid) {
                currentProcessName = processInfo.processName;
            }
        }
        return currentProcessName;
    }

    public static void attachBaseContext(Application application, Context baseContext) {
        if (!isMainProcess(application)) {
            return;
        }
        // This must happen before onApplicationCreate, because registerActivityLifecycle registers
        // its callbacks on the Application stored here.
        currApplication = application;
        Log.init(baseContext);
        Log.d("attachBaseContext");
    }

    public static void onApplicationCreate(Application application) {
        if (!isMainProcess(application)) {
            return;
        }
        Log.d("base call onApplicationCreate");
        // 加载三方相关插件
        ServerManager.getInstance().initSDKParam(application);
        PluginManager.getInstance().loadPlugins(application);

        registerActivityLifecycle();
    }

    public static void onLowMemory(Application application) {
        if (!isMainProcess(application)) {
            return;
        }
        Log.d("base call onLowMemory");
        try {
            JSONObject data = new JSONObject();
            // Event 10 with a fixed {"key":1} payload; onTrimMemory reports under the same event
            // number with the trim level instead.
            data.put("key", 1);
            SDKPlatform.getInstance().reportEvent(10, "memory_low", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onTrimMemory(Application application, int level) {
        if (!isMainProcess(application)) {
            return;
        }
        Log.d("base call onTrimMemory level:" + level);
        try {
            JSONObject data = new JSONObject();
            data.put("level", level);
            SDKPlatform.getInstance().reportEvent(10, "memory_level", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onTerminate(Application application) {
        if (!isMainProcess(application)) {
            return;
        }
        Log.destory();
    }

    /**
     * Each call registers another callback object, so a second call would count every start and
     * stop twice in activityAmount.
     */
    public static void registerActivityLifecycle() {
        if (!isMainProcess(currApplication)) {
            return;
        }
        Log.d("add ================ registerActivityLifecycle");
        currApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d("onActivityCreated name:" + activity.getClass().getName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d("onActivityStarted name:" + activity.getClass().getName() + ",activityAmount:" + activityAmount);
                // The count in the log line above is the value before this activity is added.
                activityAmount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d("onActivityResumed name:" + activity.getClass().getName());
                // Every resume overwrites SDKPlatform's activity, so it holds the most recently
                // resumed one.
                SDKPlatform.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d("onActivityPaused name:" + activity.getClass().getName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d("onActivityStopped name:" + activity.getClass().getName() + ",activityAmount:" + activityAmount);
                activityAmount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d("onActivityDestroyed name:" + activity.getClass().getName());
            }
        });
    }

    public static void setIsClickJumped(boolean isClickJumped) {
    }

    public static Application getCurrApplication() {
        return currApplication;
    }
}
