// Stand-in for EventBusActivityScope (me.yokeyword.eventbusactivityscope, not served here): one
// EventBus for each Activity, dropped when the activity is destroyed.
package me.yokeyword.eventbusactivityscope;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps a weak map from each live activity to its bus; the first lookup for an application
 * registers lifecycle callbacks on it, so destroying an activity drops its entry and a later
 * lookup gets a new bus.
 */
public final class EventBusActivityScope {
    private static final Map<Activity, EventBus> BUSES = new WeakHashMap<>();
    private static Application watchedApplication;

    private EventBusActivityScope() {
    }

    /**
     * The bus of the activity. A null activity, or one already destroyed, gets a fresh bus that
     * nobody shares.
     */
    public static EventBus getDefault(Activity activity) {
        if (activity == null) {
            return new EventBus();
        }
        EventBus bus = BUSES.get(activity);
        if (bus == null) {
            bus = new EventBus();
            if (!activity.isDestroyed()) {
                watch(activity.getApplication());
                BUSES.put(activity, bus);
            }
        }
        return bus;
    }

    private static void watch(Application application) {
        if (application == watchedApplication) {
            return;
        }
        watchedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                BUSES.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
