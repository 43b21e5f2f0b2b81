/*
 * Builds the hex command strings sent to the traffic light controller. Each builder splits a
 * space-separated template from TextConfig into two-digit bytes, overwrites chosen positions, adds
 * a checksum where the format needs one, and joins the bytes without spaces. The number-segment
 * code uses an additive checksum, the counter-program toggle uses FF minus a sum, and the
 * date-time code uses XOR over the payload. Helpers do hex addition, subtraction, two-digit
 * padding and joining, and others return the Android ID and the current date and time.
 */
package com.cymefen.trafficlightcontroller.utlis;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GeneralUtils {
    private static final String TAG = GeneralUtils.class.getSimpleName();


    /**
     * If the settings lookup returns null, toUpperCase throws a NullPointerException.
     */
    public static String ANDROID_ID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID).toUpperCase();
    }

    /**
     * Writes the same byte into all six counter positions of CODE. The byte is second-1, so 10
     * gives 09 and 1 gives 00, while 0 gives FF. No checksum is recomputed here.
     */
    public static String getCounterHexCode(int second){
        //set the default values and then update the index 6, index 8, index 18, index 26, index 30 , index 32 with the second value.
        String[] allCodeString = TextConfig.CODE.split(" ");
        String secondHex;
        if(second == 0){
            secondHex = "FF";
        }else{
            secondHex = convertDecimalToHex(second-1);
        }
        allCodeString[TextConfig.INDEX_1] = secondHex;
        allCodeString[TextConfig.INDEX_2] = secondHex;
        allCodeString[TextConfig.INDEX_3] = secondHex;
        allCodeString[TextConfig.INDEX_4] = secondHex;
        allCodeString[TextConfig.INDEX_5] = secondHex;
        allCodeString[TextConfig.INDEX_6] = secondHex;
        return joinString(allCodeString);
    }

    /**
     * Puts three hour and minute pairs at positions 16 to 21. A true flag adds 12 to its hour, so
     * p1=true with p1H=3 gives 15, hex 0F. The additive checksum is computed last so that it
     * covers the updated bytes.
     */
    public static String generateThreeNumberSegmentCode(boolean p1,int p1H,int p1M,boolean p2,int p2H,int p2M,boolean p3,int p3H,int p3M){
        //set the default values, update the index 16,17,18,19,20,21 with the values and index 15 with the checksum.
        String[] allCodeString = TextConfig.NUMBER_CODE.split(" ");
        allCodeString[TextConfig.NUMBER_INDEX_16] = convertDecimalToHex(p1?p1H+12:p1H);
        allCodeString[TextConfig.NUMBER_INDEX_17] = convertDecimalToHex(p1M);
        allCodeString[TextConfig.NUMBER_INDEX_18] = convertDecimalToHex(p2?p2H+12:p2H);
        allCodeString[TextConfig.NUMBER_INDEX_19] = convertDecimalToHex(p2M);
        allCodeString[TextConfig.NUMBER_INDEX_20] = convertDecimalToHex(p3?p3H+12:p3H);
        allCodeString[TextConfig.NUMBER_INDEX_21] = convertDecimalToHex(p3M);

        // The bytes are joined with spaces because calculateAdditiveCheckSum splits its input on
        // spaces.
        allCodeString[TextConfig.NUMBER_INDEX_15] = calculateAdditiveCheckSum(joinStringWithSpace(allCodeString));
        return joinString(allCodeString);

    }

    /*This method return device date & time hex code*/
    public static String getSetDateTimeCode(){
        // Reads the device clock into the year's last two digits, the month, the day of month, the
        // weekday (0 for Sunday), the hour, the minute and the second. 55AA00 is prefixed after
        // the XOR is taken, so the prefix is not part of the checksum.
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        String yearFormat = df.format(date);
        int month = date.getMonth();
        int dates = date.getDate();
        int day = date.getDay();
        int hour = date.getHours();
        int minute = date.getMinutes();
        int second = date.getSeconds();

        String[] allCodeString = TextConfig.SET_DATE_TIME_CODE.split(" ");
        // Only the last two year digits are kept, so a yy of 31 becomes 1F.
        allCodeString[TextConfig.DATE_INDEX_YEAR] = convertDecimalToHex(Integer.parseInt(yearFormat.substring(yearFormat.length() - 2)));
        // getMonth is zero-based, hence the +1.
        allCodeString[TextConfig.DATE_INDEX_MONTH] = convertDecimalToHex(month+1);
        allCodeString[TextConfig.DATE_INDEX_DATE] = convertDecimalToHex(dates);
        allCodeString[TextConfig.DATE_INDEX_DAY] = convertDecimalToHex(day);
        allCodeString[TextConfig.DATE_INDEX_HOUR] = convertDecimalToHex(hour);
        allCodeString[TextConfig.DATE_INDEX_MINUTE] = convertDecimalToHex(minute);
        allCodeString[TextConfig.DATE_INDEX_SECOND] = convertDecimalToHex(second);


        Log.i("logTAG", "getSetDateTime: year "+yearFormat);
        Log.i("logTAG", "getSetDateTime: month "+date.getMonth());
        Log.i("logTAG", "getSetDateTime: date "+date.getDate());
        Log.i("logTAG", "getSetDateTime: day "+date.getDay());
        Log.i("logTAG", "getSetDateTime: hour "+date.getHours());
        Log.i("logTAG", "getSetDateTime: minutes "+date.getMinutes());
        Log.i("logTAG", "getSetDateTime: second "+date.getSeconds());

        String code = joinString(allCodeString);
        return "55AA00"+code+getChecksumXOR(code).toUpperCase();
    }

    /**
     * Adds every byte except position 15, which is the checksum slot, and keeps the last two hex
     * digits. A total of 1a3 becomes A3 and a total of 5 becomes 05.
     */
    public static String calculateAdditiveCheckSum(String code){
        String[] allCodeString = code.split(" ");
        String checkSum = "00";
        for (int i = 0; i < allCodeString.length; i++) {
            String val = allCodeString[i];
            if(i!=TextConfig.NUMBER_INDEX_15){
                checkSum = addTwoHexDecimal(checkSum,val);
            }
        }
        String result = "00"+checkSum;
        result = result.substring(checkSum.length());
        return result.toUpperCase();
    }

    /**
     * Splits the unspaced string into two-character bytes and XORs them. The extra zero slot in
     * the array does not change the result. The output is not padded, so 0A ^ 03 gives "9" and not
     * "09".
     */
    public static String getChecksumXOR(String message) {
        String valueInHex = message.replaceAll("(.{2})", "$1 ");
        String[] modifyStringAarray = valueInHex.split(" ");

        //INITIAL XOR VALUE 0x00
        int[] array = new int[modifyStringAarray.length + 1];
        for (int i = 0; i < modifyStringAarray.length; ++i) {
            array[i] = Integer.parseInt(modifyStringAarray[i], 16);
        }

        char xor = 0x00;
        for (int x = 0; x < array.length; ++x) {
            xor ^= array[x];
        }
        return String.format("%x", (int) xor);
    }

    /**
     * Returns lowercase hex with no padding or byte limit, so FF + 01 gives "100"; callers trim
     * and upper-case the result.
     */
    public static String addTwoHexDecimal(String h1, String h2) {
        // Convert Hexa to Decimals
        int i1 = Integer.parseInt(h1, 16);
        int i2 = Integer.parseInt(h2, 16);
        // Add
        int i3 = i1 + i2;

        // Convert back to Hexa
        String hexVal = Integer.toString(i3, 16);
        return hexVal;
    }


    /**
     * A negative difference keeps a minus sign, for example FF minus 1A3 gives "-a4".
     */
    public static String subtractTwoHexDecimal(String minuend, String subtrahend) {
        // Convert Hexa to Decimals
        int minuendInt = Integer.parseInt(minuend, 16);
        int subtrahendInt = Integer.parseInt(subtrahend, 16);
        int diff = minuendInt - subtrahendInt;

        // Convert back to Hexa
        String hexVal = Integer.toString(diff, 16);
        return hexVal;
    }

    /**
     * Pads to two upper-case digits and keeps the last two when there are more, so 5 gives 05 and
     * 300 (hex 12c) gives 2C.
     */
    public static String convertDecimalToHex(int value){
        String valueInHex = Integer.toString(value,16);
        String zero = "00";
        String val = (zero + valueInHex).substring(valueInHex.length());
        return val.toUpperCase();
    }

    public static String joinString(String[] values) {
        StringBuilder strBuilder = new StringBuilder();
        for (String value : values) {
            strBuilder.append(value);
        }
        return strBuilder.toString();
    }

    /**
     * Puts single spaces between items and none at either end.
     */
    public static String joinStringWithSpace(String[] values) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i =0; i<values.length;i++) {
            strBuilder.append(values[i]);
            if(i !=values.length-1){
                strBuilder.append(" ");
            }
        }
        return strBuilder.toString();
    }

    /*method for the counter program toggle code*/
    public static String generateCounterProgramToggleCode(int index6){
        //set the default values, update index 5 with the value and index 6 with the checksum.
        String[] allCodeString = TextConfig.COUNTER_PROGRAM_CODE.split(" ");

        // Positions 0 to 4 and the trailing FF of the template stay unchanged.
        allCodeString[TextConfig.COUNTER_PROGRAM_INDEX] = convertDecimalToHex(index6);

        allCodeString[TextConfig.COUNTER_PROGRAM_INDEX_CHECK_SUM] = calculateCounterProgramToggleChecksum(allCodeString);
        return joinString(allCodeString);
    }

    /**
     * Adds every byte except the checksum slot and the last byte, subtracts the sum from FF and
     * keeps two digits. For the template bytes 0D 03 01 01 02 01 the sum is 15, and FF-15 gives
     * EA.
     */
    private static String calculateCounterProgramToggleChecksum(String[] allCodeString){
        String checkSum = "00";
        for (int i = 0; i < allCodeString.length; i++) {
            String val = allCodeString[i];
            if(i!=TextConfig.COUNTER_PROGRAM_INDEX_CHECK_SUM && i!= allCodeString.length-1){
                checkSum = addTwoHexDecimal(checkSum,val);
            }
        }

        checkSum  = subtractTwoHexDecimal("FF",checkSum);
        String result = "00"+checkSum;
        result = result.substring(checkSum.length());


        return result.toUpperCase();
    }

    /*This method get the current date in yyMMdd format*/
    public static String getDate() {
        // Uses the device's default time zone and locale.
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyMMdd");
        return df.format(date);
    }

    /*This method get the current time in HHmm format*/
    public static String getTime() {
        // HH is a 24-hour field, so half past two in the afternoon gives 1430.
        DateFormat dateFormat = new SimpleDateFormat("HHmm", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }


}
