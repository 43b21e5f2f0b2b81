/*
 * Holds one period command string, read from and written to PERIOD_TABLE.
 */
package com.cymefen.trafficlightcontroller.utlis;

public class PeriodList {
    public String command;

    public PeriodList(){
    }
}
