/*
 * Stand-in for the Android support library's LocalBroadcastManager, which is served only as an
 * AAR that Maven can't put on a class path. It holds only what this SDK calls: one instance per
 * application, receivers registered with a filter, and broadcasts delivered on the calling thread.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class LocalBroadcastManager {

    private static final Map<Context, LocalBroadcastManager> instances = new WeakHashMap<>();

    private final Context appContext;
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        synchronized (instances) {
            LocalBroadcastManager instance = instances.get(appContext);
            if (null == instance) {
                instance = new LocalBroadcastManager(appContext);
                instances.put(appContext, instance);
            }
            return instance;
        }
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    /**
     * Calls every receiver whose filter has the intent's action, on this thread; returns whether
     * any was called.
     */
    public boolean sendBroadcast(Intent intent) {
        List<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < receivers.size(); i++) {
                if (filters.get(i).hasAction(intent.getAction())) {
                    matched.add(receivers.get(i));
                }
            }
        }
        for (BroadcastReceiver receiver : matched) {
            receiver.onReceive(appContext, intent);
        }
        return !matched.isEmpty();
    }
}
