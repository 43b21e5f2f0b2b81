/*
 * Checks the app's work with the backend end to end. Commands fetched for the device reach the
 * controller over USB and are confirmed. The status report carries the signal and USB state.
 * Frames from the controller are posted as logs. Period and phase downloads are sent row by row,
 * and backend errors show in the log view. One test drives the JSON converter directly, without
 * the app.
 */
package com.cymefen.trafficlightcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cymefen.trafficlightcontroller.api.APIClient;
import com.cymefen.trafficlightcontroller.api.APIInterface;
import com.cymefen.trafficlightcontroller.model.transactionresponse.CommandResource;
import com.cymefen.trafficlightcontroller.utlis.PhaseList;

import java.lang.annotation.Annotation;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

public class BackendJobsTest extends AppTest {
    /**
     * One 13-byte frame written as 26 hex digits.
     */
    private static final String FRAME = "55AA0001100600000000000017";
    /**
     * Expected after every period or phase row sent to the controller.
     */
    private static final String ROW_END = "55AA0001190000010000000019";

    @Test
    public void queuedCommandGoesToTheControllerAndChangeStatusIsPosted() throws Exception {
        // Backend data with one transaction, id 5 for intersection 9, whose command holds FRAME.
        start(true, "{\"" + DEVICE + "\": {\"transactions\": [{\"id\": 5, \"intersection_id\": 9, \"command\": {\"hex_code\": \"" + FRAME + "\"}}]}}");
        // Waits for the confirmation naming the same transaction and intersection, then checks
        // that FRAME was the only thing sent.
        until(() -> called("POST change_status transaction_id=5&intersection_id=9"));
        assertEquals(FRAME, sent());
    }

    @Test
    public void slightlyMalformedJsonFromTheBackendIsReadLeniently() throws Exception {
        // Sets up APIClient before its Retrofit converter is used directly below.
        APIClient.createService(APIInterface.class);
        CommandResource resource = (CommandResource) APIClient.retrofit().responseBodyConverter(CommandResource.class, new Annotation[0])
                .convert(ResponseBody.create(MediaType.parse("application/json"), "{data: {id: 5, command: {hex_code: " + FRAME + "}}}"));
        assertEquals(FRAME, resource.getData().getCommand().getHexCode());
    }

    @Test
    public void deviceStatusCarriesGsmAndUsbState() throws Exception {
        start(true, NO_TRANSACTIONS);
        // The first report comes before any signal change and carries -90 with the controller
        // connected.
        until(() -> called("POST device_status device_id=" + DEVICE + "&status=1&gsm=-90&usb_connection=connected"));
        // 20 asu becomes 20 × 2 − 113 = −73 dBm, the gsm value expected next.
        launcher.perform("signal 20");
        launcher.perform("detach");
        // Moves the main looper's clock 300 s ahead, so the next status report comes due without
        // any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        until(() -> called("POST device_status device_id=" + DEVICE + "&status=1&gsm=-73&usb_connection=disconnected"));
    }

    @Test
    public void thirteenByteFrameFromTheControllerIsPostedToDeviceLogs() throws Exception {
        start(true, NO_TRANSACTIONS);
        // Sends FRAME from the controller's side; the launcher then sleeps 1.1 s so the app's
        // reader picks it up.
        launcher.perform("usb " + FRAME);
        until(() -> called("POST device_logs device_id=" + DEVICE + "&response_code=" + FRAME));
        // The main display ends with the hex the app received.
        assertTrue(text(R.id.textView1).endsWith(FRAME));
    }

    @Test
    public void periodThenPhaseDownloadReachTheControllerAndAreNotified() throws Exception {
        // Transaction 6 asks for both downloads. The backend holds two period rows and one plan
        // row.
        start(true, "{\"" + DEVICE + "\": {\"transactions\": [{\"id\": 6, \"period\": true, \"phases\": true}],"
                + " \"periods\": [\"68 10 02\", \"68 10 03\"], \"plans\": [\"68 20 01\"]}}");
        PhaseList kept = new PhaseList();
        kept.command = "68 20 00";
        // A phase row stored before the download, used to check that the period download leaves
        // the phase table alone.
        MainActivity.databaseHelper.insertPedestrianPhaseSetting(kept);
        until(() -> called("GET tlc_phases_recevied/period/" + DEVICE));
        // Each row goes out with its spaces removed and is followed by ROW_END, so "68 10 02"
        // becomes 681002 and then ROW_END.
        until(() -> sent().equals("681002" + ROW_END + "681003" + ROW_END));
        Thread.sleep(500); // the app's sending thread clears the table right after the last row, then ends
        assertTrue(MainActivity.databaseHelper.getPedestrianPeriodSetting().isEmpty());
        // The period table is emptied after sending, while the phase row inserted above is still
        // there.
        assertEquals("68 20 00", MainActivity.databaseHelper.getPedestrianPhaseSetting().get(0).command);

        // Moves the main looper's clock five minutes ahead so the phase download checked next can
        // come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        until(() -> called("GET tlc_phases_recevied/phase/" + DEVICE));
        // Only the backend's plan row 68 20 01 follows the period rows; the locally stored 68 20
        // 00 row is not among the frames sent.
        until(() -> sent().equals("681002" + ROW_END + "681003" + ROW_END + "682001" + ROW_END));
    }

    @Test
    public void unknownDeviceLogsTheBackendsError() throws Exception {
        // The data holds no entry for the device, and the backend's error is expected in the log
        // view after the caller's name.
        start(true, "{}");
        until(() -> text(R.id.tv_log).contains("getLatestCommand:unknown device " + DEVICE));
    }
}
