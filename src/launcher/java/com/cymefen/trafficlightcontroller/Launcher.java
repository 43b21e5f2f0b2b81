package com.cymefen.trafficlightcontroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cymefen.trafficlightcontroller.api.APIClient;
import com.cymefen.trafficlightcontroller.utlis.UsbService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.TrafficLightControllerStub;

/**
 * Starts the app on Robolectric, its host here, and does the host's part only: builds MainActivity, binds the
 * real UsbService, attaches the stand-in controller, forwards what a user or the hardware does, one line of
 * standard input each, and prints what the screen and the USB line show after it. Ends at end of input.
 * Usage: Launcher <backend base URL>. Lines:
 *   click <view id> | type <view id> <text> | key NUMPAD_2 | signal <asu> | usb <hex> | detach | attach
 *   bt <text> | bt-enable yes|no | wait <seconds>
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public MainActivity activity;
    public TrafficLightControllerStub controller;
    private final Map<String, String> shown = new HashMap<>();
    private int toastsShown;
    private OutputStream phone;
    private final StringBuilder frames = new StringBuilder();

    public static void main(String[] args) {
        System.setProperty(APIClient.BASE_URL_PROPERTY, args[0]);
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        start(true);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            try {
                perform(line);
            } catch (RuntimeException e) {
                // as on a device, what the app throws on its main thread goes to its uncaught exception handler
                System.out.println("app crashed: " + e);
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
            print();
        }
    }

    /** Starts the app as a device does at boot, with the controller plugged in or not. */
    public void start(boolean controllerAttached) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        }
        // Retrofit hands its callbacks to the main looper where java.vm.name names Android's VM, as on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        ServiceController<UsbService> usbService = Robolectric.buildService(UsbService.class);
        controller = new TrafficLightControllerStub(usbService.get());
        if (controllerAttached) {
            controller.attach(true);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UsbService.class), usbService.get().onBind(null));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        usbService.create(); // the service starts once the screen is up, as on a device
        activity = screen.visible().get();
        settle();
    }

    public void perform(String line) throws Exception {
        String[] words = line.trim().split(" ", 3);
        switch (words[0]) {
            case "click":
            case "type":
                TextView view = activity.findViewById(activity.getResources().getIdentifier(words[1], "id", activity.getPackageName()));
                if (view == null) {
                    System.out.println("no view " + words[1]);
                } else if (words[0].equals("click")) {
                    view.performClick();
                } else {
                    view.setText(words.length > 2 ? words[2] : "");
                }
                break;
            case "key":
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + words[1]);
                activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0,
                        KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD));
                break;
            case "signal":
                int asu = Integer.parseInt(words[1]);
                shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(
                        new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(asu * 2 - 113, 0, Integer.MAX_VALUE),
                                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
                break;
            case "usb":
                controller.send(MainActivity.hexStringToByteArray(words[1]));
                Thread.sleep(1100); // Robolectric's USB pipe wakes the app's reader once a second
                break;
            case "detach":
                controller.detach();
                break;
            case "attach":
                controller.attach(true);
                break;
            case "bt":
                if (ReflectionHelpers.getField(activity, "mBluetoothService") == null) {
                    System.out.println("the app does not listen on Bluetooth");
                    break;
                }
                phone().write(line.trim().substring(3).getBytes());
                phone.flush();
                break;
            case "bt-enable":
                boolean yes = words[1].equals("yes");
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(yes);
                shadowOf(activity).receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                        yes ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                break;
            case "wait":
                // the app's timers and polling go on for that long, in real time
                for (int i = 0; i < Integer.parseInt(words[1]) * 10; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    frames.append(controller.received());
                    Thread.sleep(100);
                }
                break;
            default:
                System.out.println("unknown line: " + line);
        }
        settle();
    }

    /** Lets what the app's threads and the backend answer reach the main looper. */
    public void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone paired with the box, connected on first use. */
    private OutputStream phone() throws InterruptedException {
        if (phone == null) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
            shadowOf(device).setName("Remote phone");
            Object service = ReflectionHelpers.getField(activity, "mBluetoothService");
            BluetoothServerSocket server;
            while ((server = ReflectionHelpers.getField(service, "mServerSocket")) == null) {
                Thread.sleep(10);
            }
            phone = shadowOf(shadowOf(server).deviceConnected(device)).getInputStreamFeeder();
        }
        return phone;
    }

    private void print() throws IOException {
        show("device id", R.id.tv_device_id);
        show("usb", R.id.tv_usb_status);
        show("frame", R.id.editText1);
        show("signal", R.id.tv_signal_strength);
        show("display", R.id.textView1);
        show("log", R.id.tv_log);
        if (ShadowToast.shownToastCount() != toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("activity started: " + started.getAction());
        }
        frames.append(controller.received());
        if (frames.length() > 0) {
            System.out.println("controller got: " + frames);
            frames.setLength(0);
        }
    }

    /** Prints a view's text when it changed: what was added, or all of it. */
    private void show(String label, int id) {
        String text = ((TextView) activity.findViewById(id)).getText().toString();
        String old = shown.put(label, text);
        if (!text.equals(old)) {
            String news = old != null && !old.isEmpty() && text.startsWith(old) ? text.substring(old.length()) : text;
            System.out.println(label + ": " + (news.trim().isEmpty() ? "(empty)" : news.trim().replace("\n", "\n    ")));
        }
    }
}
