package com.lannoren.appmakerstorenative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lannoren.appmakerstorenative.data.network.AppSpiceService;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend stand-in with the sample app, points the app at it, and does the host's part
 * for RoboSpice (the spice service's binder).
 */
public class BackendRule extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        newProcess();
        server = BackendServer.start(BackendServer.SAMPLE_DATA);
        System.setProperty("app.api.url", server.url());
        Application application = RuntimeEnvironment.getApplication();
        AppSpiceService service = Robolectric.setupService(AppSpiceService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AppSpiceService.class), service.onBind(new Intent()));
    }

    /** Each test runs as a new process of the app: the singletons of an earlier test are gone. */
    private static void newProcess() throws ReflectiveOperationException {
        clear(com.lannoren.appmakerstorenative.utils.AppContentSettings.class, "sInstance", null);
        clear(com.lannoren.appmakerstorenative.utils.AppLocker.class, "mIsAppLocked", null);
        clear(com.lannoren.appmakerstorenative.utils.PrivacyPolicyVerifier.class, "sVerified", false);
        clear(com.lannoren.appmakerstorenative.data.user_realm.UserToken.class, "sStaticToken", null);
    }

    private static void clear(Class<?> type, String field, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The server's gadget with this key. */
    public JsonObject gadget(String key) {
        for (JsonElement gadget : server.data().getAsJsonObject("app").getAsJsonArray("gadgets")) {
            if (key.equals(gadget.getAsJsonObject().get("key").getAsString())) {
                return gadget.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + key + " gadget in the sample data");
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("app.api.url");
    }
}
