/*
 * Stand-in for the traffic light controller (a device, so it is not rebuilt): a USB serial device on
 * Robolectric's USB shadows, with one interface that has a bulk IN and a bulk OUT endpoint. It hands over the
 * bytes the app wrote to it and sends the bytes it is told to send, in packets of 13 bytes, the size of its
 * frames (Robolectric's UsbRequest completes a read on a full packet only).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.os.Parcelable;

import com.cymefen.trafficlightcontroller.utlis.GeneralUtils;
import com.cymefen.trafficlightcontroller.utlis.UsbService;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class TrafficLightControllerStub {
    public static final int PACKET_SIZE = 13;
    private final UsbService usbService;
    private final UsbDevice device;

    /** The controller on the USB port that usbService drives. */
    public TrafficLightControllerStub(UsbService usbService) {
        this.usbService = usbService;
        UsbInterface serial = new UsbInterface(0, 0, "serial", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        serial.setEndpoints(new Parcelable[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET_SIZE, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0, 50);
        configuration.setInterfaces(new Parcelable[]{serial});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1a86, 0x7523, UsbConstants.USB_CLASS_COMM, 0, 0,
                "stand-in", "traffic light controller", "1.0", new UsbConfiguration[]{configuration}, "1",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /** Plugs the controller in, with the app's permission to use it or not, as the system announces it. */
    public void attach(boolean permissionGranted) {
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, permissionGranted);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED);
    }

    public void detach() {
        shadowOf(usbManager()).removeUsbDevice(device);
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED);
    }

    /** What the app wrote to the controller since the last call, as hex. */
    public String received() throws IOException {
        UsbDeviceConnection connection = ReflectionHelpers.getField(usbService, "connection");
        StringBuilder hex = new StringBuilder();
        if (connection != null) {
            InputStream line = shadowOf(connection).getOutgoingDataStream();
            while (line.available() > 0) {
                hex.append(GeneralUtils.convertDecimalToHex(line.read()));
            }
        }
        return hex.toString();
    }

    /** The controller sends these bytes to the app. */
    public void send(byte[] data) {
        UsbDeviceConnection connection = ReflectionHelpers.getField(usbService, "connection");
        shadowOf(connection).writeIncomingData(data);
    }

    private UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    private void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
    }
}
