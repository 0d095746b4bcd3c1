/*
 * ChannelManager.exit calls onGameExit directly when no channel plug-in is set.
 */
package com.lt.sdk.base.listener;

/**
 * Called when the channel has no exit of its own: the game shows its own exit.
 */
public interface IExitListener {
    void onGameExit();
}
