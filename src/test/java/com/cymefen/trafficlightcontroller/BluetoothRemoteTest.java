/*
 * Drives the app's Bluetooth remote mode. After Bluetooth is enabled, a frame from the phone puts
 * the app in self-controller mode and sends the counter-off code, then the frame itself a second
 * later. The text "release" ends the mode. When the user refuses the enable request, a toast
 * appears and the mode stays off.
 */
package com.cymefen.trafficlightcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cymefen.trafficlightcontroller.utlis.TextConfig;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BluetoothRemoteTest extends AppTest {
    private static final String FRAME = "55AA0001100600000000000017";

    @Test
    public void phoneCommandFollowsCounterOffAndReleaseEndsSelfControllerMode() throws Exception {
        start(true, NO_TRANSACTIONS);
        // Enables the adapter and answers the app's enable request with RESULT_OK; after that the
        // app has a Bluetooth service for the bt line to reach.
        launcher.perform("bt-enable yes");
        launcher.perform("bt " + FRAME);
        until(() -> prefs().isSelfControllerMode());
        // The name comes from the device name the launcher gives the phone, passed on by
        // BluetoothService's device-name message.
        assertEquals("Connected to Remote phone", ShadowToast.getTextOfLatestToast());
        // Right away only the counter-off code has gone out, with its spaces removed.
        assertEquals(TextConfig.CODE_COUNTER_OFF.replace(" ", ""), sent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of looper time later, the phone's frame follows the counter-off code.
        assertEquals(TextConfig.CODE_COUNTER_OFF.replace(" ", "") + FRAME, sent());
        // The phone sends the plain text "release".
        launcher.perform("bt release");
        until(() -> !prefs().isSelfControllerMode());
    }

    @Test
    public void refusedEnableRequestToastsBtNotEnabled() throws Exception {
        start(true, NO_TRANSACTIONS);
        launcher.perform("bt-enable no");
        assertEquals(launcher.activity.getString(R.string.bt_not_enabled), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().isSelfControllerMode());
    }
}
