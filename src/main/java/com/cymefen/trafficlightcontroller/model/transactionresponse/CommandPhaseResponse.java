/*
 * Gson model of a response whose "data" key holds a list of strings; getData gives null when the
 * key is absent.
 */
package com.cymefen.trafficlightcontroller.model.transactionresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommandPhaseResponse {
    @SerializedName("data")
    @Expose
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
