/*
 * Plays the Android system's part around the app under Robolectric. process() sets up each test's
 * app once, ending what the previous test's app left behind, and launch, runServices and bindable
 * call it first. Started activities and services are taken from the shadow application's queues.
 * Services live in one map keyed by class, so starting, binding and lookup all reach the same
 * instance. run advances the main looper's clock in one jump; waitUntil advances it in 10 ms steps
 * between real sleeps, so background threads can make progress.
 */
package com.eltero.eltero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.eltero.eltero.service.ElteroMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's host, Robolectric, doing for the app what Android does: it launches the launcher activity
 * that the manifest names, and runs the activities and services the app starts, with the messages
 * and delays on the main thread. Used by the start command (Start) and the job tests.
 */
public final class AppHost {
    /**
     * The Application that process() last set up; a different instance from RuntimeEnvironment
     * marks a new test.
     */
    private static Application application;
    /**
     * One controller per service class, shared by runServices, bindable and service, and emptied
     * when a new app starts.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Start ids grow across all services and are never reset, so each startCommand gets a new one.
     */
    private static int startId;

    /** Starts the MAIN/LAUNCHER activity of the manifest, as the home screen would. */
    public static Activity launch() {
        Application app = process();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first matching activity is used; a manifest with no launcher activity makes get(0)
        // throw.
        ActivityInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
        return start(main.setClassName(info.packageName, info.name));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity start(Intent intent) {
        Class<? extends Activity> type = classOf(intent).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity the app started last, or returns null when it started none. */
    public static Activity next() {
        // Taking the intent consumes it, so the same start is never returned twice.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Runs the services the app started: each is created once, then given every start intent. */
    public static void runServices() {
        Application app = process();
        Intent intent;
        // The queue is read until it is empty, so a start queued while a service runs is handled
        // in the same call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            final Intent started = intent;
            // The first intent for a class creates the service. Later intents reuse it, so a
            // running service only gets another startCommand.
            ServiceController<? extends Service> service = services.computeIfAbsent(classOf(started),
                    type -> Robolectric.buildService(type.asSubclass(Service.class), started).create());
            service.withIntent(started).startCommand(0, ++startId);
        }
    }

    /**
     * The app's process, started once per test. A new test's app is a new process: what the previous
     * one left running ends first, as it would with its process. Its services are destroyed and the
     * one-off threads it started are let finish, so that none of them writes into the new app's data.
     * Then, as on Android, the manifest's content providers are created (Robolectric would create them
     * only at their first use, after a previous test's instance).
     */
    public static Application process() {
        Application app = RuntimeEnvironment.getApplication();
        if (app == application) return app;
        for (ServiceController<? extends Service> service : services.values()) {
            try {
                service.destroy();
            } catch (RuntimeException e) {
                // the previous app's context is already torn down
            }
        }
        services.clear();
        // Threads created without a name get Java's default "Thread-N" names. Each is given up to
        // 5 seconds, and one still running after that is left alone.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-") && thread != Thread.currentThread()) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, so the remaining joins return at once.
                    Thread.currentThread().interrupt();
                }
            }
        }
        try {
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Recorded only after everything has succeeded, so a failure here is retried on the next
        // call.
        application = app;
        return app;
    }

    /** The app's bindService calls get, as on Android, the binder of the service's one instance (created if not running). */
    public static <T extends Service> T bindable(Class<T> type) {
        Application app = process();
        // Binding a service that has not been started creates it with no intent, and a later start
        // intent reuses this same instance.
        Service service = services.computeIfAbsent(type, t -> Robolectric.buildService(type).create()).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
        return type.cast(service);
    }

    /** The running instance of a service the app started, or null. */
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> service = services.get(type);
        return service == null ? null : type.cast(service.get());
    }

    /** Lets the given time pass on the main thread, running what falls due and the services started. */
    public static void run(long millis) {
        // Advances the looper clock by millis, running the tasks that fall due. The services those
        // tasks started run next, and the final idle runs what the services posted for the current
        // time.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread and the started services until the condition holds (other threads work meanwhile). */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Runs only what is already due, without moving the clock.
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            // The condition is tested before the deadline, so one that holds at the last check
            // still counts.
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                // The deadline is in real time; this real pause lets background threads, such as
                // login threads, make progress.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
            // The looper clock then moves 10 ms, so posted delays fall due as the wait goes on.
            // Each step also takes at least 10 ms of real time, so a 1000 ms wait moves the clock
            // by no more than about a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Runs the app until the messaging service's logins (on its own thread) are over. */
    public static boolean waitForLogins(long timeoutMillis) {
        return waitUntil(() -> {
            try {
                // The private field is read by reflection, so its name must match the service's.
                // While the field is still null, the wait goes on.
                Field login = ElteroMessagingService.class.getDeclaredField("reloginThread");
                login.setAccessible(true);
                Thread thread = (Thread) login.get(service(ElteroMessagingService.class));
                return thread != null && !thread.isAlive();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, timeoutMillis);
    }

    /** The texts a user sees on the activity's screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false for a view that is hidden or sits under a hidden parent, so a hidden
        // subtree is skipped whole.
        if (!view.isShown()) return;
        // Any TextView subclass counts, so button and edit-field texts appear too; empty texts are
        // left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The class the intent names, or for an implicit intent the one the manifest declares for it. */
    private static Class<?> classOf(Intent intent) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null) {
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            // A service match is tried first; otherwise the intent is taken to name an activity.
            ResolveInfo service = pm.resolveService(intent, 0);
            name = service != null ? service.serviceInfo.name : pm.resolveActivity(intent, 0).activityInfo.name;
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
