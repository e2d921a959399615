/*
 * Callbacks for two socket states, inactive and idle.
 */
package com.obmelix.listener;

public interface SocketListener {
    void onSocketInactive();

    void onSocketIdle();
}
