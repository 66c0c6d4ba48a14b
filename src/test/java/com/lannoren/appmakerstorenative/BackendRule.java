package com.lannoren.appmakerstorenative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.lannoren.appmakerstorenative.data.network.AppSpiceService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Starts the backend stand-in with the sample app, points the app at it, and does the host's part
 * for RoboSpice (the spice service's binder).
 */
public class BackendRule extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start(BackendServer.SAMPLE_DATA);
        System.setProperty("app.api.url", server.url());
        Application application = RuntimeEnvironment.getApplication();
        AppSpiceService service = Robolectric.setupService(AppSpiceService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AppSpiceService.class), service.onBind(new Intent()));
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("app.api.url");
    }
}
