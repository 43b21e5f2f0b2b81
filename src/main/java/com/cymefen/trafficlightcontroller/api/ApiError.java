/*
 * Error body holding a message and a map from field name to that field's error messages.
 */
package com.cymefen.trafficlightcontroller.api;

import java.util.List;
import java.util.Map;

public class ApiError {


    String message;
    Map<String, List<String>> errors;


    public String getMessage() {
        return this.message;
    }

    public Map<String, List<String>> getErrors() {
        return this.errors;
    }
}
