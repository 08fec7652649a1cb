package com.obsavel.videoeditor.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus: listeners register under an event id (the app has no sender of events).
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
}
