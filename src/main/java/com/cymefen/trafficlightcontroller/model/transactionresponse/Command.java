/*
 * Gson model for a command that carries one controller frame as a hex string, read from the
 * "hex_code" key.
 */
package com.cymefen.trafficlightcontroller.model.transactionresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Command {
    @SerializedName("hex_code")
    @Expose
    private String hexCode;

    public String getHexCode() {
        return hexCode;
    }
}
