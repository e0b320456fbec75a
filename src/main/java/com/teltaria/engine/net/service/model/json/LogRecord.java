package com.teltaria.engine.net.service.model.json;

import java.util.Date;

/**
 * Gson model of one line of the diagnostics log, as LogFormatter writes it.
 */
public class LogRecord {

    public static class RecordObject {
        /** Time of the record. */
        public Date d;
        /** Level name, for example INFO. */
        public String l;
        /** Source class name. */
        public String c;
        /** Message. */
        public String m;
        /** Message and stack frames of an attached throwable, or null when there is none. */
        public String s;
    }
}
