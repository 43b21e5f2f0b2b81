/*
 * Gson model that wraps a single Transaction under the response's "data" key; getData returns it
 * as Gson filled it in.
 */
package com.cymefen.trafficlightcontroller.model.transactionresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommandResource {
    @SerializedName("data")
    @Expose
    private Transaction data;

    public Transaction getData() {
        return data;
    }
}
