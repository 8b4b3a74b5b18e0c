/*
 * State is kept in static maps keyed by service class name and is reset whenever Robolectric hands
 * out a new Application, that is, per test. offer() registers a service's binder with
 * ShadowApplication and marks the service bound, which keeps it from ever being retired. deliver()
 * drains the queue of started intents, numbering each start. waitFor() repeats delivery and
 * main-looper idling until its condition holds. Offers must precede the activity's bindService
 * calls for those binds to connect.
 */
package com.mivorio.dev86290.app229509;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays Android's part for the app's services under Robolectric, which starts none: resolves each
 * started or bound Intent through the manifest's intent filters, creates each service once, delivers
 * onStartCommand, and hands a service's binder to the screens that bind it. A service that nothing
 * binds is destroyed once it stops itself (at once, or after its last start), as Android does.
 */
public final class ServiceHost {
    /**
     * The Application the maps belong to, compared by identity.
     */
    private static Application app;
    private static final Map<String, Service> services = new HashMap<>();
    /**
     * Start id of each service's latest onStartCommand, compared with the id it passed to
     * stopSelf.
     */
    private static final Map<String, Integer> lastStartIds = new HashMap<>();
    /**
     * Names of offered services; retire() never destroys these.
     */
    private static final Set<String> bound = new HashSet<>();
    /**
     * One counter for all services, so after a reset the first delivered start gets id 1.
     */
    private static int startId;

    private ServiceHost() {
    }

    private static Application app() {
        Application current = RuntimeEnvironment.getApplication();
        // A new Application means a new test, so services from the previous one are dropped.
        if (current != app) {
            app = current;
            services.clear();
            lastStartIds.clear();
            bound.clear();
            startId = 0;
        }
        return app;
    }

    /** The one instance of a service, created on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Service> T get(Class<T> type) {
        Application context = app();
        Service service = services.get(type.getName());
        // A service that stopped itself with the id of its latest start is destroyed and replaced,
        // as stopSelf(startId) acts only for the last start. The null check on lastStartIds must
        // come first, because comparing with == unboxes the Integer, which throws on null.
        if (service != null && !bound.contains(type.getName()) && shadowOf(service).isStoppedBySelf()
                && lastStartIds.get(type.getName()) != null
                && shadowOf(service).getStopSelfId() == lastStartIds.get(type.getName())) {
            retire(type);
            service = null;
        }
        if (service == null) {
            // create() runs only onCreate; starts and binds are delivered separately.
            service = Robolectric.buildService(type, new Intent(context, type)).create().get();
            services.put(type.getName(), service);
        }
        return (T) service;
    }

    private static void retire(Class<? extends Service> type) {
        if (!bound.contains(type.getName())) {
            lastStartIds.remove(type.getName());
            services.remove(type.getName()).onDestroy();
        }
    }

    /** The service class that Android would pick for an intent: its component, else the manifest. */
    @SuppressWarnings("unchecked")
    public static Class<? extends Service> resolve(Intent intent) {
        String name;
        // An explicit component wins; otherwise the package manager matches the manifest's intent
        // filters.
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
            if (info == null) {
                throw new IllegalArgumentException("no service for " + intent);
            }
            name = info.serviceInfo.name;
        }
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    /** Lets later bindService calls with an intent equal to this one (extras aside) reach the service. */
    public static IBinder offer(Intent intent) {
        Class<? extends Service> type = resolve(intent);
        // onBind runs once here, and the same binder is then handed to every later bindService
        // with an equal intent.
        IBinder binder = get(type).onBind(intent);
        bound.add(type.getName());
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app(), type), binder);
        return binder;
    }

    /** offer() for an action intent of this package, as the app builds them. */
    public static IBinder offer(String action) {
        // Setting the package keeps resolution within the app.
        return offer(new Intent(action).setPackage(app().getPackageName()));
    }

    /** Delivers every intent started so far to its service; returns how many. */
    public static int deliver() {
        int count = 0;
        Intent intent;
        // The queue is read again after each delivery, so intents started during onStartCommand
        // are delivered in the same call.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> type = resolve(intent);
            ShadowService shadow = shadowOf(get(type));
            // Clears ShadowService's selfStopped flag so isStoppedBySelf below reflects only this
            // start.
            ReflectionHelpers.setField(shadow, "selfStopped", false);
            get(type).onStartCommand(intent, 0, ++startId);
            lastStartIds.put(type.getName(), startId);
            if (shadow.isStoppedBySelf()) {
                // it stopped itself at once, as a plain stopSelf() does
                retire(type);
            }
            count++;
        }
        return count;
    }

    /** Delivers started intents and runs the main looper until the condition holds or time runs out. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // Wall-clock time, not the looper's, so HTTP and background threads get real time to
        // finish.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            deliver();
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Checked after the condition, so at least one pass always runs, even with a zero
            // timeout.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
