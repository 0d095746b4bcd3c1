/*
 * Reads a plugin list from an XML asset, creates each listed class by reflection, and then fans
 * app and activity events out to those plugins. loadPlugins fills the plugins list and immediately
 * calls onAppCreate on each created instance. initAllPlugin, called afterwards with an Activity,
 * hands each plugin to the manager for its type, keeping only the first channel and first ad
 * plugin. The remaining public methods forward lifecycle callbacks to every created plugin in
 * config order. They also delegate ad, report, login, payment and exit calls to the AdManager,
 * ReportManager, ImputeManager, OtherManager and ChannelManager singletons.
 */
package com.lt.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import com.lt.sdk.base.common.log.Log;
import com.lt.sdk.base.common.utils.ClassUtils;
import com.lt.sdk.base.common.utils.SDKDateUtils;
import com.lt.sdk.base.common.utils.SDKTools;
import com.lt.sdk.base.control.AdControl;
import com.lt.sdk.base.listener.IExitListener;
import com.lt.sdk.base.listener.IQueryAllNotCompleteOrderCallback;
import com.lt.sdk.base.model.AdInstType;
import com.lt.sdk.base.model.PayParams;
import com.lt.sdk.base.model.UserExtraData;
import com.lt.sdk.base.plugin.ad.AdManager;
import com.lt.sdk.base.plugin.ad.IAd;
import com.lt.sdk.base.plugin.channel.ChannelManager;
import com.lt.sdk.base.plugin.channel.IChannel;
import com.lt.sdk.base.plugin.impute.ImputeManager;
import com.lt.sdk.base.plugin.other.OtherManager;
import com.lt.sdk.base.plugin.report.ReportManager;
import com.lt.sdk.base.plugin.stat.StatManager;
import com.lt.sdk.base.plugin.umg.UmengManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 插件管理类，中央协调插件
 */
public class PluginManager {
    /**
     * Created lazily on the first getInstance call; the constructor is also public, so other
     * instances can exist, each with its own empty plugin list.
     */
    private static PluginManager instance;
    /**
     * One entry per valid plugin tag, in file order; entries whose class could not be instantiated
     * stay here with a null plugin and are skipped by every loop below.
     */
    private List<PluginModel> plugins;
    //渠道插件
    private IChannel channelPlugin;
    //广告插件
    private IAd adPlugin;

    public PluginManager() {
        plugins = new ArrayList<>();
    }

    public static PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * 初始化所有插件
     *
     * @param activity
     */
    public void initAllPlugin(Activity activity) {
        //初始化参数集合
        SDKDateUtils.getInstance().initAllParams();

        //初始化插件
        for (PluginModel plugin : plugins) {
            // loadPlugins still adds models whose reflective instantiation returned null; they are
            // logged and skipped here.
            if (plugin.getPlugin() == null) {
                Log.e("plugin instance failed." + plugin.getClazz());
                continue;
            }
            try {
                // The type is the raw attribute string from the XML, so matching is exact and
                // case-sensitive; for example, "Channel" falls to default.
                switch (plugin.getType()) {
                    case "channel":
                        // Only the first channel plugin in file order is kept and initialized;
                        // later channel entries are passed over here, though they still receive
                        // lifecycle callbacks.
                        if (channelPlugin == null) {
                            channelPlugin = (IChannel) plugin.getPlugin();
                            ChannelManager.getInstance().initPlugin(activity, channelPlugin);
                        }
                        break;
                    case "ad":
                        if (adPlugin == null) {
                            adPlugin = (IAd) plugin.getPlugin();
                            AdManager.getInstance().initPlugin(activity, adPlugin);
                            // AdControl.init runs right after the ad plugin is handed to
                            // AdManager, and only once, since it sits inside the same
                            // first-ad-plugin guard.
                            AdControl.getInstance().init(activity);
                        }
                        break;
                    // Unlike channel and ad, these types pass the PluginModel itself, and every
                    // entry of the type is handed on, not just the first.
                    case "umg":
                        UmengManager.getInstance().initPlugin(activity, plugin);
                        break;
                    case "report":
                        ReportManager.getInstance().initPlugin(activity, plugin);
                        break;
                    case "impute":
                        ImputeManager.getInstance().initPlugin(activity, plugin);
                        break;
                    case "other":
                        OtherManager.getInstance().initPlugin(activity, plugin);
                        break;
                    case "stat":
                        StatManager.getInstance().initPlugin(activity, plugin);
                        break;
                    // continue jumps to the next plugin, so unknown types also skip the log line
                    // after the switch.
                    default:
                        //未知类型不初始化
                        continue;
                }
                // Logged after the manager call returns; a throw in initPlugin goes to the catch
                // below instead, and the loop moves on to the next plugin.
                Log.d("begin to init plugin type:" + plugin.getType() + "; class:" + plugin.getClazz());
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("initPlugin error:" + e.getMessage());
            }
        }
    }

    /**
     * 加载插件
     */
    public void loadPlugins(Context context) {
        // The asset name is stored Base64-encoded and decoded at runtime. The returned string is
        // the file's XML content, which is fed straight to the parser.
        String xmlContent = SDKTools.getAssetConfigs(context, new String(Base64.decode("bHRfcGx1Z2luX2NvbmZpZy54bWw=", Base64.DEFAULT)));
        // Without the config content no plugins are loaded, so lifecycle calls and initAllPlugin
        // find an empty list.
        if (xmlContent == null) {
            Log.e("fail to load lt_plugin_config.xml");
            return;
        }
        final XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xmlContent));
            int eventType = parser.getEventType();
            // Walks every parse event; only START_TAG events named plugin are examined, and all
            // others fall through to parser.next().
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String type;
                String name;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("plugin".equals(parser.getName())) {
                            name = parser.getAttributeValue(null, "name");
                            type = parser.getAttributeValue(null, "type");
                            Log.i("current load plugin:" + type + ";name:" + name);
                            // Tags missing either attribute, or with an empty value, are skipped
                            // and not recorded.
                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type)) {
                                PluginModel plugin = new PluginModel();
                                plugin.setType(type);
                                plugin.setClazz(name);
                                // The class name comes from the name attribute and is built via
                                // its no-argument constructor; a class that is not an IPlugin
                                // throws at this cast, ending the parse in the catch below.
                                IPlugin instance = (IPlugin) ClassUtils.doNoArgsInstance(plugin.getClazz());
                                if (instance != null) {
                                    plugin.setPlugin(instance);
                                }
                                // Added even when the instance is null, so the entry is kept for
                                // the failure log in initAllPlugin; calling loadPlugins again
                                // appends to this list rather than replacing it.
                                plugins.add(plugin);
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            // onAppCreate runs once parsing has finished; if parsing threw, it is skipped,
            // although entries added before the error remain in the list.
            if (plugins.size() > 0) {
                onAppCreate(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each lifecycle method below forwards to every non-null plugin in load order, including
     * channel or ad entries that initAllPlugin did not keep.
     */
    public void onStart() {
        for (PluginModel plugin : plugins) {
            if (plugin.getPlugin() == null) {
                continue;
            }
            plugin.getPlugin().onStart();
        }
    }

    public void onRestart() {
        for (PluginModel plugin : plugins) {
            if (plugin.getPlugin() == null) {
                continue;
            }
            plugin.getPlugin().onRestart();
        }
    }

    /**
     * Also called by loadPlugins right after parsing, so calling it again delivers the event to
     * each plugin a second time.
     */
    public void onAppCreate(Context context) {
        for (PluginModel plugin : plugins) {
            if (plugin.getPlugin() == null) {
                continue;
            }
            plugin.getPlugin().onAppCreate(context);
        }
    }

    public void onResume() {
        for (PluginModel plugin : plugins) {
            if (plugin.getPlugin() == null) {
                continue;
            }
            plugin.getPlugin().onResume();
        }
    }

    public void onPause() {
        for (PluginModel plugin : plugins) {
            if (plugin.getPlugin() == null) {
                continue;
            }
            plugin.getPlugin().onPause();
        }
    }

    public void onStop() {
        for (PluginModel plugin : plugins) {
            if (plugin.getPlugin() == null) {
                continue;
            }
            plugin.getPlugin().onStop();
        }
    }

    public void onDestroy() {
        for (PluginModel plugin : plugins) {
            if (plugin.getPlugin() == null) {
                continue;
            }
            plugin.getPlugin().onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PluginModel plugin : plugins) {
            if (plugin.getPlugin() == null) {
                continue;
            }
            plugin.getPlugin().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The ad methods below delegate straight to the AdManager singleton and add no checks of their
     * own.
     */
    public void showBanner(int pos) {
        AdManager.getInstance().showBanner(pos);
    }

    public void hideBanner() {
        AdManager.getInstance().hideBanner();
    }

    public boolean getIntersFlag() {
        return AdManager.getInstance().getIntersFlag();
    }

    public void showInters() {
        AdManager.getInstance().showInters();
    }

    public boolean getVideoFlag() {
        return AdManager.getInstance().getVideoFlag();
    }

    public void showVideo() {
        AdManager.getInstance().showVideo();
    }

    public boolean getNativeBigFlag() {
        return AdManager.getInstance().getNativeBigFlag();
    }

    public void showNativeBig() {
        AdManager.getInstance().showNativeBig();
    }

    public void hideNativeBig() {
        AdManager.getInstance().hideNativeBig();
    }

    public boolean getFloatIconFlag() {
        return AdManager.getInstance().getFloatIconFlag();
    }

    public void showFloatIcon(double x, double y) {
        AdManager.getInstance().showFloatIcon(x, y);
    }

    public void hideFloatIcon() {
        AdManager.getInstance().hideFloatIcon();
    }

    /**
     * The same event goes to both ReportManager and ImputeManager, report first; user properties
     * below go only to ReportManager.
     */
    public void reportEvent(int eventHandleType, String eventKey, JSONObject attJson) {
        ReportManager.getInstance().reportEvent(eventHandleType, eventKey, attJson);
        ImputeManager.getInstance().reportEvent(eventHandleType, eventKey, attJson);
    }

    public void reportEvent(int eventHandleType, String eventKey, Map<String, Object> attMap) {
        ReportManager.getInstance().reportEvent(eventHandleType, eventKey, attMap);
        ImputeManager.getInstance().reportEvent(eventHandleType, eventKey, attMap);
    }

    public void setUserProperty(JSONObject attJson) {
        ReportManager.getInstance().setUserProperty(attJson);
    }

    public void setUserProperty(Map<String, Object> attMap) {
        ReportManager.getInstance().setUserProperty(attMap);
    }

    public boolean isSupportVisitorLogin() {
        return OtherManager.getInstance().isSupportVisitorLogin();
    }

    /**
     * Both support checks ask ChannelManager by method-name string, "login" and "exit"
     * respectively.
     */
    public boolean isSupportLogin() {
        return ChannelManager.getInstance().isSupportMethod("login");
    }

    public boolean isSupportExit() {
        return ChannelManager.getInstance().isSupportMethod("exit");
    }

    public void login() {
        ChannelManager.getInstance().login();
    }

    public void visitorLogin() {
        OtherManager.getInstance().visitorLogin();
    }

    public void exit(IExitListener listener) {
        // With virtual exit enabled, an ad of the type AdControl picks is shown in place of the
        // channel exit; showWithAdInstType runs only if isReadyWithAdInstType returned true.
        if (AdControl.getInstance().isInvokeVirtual(true)) {//展示虚拟退出
            AdInstType adInstType = AdControl.getInstance().getVirtualPopupType();
            if (isReadyWithAdInstType(adInstType) && showWithAdInstType(adInstType)) {
                AdControl.getInstance().triggerExitAdMark();
                // When the ad is shown, the channel exit is skipped, so the listener is not called
                // on this path.
                return;
            }
        }
        // Reached when virtual exit is off, the ad is not ready, or showing it returned false.
        ChannelManager.getInstance().exit(listener);
    }

    public void invokeSpecialMethod(String method) {
        // The channel takes precedence: if both support the method, only the channel runs it, and
        // if neither does, the call does nothing.
        if (ChannelManager.getInstance().isSupportMethod(method)) {
            ChannelManager.getInstance().invokeSpecialMethod(method);
        } else if (AdManager.getInstance().isSupportMethod(method)) {
            AdManager.getInstance().invokeSpecialMethod(method);
        }
    }

    public void pay(PayParams payParams) {
        ChannelManager.getInstance().pay(payParams);
    }

    public void queryAllNotCompleteOrder(IQueryAllNotCompleteOrderCallback callback) {
        ChannelManager.getInstance().queryAllNotCompleteOrder(callback);
    }

    public void consumeOrder(String orderId) {
        ChannelManager.getInstance().consumeOrder(orderId);
    }

    /**
     * These private helpers let exit check readiness and then show an ad of one type through
     * AdManager.
     */
    private boolean isReadyWithAdInstType(AdInstType type) {
        return AdManager.getInstance().isReadyWithAdInstType(type);
    }

    private boolean showWithAdInstType(AdInstType type) {
        return AdManager.getInstance().showWithAdInstType(type);
    }

    public void submitExtraData(UserExtraData userData) {
        ChannelManager.getInstance().submitExtraData(userData);
    }
}
