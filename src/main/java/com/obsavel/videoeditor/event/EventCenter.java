/*
 * Keeps one shared registry that maps event ids to listener lists. register and unregister change
 * it under the instance lock, and post delivers at once to every listener for the event's id.
 */
package com.obsavel.videoeditor.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus: listeners register under an event id; an export posts its progress (id 10).
 */
public class EventCenter {
    private static final EventCenter instance = new EventCenter();

    private final Map<Integer, List<OnMessageListener>> listeners =
            new HashMap<Integer, List<OnMessageListener>>();

    public static EventCenter getInstance() {
        return instance;
    }

    public synchronized void register(int id, OnMessageListener listener) {
        List<OnMessageListener> list = listeners.get(id);
        if (list == null) {
            list = new ArrayList<OnMessageListener>();
            listeners.put(id, list);
        }
        // A listener registered twice under one id still gets each event once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(int id, OnMessageListener listener) {
        List<OnMessageListener> list = listeners.get(id);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Hands the event to each listener registered under its id, on the caller's thread. */
    public void post(MessageEvent event) {
        List<OnMessageListener> list;
        synchronized (this) {
            list = listeners.get(event.getId());
            // Copying the list under the lock lets listeners register or unregister while they are
            // being called, without a ConcurrentModificationException. It also lets other threads
            // post at the same time.
            list = list == null ? null : new ArrayList<OnMessageListener>(list);
        }
        if (list != null) {
            for (OnMessageListener listener : list) {
                listener.onMessage(event);
            }
        }
    }
}
