package com.teltaria.engine.net.service.model.json;

/**
 * Gson model of the answer to a result upload to a DSUS endpoint.
 */
public class DsusJsonResult {

    public static class Json_Dsus_ResponseModel {
        public boolean success;
        public String Status;
    }
}
