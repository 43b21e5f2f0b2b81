/*
 * Gson model of one transaction in a server response, mapping the JSON keys id, command_id,
 * command, intersection_id, setup_update, period and phases onto fields. All fields are boxed, so
 * a key missing from the JSON leaves its field null, and callers must null-check before unboxing.
 * The period and phases flags can only be read.
 */
package com.cymefen.trafficlightcontroller.model.transactionresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Transaction {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("command_id")
    @Expose
    private Integer commandId;
    @SerializedName("command")
    @Expose
    private Command command;
    @SerializedName("intersection_id")
    @Expose
    private Integer intersectionId;
    /**
     * The JSON key setup_update fills this field; a Java rename is safe as long as the
     * SerializedName value stays.
     */
    @SerializedName("setup_update")
    @Expose
    private Boolean phase_update;
    @SerializedName("period")
    @Expose
    private Boolean period;
    @SerializedName("phases")
    @Expose
    private Boolean phases;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCommandId() {
        return commandId;
    }

    public void setCommandId(Integer commandId) {
        this.commandId = commandId;
    }

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public Integer getIntersectionId() {
        return intersectionId;
    }

    public void setIntersectionId(Integer intersectionId) {
        this.intersectionId = intersectionId;
    }

    public Boolean getPhase_update() {
        return phase_update;
    }

    public void setPhase_update(Boolean phase_update) {
        this.phase_update = phase_update;
    }

    public Boolean getPeriod() {
        return period;
    }

    public Boolean getPhases() {
        return phases;
    }

    /**
     * Prints only the id, command id, command and intersection; the three flags are left out.
     */
    @Override
    public String toString() {
        return "Transaction{" +
                "id=" + id +
                ", commandId=" + commandId +
                ", command='" + command + '\'' +
                ", intersectionId=" + intersectionId +
                '}';
    }
}
