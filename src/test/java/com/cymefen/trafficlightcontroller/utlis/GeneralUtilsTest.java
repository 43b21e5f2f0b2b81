/*
 * Each test feeds fixed inputs to a static frame builder and compares the whole hex string. Only
 * the date frame depends on the clock, so its date and XOR checksum are recomputed here from
 * Calendar and hexStringToByteArray.
 */
package com.cymefen.trafficlightcontroller.utlis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cymefen.trafficlightcontroller.MainActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frames that reach the controller, checked against frames worked out by hand. */
@RunWith(RobolectricTestRunner.class)
public class GeneralUtilsTest {

    @Test
    public void counterFrameCarriesSecondMinusOneAtItsSixIndexes() {
        // The two expected frames differ only where the frame for 5 has 04 and the frame for 0 has
        // FF, which is 0 minus 1 kept to one byte, at six places.
        assertEquals("55AA1003680B04130419302368290A33433B044362490B53685B0463686B047304792222", GeneralUtils.getCounterHexCode(5));
        assertEquals("55AA1003680BFF13FF19302368290A33433BFF4362490B53685BFF63686BFF73FF792222", GeneralUtils.getCounterHexCode(0));
    }

    @Test
    public void segmentCodeAddsTwelveToFlaggedHoursAndAnAdditiveChecksum() {
        // 68+10+02+02+A0+06+0D+01 (the fixed bytes) +00+00+01+01+00+00 = 0x124, kept to one byte: 24
        assertEquals("681002000000000000000002A0060024000001010000",
                GeneralUtils.generateThreeNumberSegmentCode(false, 0, 0, false, 1, 1, false, 0, 0));
        // third hour 7 flagged: 7 + 12 = 0x13; sum 0x138
        assertEquals("681002000000000000000002A0060038010100001301",
                GeneralUtils.generateThreeNumberSegmentCode(false, 1, 1, false, 0, 0, true, 7, 1));
    }

    @Test
    public void counterProgramToggleChecksumIsFfMinusTheSum() {
        // FF - (0D+03+01+01+02+03) = FF - 17 = E8
        assertEquals("0D0301010203E8FF", GeneralUtils.generateCounterProgramToggleCode(3));
        // FF - (0D+03+01+01+02+00) = FF - 14 = EB
        assertEquals("0D0301010200EBFF", GeneralUtils.generateCounterProgramToggleCode(0));
    }

    @Test
    public void xorChecksums() {
        // 01^11^14^06^0C^01^15^02^03 = 1B
        assertEquals("1b", GeneralUtils.getChecksumXOR("011114060C01150203"));
        // 0x55 ^ 0xAA = 0xFF, and both XOR helpers answer in lower case.
        assertEquals("ff", MainActivity.getCheckXOR("55AA"));

        String frame = GeneralUtils.getSetDateTimeCode();
        Calendar now = Calendar.getInstance();
        // The first five bytes are fixed. Year modulo 100, month counted from 1 and day follow as
        // two hex digits each, so the twenty-fifth of a month gives 19.
        assertEquals("55AA000111", frame.substring(0, 10));
        assertEquals(String.format("%02X%02X%02X", now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH)), frame.substring(10, 16));
        // The checksum covers the nine bytes after 55AA00 and is compared as upper-case hex
        // without padding.
        byte[] bytes = MainActivity.hexStringToByteArray(frame.substring(6, 24));
        int xor = 0;
        for (byte b : bytes) {
            xor ^= b & 0xFF;
        }
        assertEquals(Integer.toHexString(xor).toUpperCase(), frame.substring(24));
    }

    @Test
    public void lowerCaseHexTurnsIntoBytes() {
        assertArrayEquals(new byte[]{0x55, (byte) 0xAA, 0x0F, 0x1b}, MainActivity.hexStringToByteArray("55aa0f1b"));
    }
}
