/*
 * Wraps one static Otto bus so events reach subscribers on the main thread. Posts made on the main
 * thread dispatch at once, and others are queued to a main-looper Handler; postDelayed waits on
 * that handler and then posts.
 */
package com.weltatra.app.bus;

import android.os.Handler;
import android.os.Looper;

import com.weltatra.app.utils.Logger;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class EventBus {

    private static final String TAG = EventBus.class.getSimpleName();

    /**
     * ThreadEnforcer.ANY turns off Otto's own thread check, because post handles the thread
     * switch.
     */
    private static final Bus EVENT_BUS = new Bus(ThreadEnforcer.ANY);
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

    private EventBus() {

    }

    public static void postDelayed(Object event, long delay) {
        MAIN_THREAD.postDelayed(()-> post(event), delay);
    }

    public static void post(Object event) {
        Logger.debug(TAG, "post: " + event.toString());

        Looper myLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();

        // Looper.myLooper is null on threads without a looper, so those threads also take the
        // queued path.
        if (null != myLooper && myLooper.equals(mainLooper)) {
            EVENT_BUS.post(event);
        } else {
            MAIN_THREAD.post(() -> EVENT_BUS.post(event));
        }
    }

    public static void register(Object subscriber) {
        Logger.debug(TAG, "register: " + subscriber.toString());

        EVENT_BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        Logger.debug(TAG, "unregister: " + subscriber.toString());

        EVENT_BUS.unregister(subscriber);
    }
}
