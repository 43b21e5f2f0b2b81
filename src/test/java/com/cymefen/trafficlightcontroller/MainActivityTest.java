/*
 * Checks the main screen against the controller and the system. It covers the device id and USB
 * state at start, signal strength, the settings button and the clear buttons. It also covers typed
 * frames and presets, the countdown, the keyboard toggle with its 5 s lock, USB attach, detach and
 * refused permission, and the crash handler's restart and exit. Each test starts the app fresh
 * with empty backend transactions.
 */
package com.cymefen.trafficlightcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.provider.Settings;

import com.cymefen.trafficlightcontroller.utlis.GeneralUtils;
import com.cymefen.trafficlightcontroller.utlis.TextConfig;
import com.cymefen.trafficlightcontroller.utlis.UsbService;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class MainActivityTest extends AppTest {
    /**
     * The frame the all_red preset fills in, also fed back from the controller in the clear test.
     */
    private static final String ALL_RED = "55AA0001100600000000000017";

    @Test
    public void startShowsDeviceIdAndUsbState() throws Exception {
        start(true, NO_TRANSACTIONS);
        // The device id shows in upper case, the form of DEVICE.
        assertEquals(DEVICE, text(R.id.tv_device_id));
        assertEquals("Connected", text(R.id.tv_usb_status));
        // The preference stores the state in lower case, unlike the status text.
        assertEquals("connected", prefs().getCurrentUSB());
    }

    @Test
    public void signalStrengthShowsAndIsStored() throws Exception {
        start(true, NO_TRANSACTIONS);
        launcher.perform("signal 20");
        // 20 asu gives 20 × 2 − 113 = −73 dBm, both shown and stored.
        assertEquals("-73", text(R.id.tv_signal_strength));
        assertEquals("-73", prefs().getCurrentGSM());
    }

    @Test
    public void settingsButtonOpensSystemSettings() throws Exception {
        start(true, NO_TRANSACTIONS);
        // Clears activities started during startup, so the next started one is the one opened by
        // the click.
        shadowOf(launcher.activity).clearNextStartedActivities();
        launcher.perform("click setting");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(launcher.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void clearButtonsEmptyTheirViews() throws Exception {
        start(true, NO_TRANSACTIONS);
        launcher.perform("usb " + ALL_RED);
        assertTrue(text(R.id.textView1).contains(ALL_RED));
        assertTrue(text(R.id.tv_log).length() > 0);
        // The clear button empties the main display only; the log keeps its text until
        // btn_clear_log.
        launcher.perform("click clear");
        assertEquals("", text(R.id.textView1));
        assertTrue(text(R.id.tv_log).length() > 0);
        launcher.perform("click btn_clear_log");
        assertEquals("", text(R.id.tv_log));
    }

    @Test
    public void typedFrameGoesToTheController() throws Exception {
        start(true, NO_TRANSACTIONS);
        // Typed with spaces and in lower case, yet it reaches the controller as upper-case hex
        // without spaces.
        launcher.perform("type editText1 55 aa 00 01 10 05 00 00 00 00 00 00 14");
        launcher.perform("click buttonSend");
        assertEquals("55AA0001100500000000000014", sent());
    }

    @Test
    public void presetsFillTheFrameTheyName() throws Exception {
        start(true, NO_TRANSACTIONS);
        launcher.perform("click all_red");
        assertEquals(ALL_RED, text(R.id.editText1));
        launcher.perform("click yellow");
        assertEquals("55AA0001100500000000000014", text(R.id.editText1));
        launcher.perform("click un_mandatory");
        assertEquals("55AA0001100A0000000000001B", text(R.id.editText1));
        // Presets only fill the frame field; nothing reaches the controller until a send.
        assertEquals("", sent());
    }

    @Test
    public void countdownSendsCounterFramesThenCounterOff() throws Exception {
        start(true, NO_TRANSACTIONS);
        launcher.perform("type editText1 " + ALL_RED);
        launcher.perform("click buttonSendCount"); // no count: nothing to count down
        launcher.perform("type et_count 2");
        launcher.perform("click buttonSendCount");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A count of 2 yields counter frames for 3, 2 and 1, then counter-off; the typed frame
        // itself is not among them. Five seconds of looper time cover the whole run.
        assertEquals(GeneralUtils.getCounterHexCode(3) + GeneralUtils.getCounterHexCode(2) + GeneralUtils.getCounterHexCode(1)
                + TextConfig.CODE_COUNTER_OFF.replace(" ", ""), sent());
    }

    @Test
    public void numpad2FromKeyboardTogglesStopAndUnMandatory() throws Exception {
        start(true, NO_TRANSACTIONS);
        // Sets the stored click time to 000000, so the next press falls outside the 5 s lock.
        prefs().setClickTime("000000");
        launcher.perform("key NUMPAD_2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first press sends the stop frame 55AA…11.
        assertEquals("55AA0001100000000000000011", sent());
        launcher.perform("key NUMPAD_2");
        assertEquals("55AA0001100000000000000011", sent()); // locked: pressed again within 5 s
        prefs().setClickTime("000000");
        launcher.perform("key NUMPAD_2");
        // After another reset, the third press sends the un-mandatory frame 55AA…1B, so accepted
        // presses alternate between the two frames.
        assertEquals("55AA000110000000000000001155AA0001100A0000000000001B", sent());
    }

    @Test
    public void usbStatesReachStatusText() throws Exception {
        start(false, NO_TRANSACTIONS);
        // Started without a controller, the screen shows the NO_USB state and stores its
        // lower-case form.
        assertEquals("No usb connected", text(R.id.tv_usb_status));
        assertEquals("no usb connected", prefs().getCurrentUSB());
        launcher.perform("attach");
        assertEquals("Connected", text(R.id.tv_usb_status));
        launcher.perform("detach");
        assertEquals("Disconnected", text(R.id.tv_usb_status));
        assertEquals("disconnected", prefs().getCurrentUSB());
    }

    @Test
    public void refusedUsbPermissionReachesStatusText() throws Exception {
        start(false, NO_TRANSACTIONS);
        launcher.controller.attach(false);
        // the user answers the system's permission dialog
        launcher.activity.sendBroadcast(new Intent(UsbService.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        // Lets the refusal broadcast travel from the service to the screen before the checks.
        launcher.settle();
        assertEquals("No Permission", text(R.id.tv_usb_status));
        assertEquals("no permission", prefs().getCurrentUSB());
    }

    @Test
    public void crashRestartsTheAppAndEveryFifthExits() throws Exception {
        start(true, NO_TRANSACTIONS);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) launcher.activity.getSystemService(Context.ALARM_SERVICE));
        // Turns System.exit into a SecurityException the test can catch. checkPermission allows
        // everything else, including setting the manager back to null.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // The handler ends by exiting, which arrives here as the SecurityException.
            assertThrows(SecurityException.class, () -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException()));
            // After the first crash of this test the stored count is 2.
            assertEquals(2, prefs().getCrashCount());
            // The restart is an alarm whose pending intent opens MainActivity.
            assertEquals(MainActivity.class.getName(),
                    shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
            launcher.start(true); // the restarted app
            prefs().setCrashCount(5);
            // With 5 stored, the next crash resets the count to 1, schedules no restart and still
            // exits.
            assertThrows(SecurityException.class, () -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException()));
            assertEquals(1, prefs().getCrashCount());
            assertEquals(null, alarms.getNextScheduledAlarm());
        } finally {
            // Restored even if an assertion fails, so System.exit works again for later tests.
            System.setSecurityManager(null);
        }
    }
}
