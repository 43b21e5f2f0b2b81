/*
 * Holds one phase command string, read from and written to PHASE_TABLE.
 */
package com.cymefen.trafficlightcontroller.utlis;

public class PhaseList {
    public String command;

    public PhaseList(){
    }
}
