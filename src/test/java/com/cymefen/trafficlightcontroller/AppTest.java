/*
 * Base for the app's Robolectric tests. Each test starts the app through a Launcher against one
 * BackendStub HTTP server shared by every test in the JVM, whose port becomes the API base URL.
 * The helpers read what the controller received, which backend calls were made, what the screen's
 * views show and the stored preferences. until repeatedly settles the main looper and the app's
 * threads, then asserts the condition.
 */
package com.cymefen.trafficlightcontroller;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cymefen.trafficlightcontroller.api.APIClient;
import com.cymefen.trafficlightcontroller.utlis.UserPrefManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendStub;

/** Starts the app through the launcher, against one backend stand-in for all tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The Launcher's ANDROID_ID written in upper case, as the app shows and sends it.
     */
    static final String DEVICE = "A1B2C3D4E5F60718";
    /**
     * Backend data where the device is known but has no transactions or other entries.
     */
    static final String NO_TRANSACTIONS = "{\"" + DEVICE + "\": {}}";
    /**
     * Static, so it is created only once and the base URL property is set only once per JVM.
     */
    private static BackendStub backend;
    final Launcher launcher = new Launcher();
    /**
     * sent() appends each new read from the controller here, so its result covers everything
     * received since the test began.
     */
    final StringBuilder sent = new StringBuilder();

    void start(boolean controllerAttached, String backendData) throws Exception {
        if (backend == null) {
            backend = new BackendStub(0);
            System.setProperty(APIClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + backend.port() + "/");
        }
        backend.load(backendData);
        // Clearing the call log lets called() see only the requests made by this test.
        backend.calls().clear();
        launcher.start(controllerAttached);
    }

    /** Settles the app until the condition holds, and fails if it never does. */
    void until(BooleanSupplier condition) throws Exception {
        // At most 100 settles, each sleeping 5 × 40 ms, so the wait runs out after about 20 s or
        // more.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            launcher.settle();
        }
        // Checked once more after the loop, so a condition that never turned true fails the test.
        assertTrue(condition.getAsBoolean());
    }

    /** All the controller has received so far, as hex. */
    String sent() {
        try {
            return sent.append(launcher.controller.received()).toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    boolean called(String call) {
        // Exact match on a call string as the backend records it.
        return backend.calls().contains(call);
    }

    String text(int id) {
        return ((TextView) launcher.activity.findViewById(id)).getText().toString();
    }

    UserPrefManager prefs() {
        // Builds a new manager on each call, reading the activity's current preferences.
        return new UserPrefManager(launcher.activity);
    }
}
