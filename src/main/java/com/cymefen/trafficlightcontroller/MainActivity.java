package com.cymefen.trafficlightcontroller;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cymefen.trafficlightcontroller.api.APIClient;
import com.cymefen.trafficlightcontroller.api.APIInterface;
import com.cymefen.trafficlightcontroller.databasehelper.DatabaseHelper;
import com.cymefen.trafficlightcontroller.model.transactionresponse.CommandPhaseResponse;
import com.cymefen.trafficlightcontroller.model.transactionresponse.CommandResource;
import com.cymefen.trafficlightcontroller.utlis.BluetoothService;
import com.cymefen.trafficlightcontroller.utlis.GeneralUtils;
import com.cymefen.trafficlightcontroller.utlis.PeriodList;
import com.cymefen.trafficlightcontroller.utlis.PhaseList;
import com.cymefen.trafficlightcontroller.utlis.TextConfig;
import com.cymefen.trafficlightcontroller.utlis.UsbService;
import com.cymefen.trafficlightcontroller.utlis.UserPrefManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    private static final int REQUEST_ENABLE_BT = 3;
    private static final long NEW_HEX_CODE_LISTENER_INTERVAL = 10000;
    private static final long NEW_HEX_CODE_LISTENER_INTERVAL_DEVICE_STATUS = 60 * 1000;
    public static DatabaseHelper databaseHelper;
    private static boolean isRetriggered = false;
    private static UserPrefManager userPrefManager;
    private TextView display;
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case UsbService.ACTION_USB_PERMISSION_GRANTED:
                    Toast.makeText(context, "USB Ready", Toast.LENGTH_SHORT).show();
                    tvUsbStatus.setText("Connected");
                    userPrefManager.setCurrentUSB("connected");
                    break;
                case UsbService.ACTION_USB_PERMISSION_NOT_GRANTED:
                    Toast.makeText(context, "USB Permission not granted", Toast.LENGTH_SHORT).show();
                    userPrefManager.setCurrentUSB("no permission");
                    tvUsbStatus.setText("No Permission");
                    break;
                case UsbService.ACTION_NO_USB:
                    Toast.makeText(context, "No USB connected", Toast.LENGTH_SHORT).show();
                    userPrefManager.setCurrentUSB("no usb connected");
                    tvUsbStatus.setText("No usb connected");
                    break;
                case UsbService.ACTION_USB_DISCONNECTED:
                    Toast.makeText(context, "USB disconnected", Toast.LENGTH_SHORT).show();
                    userPrefManager.setCurrentUSB("disconnected");
                    tvUsbStatus.setText("Disconnected");
                    break;
                case UsbService.ACTION_USB_NOT_SUPPORTED:
                    userPrefManager.setCurrentUSB("usb not supported");
                    Toast.makeText(context, "USB device not supported", Toast.LENGTH_SHORT).show();
                    tvUsbStatus.setText("USB device not supported");
                    break;
            }
        }
    };
    // Name of the connected device
    private String mConnectedDeviceName = null;
    // String buffer for outgoing messages
    private StringBuffer mOutStringBuffer;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Listens for the remote phone
    private BluetoothService mBluetoothService = null;
    private boolean pause = false;
    private TextView tvLog;
    private EditText editText;
    boolean key2Click = false;
    TextView tvSignalStrength;
    TextView tvUsbStatus;
    private UsbService usbService;
    private MyHandler mHandler;
    private CountDownTimer timer;
    private final ServiceConnection usbConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            usbService = ((UsbService.UsbBinder) service).getService();
            usbService.setHandler(mHandler);
            Log.i(TAG, "onServiceConnected: connect");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            usbService = null;
        }
    };
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        public void run() {
            getLatestCommand();
            handler.postDelayed(this, NEW_HEX_CODE_LISTENER_INTERVAL);
        }
    };
    private Handler handlerDeviceStatus = new Handler();
    private Runnable runnableDeviceStatus = new Runnable() {
        public void run() {
            postDeviceStatus();
            handlerDeviceStatus.postDelayed(this, NEW_HEX_CODE_LISTENER_INTERVAL * 30);
        }
    };
    // Handles messages coming from the Bluetooth connection
    private final Handler mBluetoothHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TextConfig.MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    Log.i(TAG, "handleMessage: readMessage " + readMessage);
                    if (readMessage.equalsIgnoreCase("release")) {
                        userPrefManager.setIsSelfControllerMode(false);
                    } else {
                        startCounter(0, false);
                        userPrefManager.setIsSelfControllerMode(true);
                        executeCommand(TextConfig.CODE_COUNTER_OFF);
                        Log.i(TAG, "handleMessage: cmd " + readMessage);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                executeCommand(readMessage);
                                Log.i(TAG, "handleMessage: counter " + TextConfig.CODE_COUNTER_OFF);
                            }
                        }, 1000L);
                    }
                    break;
                case TextConfig.MESSAGE_WRITE:
                    byte[] writeBuf = (byte[]) msg.obj;
                    new String(writeBuf);
                    break;
                case TextConfig.MESSAGE_DEVICE_NAME:
                    mConnectedDeviceName = msg.getData().getString(TextConfig.DEVICE_NAME);
                    Toast.makeText(MainActivity.this, "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                case TextConfig.MESSAGE_TOAST:
                    Toast.makeText(MainActivity.this, msg.getData().getString(TextConfig.TOAST), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    private void ensureDiscoverable() {
    }

    private void postDeviceStatus() {
        Call<ResponseBody> myReq = APIClient.createService(APIInterface.class).deviceStatus(GeneralUtils.ANDROID_ID(MainActivity.this),
                1,
                userPrefManager.getCurrentGSM(),
                userPrefManager.getCurrentUSB());
        Log.e(TAG, "postDeviceStatus:MainActivity   " + myReq.request());
        appendLog("postDeviceStatus: called  " + myReq.request());
        myReq.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i(TAG, "postDeviceStatus: ERROR............................");
                t.printStackTrace();
                appendLog("postDeviceStatus: error :" + t.getLocalizedMessage());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        userPrefManager = new UserPrefManager(this);
        mHandler = new MyHandler(this);
        databaseHelper = new DatabaseHelper(this);
        display = findViewById(R.id.textView1);
        display.setMovementMethod(new ScrollingMovementMethod());
        tvLog = findViewById(R.id.tv_log);
        tvSignalStrength = findViewById(R.id.tv_signal_strength);
        tvUsbStatus = findViewById(R.id.tv_usb_status);
        tvLog.setMovementMethod(new ScrollingMovementMethod());
        editText = findViewById(R.id.editText1);
        Button sendButton = findViewById(R.id.buttonSend);
        sendButton.setOnClickListener(v -> {
            if (!editText.getText().toString().equals("")) {
                String data = editText.getText().toString();
                if (usbService != null) { // if USB is connected send the text
                    executeCommand(data);
                }
            }
        });
        findViewById(R.id.setting).setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivityForResult(intent, 0);
        });

        findViewById(R.id.all_red).setOnClickListener(v -> {
                    editText.setText("55AA0001100600000000000017");
                }
        );
        findViewById(R.id.yellow).setOnClickListener(v -> {
                    editText.setText("55AA0001100500000000000014");
                }
        );
        findViewById(R.id.un_mandatory).setOnClickListener(v -> {
                    editText.setText("55AA0001100A0000000000001B");
                }
        );

        findViewById(R.id.clear).setOnClickListener(v -> {
                    display.setText("");
                }
        );
        findViewById(R.id.btn_clear_log).setOnClickListener(v -> {
                    tvLog.setText("");
                }
        );
        // check location permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        Log.i(TAG, "onCreate: restated here..................................");
        if (mBluetoothAdapter == null) {

            Log.i(TAG, "onCreate: bluee");
        } else {
            Log.i(TAG, "onCreate: bluee true");
            if (mBluetoothAdapter.isEnabled()) {
                setupBluetoothService();
            } else {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            }

        }
        Button sendCounterButton = findViewById(R.id.buttonSendCount);
        EditText editTextCount = findViewById(R.id.et_count);
        sendCounterButton.setOnClickListener(v -> {
            if (editTextCount.getText().toString().trim().equals("")) {
                return;
            }
            if (timer != null) {
                timer.cancel();
            }
            int cDuration = Integer.parseInt(editTextCount.getText().toString().trim()) + 2;
            timer = new CountDownTimer(cDuration * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    int duration = (int) (millisUntilFinished / 1000) - 1;
                    if (duration == 0) {
                        executeCommand(TextConfig.CODE_COUNTER_OFF);
                    } else {
                        executeCommand(GeneralUtils.getCounterHexCode(duration));
                    }
                }

                public void onFinish() {
                }
            }.start();
        });

        new Handler().postDelayed(() -> {
        }, 5 * 1000L);

        userPrefManager.setCodeVehicleGreenPedestrianRed(GeneralUtils.generateThreeNumberSegmentCode(false, 0, 0, false, 1, 1, false, 0, 0));
        userPrefManager.setCodeVehicleRedPedestrianGreen(GeneralUtils.generateThreeNumberSegmentCode(false, 1, 1, false, 0, 0, true, 7, 1));
        userPrefManager.setIsManualMode(false);
        userPrefManager.setIsManualCommandPressed(false);
        userPrefManager.setIsCountdownFinished(false);

        // handle app crash
        initUncaughtExceptionHandler();

        startService(UsbService.class, usbConnection, null);
        Log.i(TAG, "run: " + userPrefManager.getCurrentGSM());
        mPhoneStatelistener = new MyPhoneStateListener();
        telephonyManager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
        telephonyManager.listen(mPhoneStatelistener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        ((TextView) findViewById(R.id.tv_device_id)).setText(GeneralUtils.ANDROID_ID(MainActivity.this));
    }

    public class MyPhoneStateListener extends PhoneStateListener {
        public int signalStrengthValue;

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            if (signalStrength.isGsm()) {
                if (signalStrength.getGsmSignalStrength() != 99)
                    signalStrengthValue = signalStrength.getGsmSignalStrength() * 2 - 113;
                else
                    signalStrengthValue = signalStrength.getGsmSignalStrength();
            } else {
                signalStrengthValue = signalStrength.getCdmaDbm();
            }
            if (tvSignalStrength != null)
                tvSignalStrength.setText(String.valueOf(signalStrengthValue));
            Log.i("TAG", "onSignalStrengthsChanged: " + signalStrengthValue);
            userPrefManager.setCurrentGSM(String.valueOf(signalStrengthValue));

        }
    }

    TelephonyManager telephonyManager;
    MyPhoneStateListener mPhoneStatelistener;

    private void ensureBluetoothDiscoverability() {
        /**
         * Setting the Device to get visible over Bluetooth
         *
         */
        try {
            Method m = mBluetoothAdapter.getClass().getMethod(
                    "setScanMode", int.class, int.class);
            m.invoke(mBluetoothAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, 1000);
            Log.e("invoke", "method invoke successfully");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void yellowFlashAndChangeLight() {
        userPrefManager.setIsCountdownFinished(false);
        Log.i(TAG, "onTick: yellow flash ");
        appendLog("onTick: yellow flash ");
        executeCommand(GeneralUtils.generateThreeNumberSegmentCode(false, 0, 0, true, 3, 0, true, 6, 1));
        new Handler().postDelayed(() -> {
            changeLight();
        }, Long.parseLong(userPrefManager.getYellowFlashDuration()) * 1000);
    }

    private void changeLight() {
        userPrefManager.setIsManualCommandPressed(false);
        Log.i(TAG, "onTick: changed light called ");
        appendLog("onTick: changed light called " + userPrefManager.getCodeVehicleGreenPedestrianRed());
        int cDuration;
        if (userPrefManager.isVehicleRedPedestrianGreen()) {
            appendLog("onTick: changed light called " + userPrefManager.getCodeVehicleGreenPedestrianRed());
            executeCommand(userPrefManager.getCodeVehicleGreenPedestrianRed());
            userPrefManager.setIsVehicleRedPedestrianGreen(false);
            appendLog("executeCommand: called isVehicleRedPedestrianGreen  true");
            cDuration = Integer.parseInt(userPrefManager.getDurationVehicleGreenPedestrianRed());
            cDuration = cDuration + 2;
        } else {
            if (userPrefManager.getPedestrial() != Integer.parseInt(userPrefManager.getVehicleGreenPedestrianRedFlashDuration())) {
                if (usbService != null) { // if USB is connected send the text
                    usbService.write(MainActivity.hexStringToByteArray("681002000000000000000002A0060031000000000E01"));
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        executeCommand(userPrefManager.getCodeVehicleRedPedestrianGreen());
                    }
                }, 2 * 1000L);
                userPrefManager.setIsVehicleRedPedestrianGreen(true);
                appendLog("executeCommand: called isVehicleRedPedestrianGreen  false");
                cDuration = Integer.parseInt(userPrefManager.getDurationVehicleRedPedestrianGreen()) + Integer.parseInt(userPrefManager.getVehicleGreenPedestrianRedFlashDuration()) + 2;
                userPrefManager.setPedestrial(Integer.parseInt(userPrefManager.getVehicleGreenPedestrianRedFlashDuration()));
            } else {
                appendLog("onTick: changed light called " + userPrefManager.getCodeVehicleRedPedestrianGreen());
                executeCommand(userPrefManager.getCodeVehicleRedPedestrianGreen());
                userPrefManager.setIsVehicleRedPedestrianGreen(true);
                appendLog("executeCommand: called isVehicleRedPedestrianGreen  false");

                cDuration = Integer.parseInt(userPrefManager.getDurationVehicleRedPedestrianGreen()) + Integer.parseInt(userPrefManager.getVehicleGreenPedestrianRedFlashDuration()) + 2;

            }

        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!userPrefManager.isVehicleRedPedestrianGreen() && userPrefManager.isManualMode()) {
            executeCommand(GeneralUtils.getCounterHexCode(Integer.parseInt(userPrefManager.getDurationVehicleGreenPedestrianRed())));
            executeCommand(GeneralUtils.generateCounterProgramToggleCode(0));
        }
        startCounter(cDuration, true);


    }

    public void startCounter(int cDuration, boolean newRequest) {
        if (newRequest) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new CountDownTimer(cDuration * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    int duration = (int) (millisUntilFinished / 1000) - 1;
                    Log.i(TAG, "onTick: " + duration);
                    if (userPrefManager.isVehicleRedPedestrianGreen() && duration == Integer.parseInt(userPrefManager.getVehicleGreenPedestrianRedFlashDuration())) {
                        Log.i(TAG, "onTick: red green flash ");
                        appendLog("onTick: red green flash ");

                        Log.i(TAG, "onTick: " + GeneralUtils.generateThreeNumberSegmentCode(false, 7, 1, false, 0, 0, true, 7, 2));
                        executeCommand(GeneralUtils.generateThreeNumberSegmentCode(false, 7, 1, false, 0, 0, true, 7, 2));
                    }
                    if (duration == 0) {
                        if (!userPrefManager.isVehicleRedPedestrianGreen()) {
                            userPrefManager.setIsCountdownFinished(true);
                        }
                        if (userPrefManager.isManualMode()) {
                            Log.i(TAG, "onTick: " + GeneralUtils.generateCounterProgramToggleCode(3));
                            executeCommand(GeneralUtils.generateCounterProgramToggleCode(3));
                        } else {
                            executeCommand(TextConfig.CODE_COUNTER_OFF);
                        }

                    } else {
                        if (!userPrefManager.isVehicleRedPedestrianGreen()) {
                            executeCommand(GeneralUtils.getCounterHexCode(duration));
                        }
                    }
                }

                public void onFinish() {

                }
            }.start();
        } else {
            if (timer != null) {
                timer.cancel();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUsbReceiver != null) {
            try {
                unregisterReceiver(mUsbReceiver);
            } catch (IllegalArgumentException e) {
                // receiver is already unregistered in onPause
                Log.i(TAG, "onDestroy: receiver not registered");
            }
        }
        if (usbConnection != null) unbindService(usbConnection);
        telephonyManager.listen(mPhoneStatelistener, PhoneStateListener.LISTEN_NONE);
        stopIntervalHandler();
        stopLogListenerHandler();
    }

    @Override
    public void onResume() {
        pause = false;
        super.onResume();
        startIntervalHandler();
        startLogListenerHandler();
        setFilters();  // Start listening notifications from UsbService

    }

    @Override
    public void onPause() {
        pause = true;
        super.onPause();
        if (mUsbReceiver != null)
            unregisterReceiver(mUsbReceiver);
        stopIntervalHandler();
        stopLogListenerHandler();
    }

    // Handling key press events
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (pause) return false;
        Log.i(TAG, "onKeyDown: " + keyCode + "  " + event.toString());
        if (event.getSource() == InputDevice.SOURCE_KEYBOARD && keyCode == KeyEvent.KEYCODE_NUMPAD_2) {
            String nowTime = getTodayTimeStampWithSec();
            if (userPrefManager.getClickTime() != null) {
                long timeTransSec = Long.parseLong(nowTime) - Long.parseLong(userPrefManager.getClickTime());
                userPrefManager.setClickTime(getTodayTimeStampWithSec());
                Log.i(TAG, "onKeyDown: " + timeTransSec);
                if (timeTransSec > 5) {
                    numpad2Pressed();
                } else {
                    Log.i(TAG, "onKeyDown: locked");
                }
            }
        }
        return false;
    }

    private static String getTodayTimeStampWithSec() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private void numpad2Pressed() {
        Log.i(TAG, "numpad2Pressed:");
        if (!key2Click) {
            key2Click = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    executeCommand("55AA0001100000000000000011");
                    userPrefManager.setCurrentCmd("55AA0001100000000000000011");
                    Log.i(TAG, "handleMessage: counter " + TextConfig.CODE_COUNTER_OFF);
                }
            }, 1000L);
        } else {
            key2Click = false;
            executeCommand("55AA0001100A0000000000001B");
        }


    }

    private void keyCode2Pressed() {
        Log.i(TAG, "keyCode2Pressed: ");
        if (userPrefManager.isVehicleRedPedestrianGreen()) {

        } else {
            userPrefManager.setIsManualCommandPressed(true);
        }
    }


    public static String getCheckXOR(String hexMsg) {
        String chksum = "";
        String[] hexMsg1 = hexMsg.replaceAll("(.{2})", "$1 ").split(" ");
        int[] arraytest = new int[hexMsg1.length + 1];
        for (int i = 0; i < hexMsg1.length; i++) {
            arraytest[i] = Integer.parseInt(hexMsg1[i], 16);
        }
        char res = 0;

        for (int i = 0; i < arraytest.length; i++) {
            res ^= arraytest[i];
        }
        chksum = String.format("%x", (int) res);
        return chksum;
    }

    private void setupBluetoothService() {
        ensureBluetoothDiscoverability();
        mBluetoothService = new BluetoothService(mBluetoothHandler);
        mBluetoothService.start();
        // Initialize the buffer for outgoing messages
        mOutStringBuffer = new StringBuffer("");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a session
                    setupBluetoothService();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    Toast.makeText(this, R.string.bt_not_enabled, Toast.LENGTH_SHORT).show();
                }
        }
    }

    private void sendMessage(String message) {
    }

    // sends the hex command to the USB device if it is connected
    private void executeCommand(String command) {
        if (usbService != null) { // if USB is connected send the text
            usbService.write(MainActivity.hexStringToByteArray(command.replace(" ", "")));
        }
    }

    private void startIntervalHandler() {
        stopIntervalHandler();
        handler.post(runnable);
        handlerDeviceStatus.post(runnableDeviceStatus);
    }

    private void stopIntervalHandler() {
        handler.removeCallbacks(runnable);
        handlerDeviceStatus.removeCallbacks(runnableDeviceStatus);
    }

    private void getLatestCommand() {

        Log.i(TAG, "getLatestCommand: called");
        Call<CommandResource> myReq = APIClient.createService(APIInterface.class).getLatestCommand(GeneralUtils.ANDROID_ID(MainActivity.this));
        Log.e(TAG, "getLatestCommand:MainActivity   " + myReq.request());
        appendLog("getLatestCommand: called  " + myReq.request());

        myReq.enqueue(new retrofit2.Callback<CommandResource>() {
            @Override
            public void onResponse(Call<CommandResource> call, Response<CommandResource> response) {
                Log.i(TAG, "getLatestCommand: SUCCESS............................");
                if (response.isSuccessful()) {
                    CommandResource result = response.body();
                    if (result != null && result.getData() != null) {
                        if (result.getData().getCommand() != null) {
                            appendLog("getLatestCommand: success:" + result.getData().getCommand().getHexCode());

                            Log.i(TAG, "onResponse: " + result.getData().getCommand().getHexCode());
                            executeCommand(result.getData().getCommand().getHexCode());
                            updateStatus(result.getData().getId(), result.getData().getIntersectionId());
                        }
                        else if (result.getData().getPeriod() != null && result.getData().getPhases() != null) {
                            if (result.getData().getPeriod() && result.getData().getPhases()) {
                                getPeriodTodayCommand(MainActivity.this);
                                new Handler().postDelayed(() -> {
                                    Log.i(TAG, "onResponse: I m here for both");
                                    getPhaseTodayCommand(MainActivity.this);
                                }, 5 * 60 * 1000L);

                            } else if (result.getData().getPeriod()) {
                                getPeriodTodayCommand(MainActivity.this);
                                Log.i(TAG, "onResponse: I m here for period");
                            } else if (result.getData().getPhases()) {
                                getPhaseTodayCommand(MainActivity.this);
                                Log.i(TAG, "onResponse: I m here for phase");

                            }
                        }
                    }
                } else {
                    String error = null;
                    try {
                        error = new JSONObject(response.errorBody().string()).getString("errors");
                        Log.i(TAG, "onResponse: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                        error = e.getMessage();
                        Log.i(TAG, "onResponse: " + error);

                    }
                    appendLog("getLatestCommand:" + error);

                }
            }

            @Override
            public void onFailure(Call<CommandResource> call, Throwable t) {
                Log.i(TAG, "getLatestCommand: ERROR............................");
                t.printStackTrace();
                appendLog("getLatestCommand: error :" + t.getLocalizedMessage());
            }
        });

    }

    private void getPhaseTodayCommand(MainActivity mainActivity) {

        Call<CommandPhaseResponse> myReq = APIClient.createService(APIInterface.class).getTodayPhaseTrafficSetting(GeneralUtils.ANDROID_ID(mainActivity));
        appendLog("getPhaseTodayCommand: called phase fetching " + myReq.request());

        Log.e(TAG, " getPhaseTodayCommand:    " + myReq.request());
        myReq.enqueue(new Callback<CommandPhaseResponse>() {
            @Override
            public void onResponse(Call<CommandPhaseResponse> call, Response<CommandPhaseResponse> response) {
                if (response.isSuccessful()) {
                    CommandPhaseResponse commandPhaseResponse = response.body();
                    if (databaseHelper.getPedestrianPhaseSetting().size() != 0) {
                        databaseHelper.clearPhaseTable();
                    }

                    List<String> phaseList = commandPhaseResponse.getData();
                    PhaseList phaseListDb = new PhaseList();
                    for (int i = 0; i < phaseList.size(); i++) {
                        phaseListDb.command = phaseList.get(i);
                        databaseHelper.insertPedestrianPhaseSetting(phaseListDb);
                    }

                    updateReceivedNotify(GeneralUtils.ANDROID_ID(mainActivity), "phase");
                    sendPhaseCmdToServer();
                }
            }

            @Override
            public void onFailure(Call<CommandPhaseResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void getPeriodTodayCommand(MainActivity mainActivity) {
        Call<CommandPhaseResponse> myReq = APIClient.createService(APIInterface.class).getTodayPeriodTrafficSetting(GeneralUtils.ANDROID_ID(mainActivity));
        appendLog("getPeriodTodayCommand: called period fetching " + myReq.request());

        Log.e(TAG, " getPeriodTodayCommand:    " + myReq.request());
        myReq.enqueue(new Callback<CommandPhaseResponse>() {
            @Override
            public void onResponse(Call<CommandPhaseResponse> call, Response<CommandPhaseResponse> response) {
                if (response.isSuccessful()) {
                    CommandPhaseResponse commandPhaseResponse = response.body();
                    if (databaseHelper.getPedestrianPeriodSetting().size() != 0) {
                        databaseHelper.clearPeriodTable();
                    }

                    List<String> phaseList = commandPhaseResponse.getData();
                    PeriodList phaseListDb = new PeriodList();
                    for (int i = 0; i < phaseList.size(); i++) {
                        phaseListDb.command = phaseList.get(i);
                        databaseHelper.insertPedestrianPeriodSetting(phaseListDb);
                    }
                    updateReceivedNotify(GeneralUtils.ANDROID_ID(mainActivity), "period");
                    sendPeriodCmdToServer();
                }
            }

            @Override
            public void onFailure(Call<CommandPhaseResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void sendPeriodCmdToServer() {
        if (databaseHelper.getPedestrianPeriodSetting().size() != 0) {
            new Thread(new Runnable() {
                public void run() {
                    int i = 0;
                    try {
                        while (i < databaseHelper.getPedestrianPeriodSetting().size()) {
                            Thread.sleep(100);
                            executeCommandList(databaseHelper.getPedestrianPeriodSetting().get(i).command);
                            Log.i(TAG, "run: period " + getCurrentTimeStamp() + databaseHelper.getPedestrianPeriodSetting().get(i).command);
                            if (i == databaseHelper.getPedestrianPeriodSetting().size() - 1) {
                                databaseHelper.deletePeriodFromLocalId();
                            }
                            i++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void sendPhaseCmdToServer() {
        if (databaseHelper.getPedestrianPhaseSetting().size() != 0) {
            new Thread(new Runnable() {
                public void run() {
                    int i = 0;
                    try {
                        while (i < databaseHelper.getPedestrianPhaseSetting().size()) {
                            Thread.sleep(100);
                            executeCommandList(databaseHelper.getPedestrianPhaseSetting().get(i).command);
                            Log.i(TAG, "run: phase" + getCurrentTimeStamp() + databaseHelper.getPedestrianPhaseSetting().get(i).command);
                            if (i == databaseHelper.getPedestrianPhaseSetting().size() - 1) {
                                databaseHelper.deleteFromLocalId();
                            }
                            i++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void executeCommandList(String command) {
        String s = command.replace(" ", "") + "55AA0001190000010000000019";
        Log.i(TAG, "executeCommandList: i m here with cmd " + s);
        if (usbService != null) { // if USB is connected send the text
            usbService.write(MainActivity.hexStringToByteArray(s)); // send it to USB
        }
    }

    private static String getCurrentTimeStamp() {
        final SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm:ss - ", Locale.getDefault());
        return sdfDate.format(new Date());
    }

    private static String getTodayTimeStamp() {
        final SimpleDateFormat sdfDate = new SimpleDateFormat("HHmm", Locale.getDefault());
        return sdfDate.format(new Date());
    }

    private static void updateReceivedNotify(String dvId, String type) {
        Call<ResponseBody> myReq = APIClient.createService(APIInterface.class).dataReceviedNotified(type, dvId);
        Log.i(TAG, "updateReceivedNotify: i m here" + myReq.request());

        myReq.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.i(TAG, "onResponse:updateReceivedNotify i reached here");

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                Log.i(TAG, "onResponse:updateReceivedNotify i reached here error");

            }
        });
    }

    private Handler logListenerHandler = new Handler();
    private Runnable logListenerRunnable = new Runnable() {
        public void run() {
        }
    };

    private void startLogListenerHandler() {
        stopLogListenerHandler();
        logListenerHandler.postDelayed(logListenerRunnable, NEW_HEX_CODE_LISTENER_INTERVAL * 30);
    }

    private void stopLogListenerHandler() {
        logListenerHandler.removeCallbacks(logListenerRunnable);
    }

    private void appendLog(String logMsg) {
        startLogListenerHandler();
        if (tvLog != null && tvLog.getText().length() > 2500) {
            tvLog.setText("");
        }
        tvLog.append("\n");
        tvLog.append(getCurrentTimeStamp() + logMsg);
    }

    private void updateStatus(Integer data, Integer id) {

        appendLog("updateStatus: called");
        APIClient.createService(APIInterface.class).updateStatus(data, id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    appendLog("updateStatus: success");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                appendLog("updateStatus: error: " + t.getLocalizedMessage());
            }
        });
    }


    private static void postResponse(String dvId, String message, TextView tvLog) {
        tvLog.append("\n" + getCurrentTimeStamp() + "postResponse: called");

        Call<ResponseBody> myReq = APIClient.createService(APIInterface.class).postResponse(dvId, message);
        Log.i(TAG, "postResponse: to Send data " + myReq.request());

        myReq.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                tvLog.append("\n" + getCurrentTimeStamp() + "postResponse: success");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                tvLog.append("\n" + getCurrentTimeStamp() + "postResponse: error: " + t.getLocalizedMessage());
            }
        });
    }

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    private void startService(Class<?> service, ServiceConnection serviceConnection, Bundle extras) {
        if (!UsbService.SERVICE_CONNECTED) {
            Intent startService = new Intent(this, service);
            if (extras != null && !extras.isEmpty()) {
                for (String key : extras.keySet()) {
                    String extra = extras.getString(key);
                    startService.putExtra(key, extra);
                }
            }
            startService(startService);
        }
        Intent bindingIntent = new Intent(this, service);
        bindService(bindingIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void setFilters() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbService.ACTION_USB_PERMISSION_GRANTED); //every time when usb is connected
        filter.addAction(UsbService.ACTION_NO_USB);  // while no usb is connected
        filter.addAction(UsbService.ACTION_USB_DISCONNECTED); //every time when usb is disconnected
        filter.addAction(UsbService.ACTION_USB_NOT_SUPPORTED); // every time when usb not supported is connected
        filter.addAction(UsbService.ACTION_USB_PERMISSION_NOT_GRANTED); // every time when usb permission not granted is connected
        registerReceiver(mUsbReceiver, filter);
    }

    private static class MyHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public MyHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UsbService.MESSAGE_FROM_SERIAL_PORT:
                    String data = (String) msg.obj;
                    if (data.length() == 26) {
                        postResponse(GeneralUtils.ANDROID_ID(mActivity.get()), data, mActivity.get().tvLog);
                    }
                    try {
                        if (mActivity.get().display != null && mActivity.get().display.getText().length() > 2500) {
                            mActivity.get().display.setText("");
                        }
                        mActivity.get().display.append("\n"+getCurrentTimeStamp() + data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1: // CTS change
                    Toast.makeText(mActivity.get(), "CTS_CHANGE", Toast.LENGTH_LONG).show();
                    break;
                case 2: // DSR change
                    Toast.makeText(mActivity.get(), "DSR_CHANGE", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    private void initUncaughtExceptionHandler() {

        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            throwable.printStackTrace();
            onDestroy();
            int crashNo=userPrefManager.getCrashCount();
            userPrefManager.setCrashCount((crashNo%5)+1);
            Log.i(TAG, "initUncaughtExceptionHandler: "+throwable.getLocalizedMessage()+crashNo);

            if(crashNo%5==0) {
                 System.exit(0);
            }else{
                restartApp();
            }
        });
    }

    private void restartApp() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

}
