package com.obsavel.videoeditor.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {
    @Test
    public void eventsReachTheListenersOfTheirIdOnTheMainThread() throws Exception {
        final List<String> got = new ArrayList<String>();
        OnMessageListener listener = new OnMessageListener() {
            @Override
            public void onMessage(MessageEvent event) {
                got.add(event.getId() + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "other"));
            }
        };
        EventCenter bus = EventCenter.getInstance();
        bus.register(11, listener);
        bus.register(11, listener);

        bus.post(new MessageEvent(11));
        bus.post(new MessageEvent(12));
        assertEquals("[11main]", got.toString());

        Thread sender = new Thread(() -> bus.post(new MessageEvent(11)));
        sender.start();
        sender.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[11main, 11main]", got.toString());

        bus.unregister(11, listener);
        bus.post(new MessageEvent(11));
        assertEquals(2, got.size());
    }
}
