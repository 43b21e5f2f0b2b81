/*
 * Runs on its own thread as an RFCOMM server under the Serial Port Profile UUID. It opens a
 * listening socket, accepts one phone, closes the listener and reads that phone's bytes until the
 * stream ends, then loops to listen again. Each read reaches the handler as a copy of the bytes
 * read. A device-name message comes before the reads and a toast message follows when the link
 * ends. An IOException while listening or accepting ends the whole thread, while a read failure
 * ends only the current link.
 */
package com.cymefen.trafficlightcontroller.utlis;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Listens for one RFCOMM connection from the remote phone at a time, hands what it sends to the handler
 * (TextConfig.MESSAGE_READ with the bytes and their count in arg1) and listens again once the link is lost.
 */
public class BluetoothService extends Thread {
    private static final String TAG = "BluetoothService";
    private static final String NAME = "TrafficLightController";
    // Serial Port Profile
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler mHandler;
    /**
     * Replaced on each pass of the listen loop. It is null until the first listen opens, and it
     * holds a closed socket while a phone is connected.
     */
    private BluetoothServerSocket mServerSocket;

    public BluetoothService(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        try {
            while (true) {
                mServerSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
                BluetoothSocket socket = mServerSocket.accept();
                // Closing the listener right after accept keeps this to one phone at a time; the
                // next loop pass opens a fresh listener.
                mServerSocket.close();
                connected(socket);
            }
        } catch (IOException e) {
            Log.e(TAG, "listen failed", e);
        }
    }

    /**
     * Blocks the listening thread for as long as the phone's stream stays open, so no new listener
     * exists during that time.
     */
    private void connected(BluetoothSocket socket) {
        Message msg = mHandler.obtainMessage(TextConfig.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(TextConfig.DEVICE_NAME, socket.getRemoteDevice().getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        try {
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[1024];
            int bytes;
            while ((bytes = in.read(buffer)) != -1) {
                // The buffer is reused by the next read, so each message carries its own copy of
                // only the bytes read, with their count in arg1. A 5-byte read gives arg1 = 5 and
                // a 5-byte array.
                mHandler.obtainMessage(TextConfig.MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
            }
        } catch (IOException e) {
            Log.e(TAG, "read failed", e);
        }
        // Reached both when the stream ends normally and when a read fails, so the screen is told
        // the link is gone either way.
        msg = mHandler.obtainMessage(TextConfig.MESSAGE_TOAST);
        bundle = new Bundle();
        bundle.putString(TextConfig.TOAST, "Device connection was lost");
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
}
