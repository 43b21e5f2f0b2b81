/*
 * Runs the USB host side of the serial link to the controller. onCreate registers for the
 * permission answer and for attach and detach broadcasts, then looks for a device. openDevice
 * takes the first interface that has both bulk IN and bulk OUT endpoints, sets the line coding and
 * starts a ReadThread that turns each received packet into hex for the handler. write sends on the
 * OUT endpoint only while a connection is open. Every state change goes out as a broadcast for the
 * bound screen to show.
 */
package com.cymefen.trafficlightcontroller.utlis;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Serial link to the traffic light controller over USB host: finds the controller, asks for permission,
 * sets the line (CDC, 9600 8N1), writes frames to its bulk OUT endpoint and hands what its bulk IN
 * endpoint sends to the handler as hex. Its state goes out as the "...usbservice.*" broadcasts.
 */
public class UsbService extends Service {
    private static final String TAG = "UsbService";
    public static final String ACTION_USB_PERMISSION = "com.cymefen.trafficlightcontroller.USB_PERMISSION";
    public static final String ACTION_USB_PERMISSION_GRANTED = "com.cymefen.trafficlightcontroller.usbservice.USB_PERMISSION_GRANTED";
    public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "com.cymefen.trafficlightcontroller.usbservice.USB_PERMISSION_NOT_GRANTED";
    public static final String ACTION_NO_USB = "com.cymefen.trafficlightcontroller.usbservice.NO_USB";
    public static final String ACTION_USB_DISCONNECTED = "com.cymefen.trafficlightcontroller.usbservice.USB_DISCONNECTED";
    public static final String ACTION_USB_NOT_SUPPORTED = "com.cymefen.trafficlightcontroller.usbservice.USB_NOT_SUPPORTED";
    public static final int MESSAGE_FROM_SERIAL_PORT = 0;
    /**
     * CDC class request number, sent to the interface in openDevice together with the 7-byte
     * coding below, in which 0x80 0x25 read little endian is 0x2580 = 9600.
     */
    private static final int SET_LINE_CODING = 0x20;
    // 9600 baud (little endian), 1 stop bit, no parity, 8 data bits
    private static final byte[] LINE_CODING_9600_8N1 = {(byte) 0x80, 0x25, 0x00, 0x00, 0x00, 0x00, 0x08};

    /**
     * Static flag set to true in onCreate; nothing in this class sets it back to false.
     */
    public static boolean SERVICE_CONNECTED = false;

    /**
     * Returned by onBind, so the bound client reaches this service instance directly through
     * getService.
     */
    private final IBinder binder = new UsbBinder();
    private UsbManager usbManager;
    /**
     * Non-null only between a successful openDevice and close. Both write and the attach handler
     * check it before acting.
     */
    private UsbDeviceConnection connection;
    private UsbEndpoint outEndpoint;
    /**
     * Kept so that close can release it together with the connection.
     */
    private UsbRequest readRequest;
    /**
     * Set by the bound client through setHandler. Until then ReadThread finds it null and drops
     * what it reads.
     */
    private Handler mHandler;

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ACTION_USB_PERMISSION:
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        // Permission was granted, so the device carried in the answer is opened at
                        // once.
                        openDevice(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
                    } else {
                        sendBroadcast(new Intent(ACTION_USB_PERMISSION_NOT_GRANTED));
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    // Looks for a device only when none is open, so a second attach does not open
                    // a second connection over the first.
                    if (connection == null) findDevice();
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    // Closes whatever is open, whichever device left, and then always broadcasts
                    // the disconnect.
                    close();
                    sendBroadcast(new Intent(ACTION_USB_DISCONNECTED));
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        SERVICE_CONNECTED = true;
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbReceiver, filter);
        // Catches a controller that is already plugged in at creation; devices plugged in later
        // arrive through the attach broadcast.
        findDevice();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void write(byte[] data) {
        if (connection != null) {
            // Blocking bulk transfer with timeout 0, which waits without limit. With no open
            // connection the frame is dropped without notice.
            connection.bulkTransfer(outEndpoint, data, data.length, 0);
        }
    }

    private void findDevice() {
        if (usbManager.getDeviceList().isEmpty()) {
            // With nothing plugged in, the screen hears NO_USB and the service then waits for an
            // attach broadcast.
            sendBroadcast(new Intent(ACTION_NO_USB));
            return;
        }
        // Takes whichever device the map's iteration yields first, with no check of what kind of
        // device it is.
        UsbDevice device = usbManager.getDeviceList().values().iterator().next();
        if (usbManager.hasPermission(device)) {
            openDevice(device);
        } else {
            // The answer arrives later as ACTION_USB_PERMISSION and is handled by usbReceiver
            // above.
            usbManager.requestPermission(device, PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0));
        }
    }

    private void openDevice(UsbDevice device) {
        // Scans interfaces in order and opens the first one that has both directions. If an
        // interface has several bulk endpoints in one direction, the last one scanned is used.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            UsbEndpoint in = null, out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) in = endpoint;
                else out = endpoint;
            }
            if (in != null && out != null) {
                connection = usbManager.openDevice(device);
                connection.claimInterface(usbInterface, true);
                // Request type 0x21 is a host-to-device class request to an interface; the data
                // sets 9600 baud, 1 stop bit, no parity and 8 data bits on interface 0.
                connection.controlTransfer(UsbConstants.USB_TYPE_CLASS | 0x01, SET_LINE_CODING, 0, 0,
                        LINE_CODING_9600_8N1, LINE_CODING_9600_8N1.length, 0);
                outEndpoint = out;
                readRequest = new UsbRequest();
                readRequest.initialize(connection, in);
                // The thread is given this connection and request directly, so it keeps reading
                // them even if the fields are later changed.
                new ReadThread(connection, readRequest, in.getMaxPacketSize()).start();
                // A successful open is announced with the same broadcast as a granted permission.
                sendBroadcast(new Intent(ACTION_USB_PERMISSION_GRANTED));
                return;
            }
        }
        // Reached when no interface has both a bulk IN and a bulk OUT endpoint.
        sendBroadcast(new Intent(ACTION_USB_NOT_SUPPORTED));
    }

    private void close() {
        if (connection != null) {
            // The read request is closed before the connection, and connection is then cleared so
            // that write and the attach handler see no device. outEndpoint keeps its old value,
            // but write never uses it while connection is null.
            readRequest.close();
            connection.close();
            connection = null;
        }
    }

    public class UsbBinder extends Binder {
        public UsbService getService() {
            return UsbService.this;
        }
    }

    /**
     * Reader for the bulk IN endpoint. Each completed read is sent to the service's handler as one
     * hex string.
     */
    private class ReadThread extends Thread {
        private final UsbDeviceConnection readConnection;
        private final UsbRequest request;
        private final ByteBuffer buffer;

        ReadThread(UsbDeviceConnection readConnection, UsbRequest request, int packetSize) {
            this.readConnection = readConnection;
            this.request = request;
            this.buffer = ByteBuffer.allocate(packetSize);
        }

        @Override
        public void run() {
            // Each pass queues one read of up to one packet and waits for it. The loop ends when
            // queueing fails or the wait returns anything other than this request.
            while (request.queue(buffer) && readConnection.requestWait() == request) {
                StringBuilder hex = new StringBuilder();
                // position() is the count of bytes the request filled. The & 0xFF makes each byte
                // unsigned before conversion, so -86 becomes 170.
                for (int i = 0; i < buffer.position(); i++) {
                    hex.append(GeneralUtils.convertDecimalToHex(buffer.get(i) & 0xFF));
                }
                // Resets the position so the next queued read fills the buffer from its start.
                buffer.clear();
                // Data read before a handler is set is dropped.
                if (mHandler != null) {
                    mHandler.obtainMessage(MESSAGE_FROM_SERIAL_PORT, hex.toString()).sendToTarget();
                }
            }
            Log.i(TAG, "read: line closed");
        }
    }
}
