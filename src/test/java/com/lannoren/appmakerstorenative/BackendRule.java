package com.lannoren.appmakerstorenative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lannoren.appmakerstorenative.data.network.AppSpiceService;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend stand-in with the sample app, points the app at it, and does the host's part
 * for RoboSpice (the spice service's binder).
 */
public class BackendRule extends ExternalResource {

    /**
     * Public so that tests can change the server's data and users before the app asks for them.
     */
    public BackendServer server;
    private AppSpiceService spiceService;

    @Override
    protected void before() throws Throwable {
        // The binder first: a spice manager that an earlier test started may bind at any moment.
        ServiceController<AppSpiceService> spice = Robolectric.buildService(AppSpiceService.class);
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric hands this binder to any bindService call for the spice service's component.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AppSpiceService.class), (IBinder) field(spice.get(), "mSpiceServiceBinder"));
        // Static state is cleared before anything of the app runs in this test.
        newProcess();
        server = BackendServer.start(BackendServer.SAMPLE_DATA);
        // Set before any app code makes a request, since the app reaches the server through this
        // property.
        System.setProperty("app.api.url", server.url());
        // Robolectric does not run a bound service's lifecycle, so the service is created and
        // bound by hand.
        spiceService = spice.create().get();
        spiceService.onBind(new Intent());
    }

    /** Each test runs as a new process of the app: the singletons of an earlier test are gone. */
    private static void newProcess() throws ReflectiveOperationException {
        // Each field goes back to the value a fresh process would have: null, or false.
        clear(com.lannoren.appmakerstorenative.utils.AppContentSettings.class, "sInstance", null);
        clear(com.lannoren.appmakerstorenative.utils.AppLocker.class, "mIsAppLocked", null);
        clear(com.lannoren.appmakerstorenative.utils.PrivacyPolicyVerifier.class, "sVerified", false);
        clear(com.lannoren.appmakerstorenative.data.user_realm.UserToken.class, "sStaticToken", null);
        clear(com.facebook.AccessToken.class, "sCurrent", null);
        // Facebook's static list of token trackers still holds those registered during earlier
        // tests; it is emptied.
        java.lang.reflect.Field trackers = com.facebook.AccessTokenTracker.class.getDeclaredField("sTracking");
        trackers.setAccessible(true);
        ((List<?>) trackers.get(null)).clear();
    }

    /**
     * getDeclaredField sees only the class's own fields, so the superclasses are searched in turn.
     * NoSuchFieldException is thrown if no class declares the name.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Static fields only: the owner passed to set is null.
     */
    static void clear(Class<?> type, String field, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The server's gadget with this key. */
    public JsonObject gadget(String key) {
        // Reads app.gadgets[] and matches each gadget's key. A key that is absent fails the test
        // with an AssertionError.
        for (JsonElement gadget : server.data().getAsJsonObject("app").getAsJsonArray("gadgets")) {
            if (key.equals(gadget.getAsJsonObject().get("key").getAsString())) {
                return gadget.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + key + " gadget in the sample data");
    }

    /** A user of the app on the server, signing in with this email and password. */
    public JsonObject addUser(String email, String password) {
        JsonObject user = new JsonObject();
        // The token comes from the email: "ann@x" gives "token-of-ann@x". Adding the same email
        // twice adds two users.
        user.addProperty("token", "token-of-" + email);
        user.addProperty("password", password);
        user.addProperty("email", email);
        user.addProperty("first_name", "Grace");
        user.addProperty("last_name", "Hopper");
        user.add("social_models_list", new JsonArray());
        server.users.all.add(user);
        return user;
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 20 s. Each pass runs the main thread's pending tasks, then sleeps 10 ms so
        // worker threads can make progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Launches the app and waits until its gadgets are shown. */
    public static MainActivity launch() throws InterruptedException {
        // The launcher may recreate itself for the app's theme: its controller holds the current one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the gadget list has more than one row.
        awaitMain(() -> {
            RecyclerView list = controller.get().findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        });
        return controller.get();
    }

    /** Launches the app, taps the gadget's row and shows the gadget's activity. */
    public GadgetActivity openGadget(String key) throws InterruptedException {
        rowWithText(launch().findViewById(R.id.recyclerView), gadget(key).get("title").getAsString()).performClick();
        // Takes the activity intent that the click started off Robolectric's queue.
        Intent intent = nextStarted();
        try {
            // The host that the intent names (the take-away gadget has its own).
            Class<?> host = Class.forName(intent.getComponent().getClassName());
            // Built from the intent so the gadget gets the extras the app put in.
            return Robolectric.buildActivity(host.asSubclass(GadgetActivity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts that the list's rows show, laid out on a phone's screen. */
    public static List<String> texts(RecyclerView list) {
        // The list is measured and laid out at 480 x 4000 px. Without a layout it has no child
        // rows; rows beyond 4000 px are not bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return StartApp.texts(list);
    }

    public static View rowWithText(RecyclerView list, String text) {
        // Lays the list out first; only the rows bound by that layout are searched.
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartApp.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + StartApp.texts(list));
    }

    /** The fragment in the activity's container. */
    public static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The device has an app for this intent. */
    public static Intent handled(Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "handler";
        app.activityInfo.name = "Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
        return intent;
    }

    @Override
    protected void after() {
        // The requests that a test leaves running end in it: their answers must not reach the next
        // test's app, whose store no longer holds what they were made for.
        spiceService.onDestroy();
        // Order matters: the service is stopped, its running requests are waited for, their
        // results are delivered on the main thread, and only then is the server stopped.
        try {
            // The executor is reached through requestProcessor.requestRunner.executorService.
            Object runner = field(field(spiceService, "requestProcessor"), "requestRunner");
            ((ExecutorService) field(runner, "executorService")).awaitTermination(20, TimeUnit.SECONDS);
        } catch (ReflectiveOperationException | InterruptedException e) {
            // after() cannot throw checked exceptions, so they are wrapped.
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        System.clearProperty("app.api.url");
        // A test may have set Facebook's test-account property; it must not carry over into the
        // next test.
        System.clearProperty(com.facebook.login.LoginManager.TEST_ACCOUNT);
    }
}
