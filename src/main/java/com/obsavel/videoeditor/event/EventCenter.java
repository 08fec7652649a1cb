package com.obsavel.videoeditor.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus: listeners register under an event id, and each posted event reaches the
 * listeners of its id on the main thread.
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

    /**
     * Delivers at once on the main thread; from another thread the delivery is queued there.
     */
    public void post(final MessageEvent event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(MessageEvent event) {
        List<OnMessageListener> targets;
        synchronized (this) {
            List<OnMessageListener> list = listeners.get(event.getId());
            if (list == null) {
                return;
            }
            targets = new ArrayList<OnMessageListener>(list);
        }
        for (OnMessageListener listener : targets) {
            listener.onMessage(event);
        }
    }
}
