/*
 * Immutable carrier of an id, set once at construction and read by EventCenter.post.
 */
package com.obsavel.videoeditor.event;

/**
 * An event on the EventCenter bus; its id picks the listeners that get it.
 */
public class MessageEvent {
    private final int id;

    public MessageEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
