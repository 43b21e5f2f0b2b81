/*
 * Collects shared constants: the backend base URL, endpoint paths with {id} and {state}
 * placeholders, message type codes and keys, and hex byte templates for controller commands with
 * the positions that GeneralUtils overwrites in them. The templates are static but not final, so
 * assigning one changes every command built after that.
 */
package com.cymefen.trafficlightcontroller.utlis;

public class TextConfig {
    /**
     * Must end with a slash, because Retrofit requires it of a base URL and the endpoint paths are
     * relative.
     */
    public static final String BASE_URL = "http://203.0.113.1:5062/traffic_light/public/api/";

    public static final String POST_DEVICE_STATUS = "device_status";
    public static final String GET_TODAY_SETTING = "tlc/intersections/{id}";
    public static final String GET_TODAY_PHASE_SETTING = "tlc/intersections/plans/{id}";
    public static final String GET_TODAY_PERIOD_SETTING = "tlc/intersections/periods/{id}";
    public static final String GET_LATEST_COMMAND = "lastest_transaction/{id}";
    public static final String POST_UPDATE_STATUS = "change_status";
    public static final String POST_RESPONSE_LOG = "device_logs";
    public static final String UPDATE_RECEIVIED_NOTIFIED = "tlc_phases_recevied/{state}/{id}";


    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    /*Traffic Light Code*/
    /*------------------------------------------------------------------------------------------------------------------------------------------------------*/
    //NUMBER_CODE is the default text in which the nine phase and period values are set.
    public static String NUMBER_CODE = "68 10 02 00 00 00 00 00 00 00 00 02 A0 06 00 30 0D 01 00 00 00 00";
    /**
     * 36 bytes long; the counter positions 6, 8, 18, 26, 30 and 32 hold 00 in the template.
     */
    public static String CODE = "55 AA 10 03 68 0B 00 13 00 19 30 23 68 29 0A 33 43 3B 00 43 62 49 0B 53 68 5B 00 63 68 6B 00 73 00 79 22 22";
    public static String CODE_COUNTER_OFF = "55 AA 10 03 57 0B 14 13 14 19 0E 21 0E 2B 14 31 22 39 0E 43 14 49 22 53 14 5B 3D 61 37 6B 14 71 22 79 0E 6F";
    /**
     * Nine bytes, indexed 0 to 8; the checksum is appended by getSetDateTimeCode rather than
     * stored here.
     */
    public static String SET_DATE_TIME_CODE = "01 11 14 06 0C 01 15 02 03";
    /**
     * Eight bytes; for these template bytes the checksum at position 6 is already EA.
     */
    public static String COUNTER_PROGRAM_CODE = "0D 03 01 01 02 01 EA FF";
    /*------------------------------------------------------------------------------------------------------------------------------------------------------*/

    /*Traffic Light Code Index Rules*/
    /*Number code Index*/
    public static final int NUMBER_INDEX_15 = 15;
    /**
     * Hour and minute pairs: 16 and 17 for the first time, 18 and 19 for the second, 20 and 21 for
     * the third.
     */
    public static final int NUMBER_INDEX_16 = 16;
    public static final int NUMBER_INDEX_17 = 17;
    public static final int NUMBER_INDEX_18 = 18;
    public static final int NUMBER_INDEX_19 = 19;
    public static final int NUMBER_INDEX_20 = 20;
    public static final int NUMBER_INDEX_21 = 21;
    /*Code Index*/
    public static final int INDEX_1 = 6;
    public static final int INDEX_2 = 8;
    public static final int INDEX_3 = 18;
    public static final int INDEX_4 = 26;
    public static final int INDEX_5 = 30;
    public static final int INDEX_6 = 32;

    /*Device date, time setting index in SET_DATE_TIME_CODE*/
    public static final int DATE_INDEX_YEAR = 2;
    public static final int DATE_INDEX_MONTH = 3;
    public static final int DATE_INDEX_DATE = 4;
    public static final int DATE_INDEX_DAY = 5;
    public static final int DATE_INDEX_HOUR = 6;
    public static final int DATE_INDEX_MINUTE = 7;
    public static final int DATE_INDEX_SECOND = 8;
    public static final int DATE_INDEX_CHECKSUM = 9;


    /*Counter Program index*/
    public static final int COUNTER_PROGRAM_INDEX = 5;
    public static final int COUNTER_PROGRAM_INDEX_CHECK_SUM = 6;

    /*Light Mode*/
    public static final int LIGHT_MODE_OFF = 0;
    public static final int LIGHT_MODE_ON = 1;
    public static final int LIGHT_MODE_FLASH = 2;

}
