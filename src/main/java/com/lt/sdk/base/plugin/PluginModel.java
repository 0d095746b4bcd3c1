/*
 * Mutable record for one plug-in entry. All three fields start null and are set independently, so
 * a model may name a type and class while holding no instance.
 */
package com.lt.sdk.base.plugin;

/**
 * One plug-in entry of the XML asset: its type, its class and the instance (null when the class
 * could not be created).
 */
public class PluginModel {
    private String type;
    private String clazz;
    private IPlugin plugin;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public IPlugin getPlugin() {
        return plugin;
    }

    public void setPlugin(IPlugin plugin) {
        this.plugin = plugin;
    }
}
