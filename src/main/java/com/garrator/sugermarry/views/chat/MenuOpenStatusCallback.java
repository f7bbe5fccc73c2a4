/*
 * Callback interface with two no-argument hooks, close and open.
 */
package com.garrator.sugermarry.views.chat;

public interface MenuOpenStatusCallback {
    void close();
    void open();
}
