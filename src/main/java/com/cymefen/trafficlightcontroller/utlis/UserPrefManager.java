/*
 * Stores the traffic-light controller's settings and runtime flags in one app-private
 * SharedPreferences file, so the values survive process restarts. The constructor opens the file
 * and creates one editor, which every setter reuses. Each setter writes a single key and commits
 * it at once. Each getter reads straight from the preferences with a fixed default, so a key reads
 * back that default until it is first set. clearData removes every key in the file and replaces
 * the shared editor.
 */
package com.cymefen.trafficlightcontroller.utlis;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefManager
{
    // Shared preference file name
    public static final String PREF_NAME = "com-cymefen-trafficlightcontroller-shared-pref";
    /**
     * MODE_PRIVATE limits the file to this application.
     */
    private static final int PRIVATE_MODE = Context.MODE_PRIVATE;

    // shared preference keys
    private static final String IS_SELF_CONTROLLER_MODE = "is_self_controller_mode";
    private static final String IS_MANUAL_MODE = "is_manual_mode";
    private static final String IS_COUNTDOWN_FINISHED = "is_countdown_finished";
    private static final String IS_MANUAL_COMMAND_PRESSED = "is_manual_command_pressed";
    private static final String IS_VEHICLE_RED_PEDESTRIAN_GREEN = "is_vehicle_red_pedestrian_green";
    private static final String CODE_VEHICLE_GREEN_PEDESTRIAN_RED = "code_vehicle_green_pedestrian_red";
    private static final String DURATION_VEHICLE_GREEN_PEDESTRIAN_RED = "duration_vehicle_green_pedestrian_red";
    private static final String CODE_VEHICLE_RED_PEDESTRIAN_GREEN = "code_vehicle_red_pedestrian_green";
    private static final String DURATION_VEHICLE_RED_PEDESTRIAN_GREEN = "duration_vehicle_red_pedestrian_green";
    private static final String YELLOW_FLASH_DURATION = "yellow_flash_duration";
    private static final String VEHICLE_GREEN_PEDESTRIAN_RED_FLASH_DURATION = "vehicle_green_pedestrian_red_flash_duration";
   /**
    * Unlike the keys above, these four names are public, so code outside this class can refer to
    * the same keys.
    */
   public static final String CRASH_COUNT = "crash_count";
   public static final String CURRENT_COMMAND = "current_command";
   public static final String CURRENT_GSM = "current_gsm";
   public static final String CURRENT_USB_CONNECTION = "current_usb";

    private SharedPreferences userPref;
    /**
     * One editor shared by all setters; each setter puts its value and commits through this
     * instance rather than creating a new editor.
     */
    private SharedPreferences.Editor userPrefEditor;

    // Constructor
    public UserPrefManager(Context context)
    {
        mContext = context;
        userPref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // Created once here; every setter depends on this editor existing, and only clearData
        // replaces it.
        userPrefEditor = userPref.edit();
    }

    public void setIsSelfControllerMode(boolean isSelfControllerMode)
    {
        userPrefEditor.putBoolean(IS_SELF_CONTROLLER_MODE, isSelfControllerMode);
        // commit writes synchronously and blocks the calling thread until the file is saved,
        // unlike the apply used in clearData.
        userPrefEditor.commit();
    }

    public boolean isSelfControllerMode()
    {
        // Reads false when the key was never written.
        return userPref.getBoolean(IS_SELF_CONTROLLER_MODE, false);
    }

    public void setIsManualMode(boolean isManualMode)
    {
        userPrefEditor.putBoolean(IS_MANUAL_MODE, isManualMode);
        userPrefEditor.commit();
    }

    public boolean isManualMode()
    {
        return userPref.getBoolean(IS_MANUAL_MODE, false);
    }

    public void setIsCountdownFinished(boolean isCountdownFinished)
    {
        userPrefEditor.putBoolean(IS_COUNTDOWN_FINISHED, isCountdownFinished);
        userPrefEditor.commit();
    }

    public boolean isCountdownFinished()
    {
        return userPref.getBoolean(IS_COUNTDOWN_FINISHED, false);
    }

    public void setIsManualCommandPressed(boolean isManualCommandPressed)
    {
        userPrefEditor.putBoolean(IS_MANUAL_COMMAND_PRESSED, isManualCommandPressed);
        userPrefEditor.commit();
    }

    public boolean isManualCommandPressed()
    {
        return userPref.getBoolean(IS_MANUAL_COMMAND_PRESSED, false);
    }

    public void setIsVehicleRedPedestrianGreen(boolean isVehicleRedPedestrianGreen)
    {
        userPrefEditor.putBoolean(IS_VEHICLE_RED_PEDESTRIAN_GREEN, isVehicleRedPedestrianGreen);
        userPrefEditor.commit();
    }

    public boolean isVehicleRedPedestrianGreen()
    {
        return userPref.getBoolean(IS_VEHICLE_RED_PEDESTRIAN_GREEN, false);
    }
    public void setCodeVehicleGreenPedestrianRed(String codeVehicleGreenPedestrianRed)
    {
        userPrefEditor.putString(CODE_VEHICLE_GREEN_PEDESTRIAN_RED, codeVehicleGreenPedestrianRed);
        userPrefEditor.commit();
    }

    public String getCodeVehicleGreenPedestrianRed()
    {
        // Defaults to an empty string when unset, while several of the durations below default to
        // "5".
        return userPref.getString(CODE_VEHICLE_GREEN_PEDESTRIAN_RED, "");
    }

    public void setDurationVehicleGreenPedestrianRed(String durationVehicleGreenPedestrianRed)
    {
        userPrefEditor.putString(DURATION_VEHICLE_GREEN_PEDESTRIAN_RED, durationVehicleGreenPedestrianRed);
        userPrefEditor.commit();
    }

    public String getDurationVehicleGreenPedestrianRed()
    {
        return userPref.getString(DURATION_VEHICLE_GREEN_PEDESTRIAN_RED, "");
    }

    public void setCodeVehicleRedPedestrianGreen(String codeVehicleRedPedestrianGreen)
    {
        userPrefEditor.putString(CODE_VEHICLE_RED_PEDESTRIAN_GREEN, codeVehicleRedPedestrianGreen);
        userPrefEditor.commit();
    }

    public String getCodeVehicleRedPedestrianGreen()
    {
        return userPref.getString(CODE_VEHICLE_RED_PEDESTRIAN_GREEN, "");
    }

    public void setDurationVehicleRedPedestrianGreen(String durationVehicleRedPedestrianGreen)
    {
        userPrefEditor.putString(DURATION_VEHICLE_RED_PEDESTRIAN_GREEN, durationVehicleRedPedestrianGreen);
        userPrefEditor.commit();
    }

    public String getDurationVehicleRedPedestrianGreen()
    {
        // An unset red-for-vehicles duration reads as "5", whereas the green-for-vehicles duration
        // above reads as "".
        return userPref.getString(DURATION_VEHICLE_RED_PEDESTRIAN_GREEN, "5");
    }

    public void setYellowFlashDuration(String yellowFlashDuration)
    {
        userPrefEditor.putString(YELLOW_FLASH_DURATION, yellowFlashDuration);
        userPrefEditor.commit();
    }

    public String getYellowFlashDuration()
    {
        // Like the other flash duration below, this reads "5" until set.
        return userPref.getString(YELLOW_FLASH_DURATION, "5");
    }

    public void setVehicleGreenPedestrianRedFlashDuration(String vehicleGreenPedestrianRedFlashDuration)
    {
        userPrefEditor.putString(VEHICLE_GREEN_PEDESTRIAN_RED_FLASH_DURATION, vehicleGreenPedestrianRedFlashDuration);
        userPrefEditor.commit();
    }

    public String getVehicleGreenPedestrianRedFlashDuration()
    {
        return userPref.getString(VEHICLE_GREEN_PEDESTRIAN_RED_FLASH_DURATION, "5");
    }

    private Context mContext;



    public void setTodayDate(String x)
    {
        userPrefEditor.putString("isToday", x);
        userPrefEditor.commit();
    }

    public String getTodayDate()
    {
        // When unset this returns the four-letter string "Null", not a null reference, so a null
        // check will not detect a missing value.
        return userPref.getString("isToday","Null");
    }




    public void setClickTime(String x)
    {
        userPrefEditor.putString("clic_time", x);
        userPrefEditor.commit();
    }

    public String getClickTime()
    {
        // Stored and returned as a string; the default is the text "120000" when unset.
        return userPref.getString("clic_time","120000");
    }


    public void setPedestrial(Integer x)
    {
        // putInt takes a primitive, so the Integer is unboxed here; passing null throws
        // NullPointerException before anything is written.
        userPrefEditor.putInt("pedestrian", x);
        userPrefEditor.commit();
    }

    public Integer getPedestrial()
    {
        // The stored int is boxed on return, with 10 when the key is absent.
        return userPref.getInt("pedestrian",10);
    }

    public void setRestart(Boolean x)
    {
        // The Boolean is unboxed for putBoolean, so a null argument throws NullPointerException.
        userPrefEditor.putBoolean("Restart", x);
        userPrefEditor.commit();
    }

    public Boolean getRestart()
    {
        // Defaults to true, unlike every other boolean in this class, so a fresh install reads as
        // needing a restart.
        return userPref.getBoolean("Restart",true);
    }
    public void setCrashCount(int x)
    {
        userPrefEditor.putInt(CRASH_COUNT, x);
        userPrefEditor.commit();
    }

    public int getCrashCount()
    {
        // Defaults to 1 rather than 0 when no count has been stored.
        return userPref.getInt(CRASH_COUNT,1);
    }
    public void setCurrentCmd(String x)
    {
        userPrefEditor.putString(CURRENT_COMMAND, x);
        userPrefEditor.commit();
    }

    public String getCurrentCmd()
    {
        // Returns a real null when no command was stored, so callers must handle null.
        return userPref.getString(CURRENT_COMMAND,null);
    }
    public void setCurrentGSM(String x)
    {
        userPrefEditor.putString(CURRENT_GSM, x);
        userPrefEditor.commit();
    }

    public String getCurrentGSM()
    {
        // Defaults to the string "-90" when unset.
        return userPref.getString(CURRENT_GSM,"-90");
    }
    public void setCurrentUSB(String x)
    {
        userPrefEditor.putString(CURRENT_USB_CONNECTION, x);
        userPrefEditor.commit();
    }

    public String getCurrentUSB()
    {
        // Reads "connected" until some other value is stored.
        return userPref.getString(CURRENT_USB_CONNECTION,"connected");
    }

    public void clearData()
    {
        // Starts a fresh editor and stores it in the shared field, so setters called afterwards
        // use this new editor.
        userPrefEditor = userPref.edit();
        userPrefEditor.clear();
        // clear drops every key in the file, including those set through the public key names
        // elsewhere; apply saves in the background, so the call returns before the write finishes.
        userPrefEditor.apply();
    }
}
