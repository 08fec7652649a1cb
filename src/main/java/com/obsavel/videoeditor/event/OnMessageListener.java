/*
 * Called on the posting thread, once for each posted event.
 */
package com.obsavel.videoeditor.event;

/**
 * Receives the events posted to EventCenter under the ids it was registered for.
 */
public interface OnMessageListener {
    void onMessage(MessageEvent messageEvent);
}
