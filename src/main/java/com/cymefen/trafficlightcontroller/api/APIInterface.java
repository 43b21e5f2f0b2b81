/*
 * Declares the backend endpoints a controller device calls, relative to the client's base URL.
 * Form-encoded POSTs report device status, log device responses and change a transaction's status.
 * GETs take the device or intersection id as a path segment and fetch the latest command and
 * today's phase and period settings; one GET also sends a received notification. Each method
 * returns an unexecuted Call, so the caller decides whether it runs synchronously or
 * asynchronously.
 */
package com.cymefen.trafficlightcontroller.api;

import com.cymefen.trafficlightcontroller.model.transactionresponse.CommandPhaseResponse;
import com.cymefen.trafficlightcontroller.model.transactionresponse.CommandResource;
import com.cymefen.trafficlightcontroller.utlis.TextConfig;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface APIInterface {

    @POST(TextConfig.POST_DEVICE_STATUS)
    @FormUrlEncoded
    Call<ResponseBody> deviceStatus(@Field("device_id") String device_id,
                                    @Field("status") Integer status,
                                    @Field("gsm") String gsm,
                                    @Field("usb_connection") String usbConnection);

    @GET(TextConfig.GET_LATEST_COMMAND)
    Call<CommandResource> getLatestCommand(@Path("id") String id);

    /**
     * Phase and period settings share CommandPhaseResponse as their body type and differ only in
     * path.
     */
    @GET(TextConfig.GET_TODAY_PHASE_SETTING)
    Call<CommandPhaseResponse> getTodayPhaseTrafficSetting(@Path("id") String id);

    @GET(TextConfig.GET_TODAY_PERIOD_SETTING)
    Call<CommandPhaseResponse> getTodayPeriodTrafficSetting(@Path("id") String id);

    @POST(TextConfig.POST_RESPONSE_LOG)
    @FormUrlEncoded
    Call<ResponseBody> postResponse(@Field("device_id") String deviceId, @Field("response_code") String response);

    @POST(TextConfig.POST_UPDATE_STATUS)
    @FormUrlEncoded
    Call<ResponseBody> updateStatus(@Field("transaction_id") Integer transactionId,
                                    @Field("intersection_id") Integer intersectionId);

    @GET(TextConfig.UPDATE_RECEIVIED_NOTIFIED)
    Call<ResponseBody> dataReceviedNotified(@Path("state") String state,
                                            @Path("id") String id);

}
