/*
 * java.util.logging Formatter that emits each record as one line of JSON produced by Gson. format
 * converts the record through toRecordObject into a LogRecord.RecordObject, then serializes it
 * with an encoder configured for the date pattern dd-MM-yyyy HH:mm:ss Z.
 */
package app.dialog;

import app.survey.job.Formatter2;
import mapping.JobTypeMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.teltaria.engine.net.service.model.json.LogRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;

public final class LogFormatter extends Formatter {
   public GsonBuilder encoderFactory;
   public Gson encoder;

   /**
    * If building the encoder fails, both fields stay null. format then returns an empty string for
    * every record, because the resulting exception is caught there.
    */
   public LogFormatter() {
      try {
         this.encoderFactory = new GsonBuilder();

         try {
            new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z");
         } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("The date pattern 'dd-MM-yyyy HH:mm:ss Z' is not valid", e);
         }

         this.encoderFactory.setDateFormat("dd-MM-yyyy HH:mm:ss Z");
         this.encoder = this.encoderFactory.create();
      } catch (Exception e) {
         this.encoder = null;
         this.encoderFactory = null;
      }
   }

   /**
    * Copies the time, level name, source class and message. Only when a throwable is attached is
    * stack text built: the throwable's message, then each frame's text, each frame added after
    * Formatter2.appendLine(stack, "\n"). Without a throwable that last value is left null.
    */
   public static LogRecord.RecordObject toRecordObject(java.util.logging.LogRecord record) {
      if (record.getThrown() != null) {
         LogRecord.RecordObject o = new LogRecord.RecordObject();
         o.d = new Date(record.getMillis());
         o.l = record.getLevel().getName();
         o.c = record.getSourceClassName();
         o.m = record.getMessage();
         Throwable ex = record.getThrown();
         String stack = "";
         if (ex != null) {
            if (ex.getMessage() != null) {
               stack = stack + ex.getMessage();
            }

            if (ex.getStackTrace() != null) {
               StackTraceElement[] list = ex.getStackTrace();
               if (list != null) {
                  for (StackTraceElement s : list) {
                     stack = JobTypeMapper.builder(Formatter2.appendLine(stack, "\n")).append(s.toString()).toString();
                  }
               }
            }
         }

         o.s = stack;
         return o;
      } else {
         LogRecord.RecordObject o = new LogRecord.RecordObject();
         o.d = new Date(record.getMillis());
         o.l = record.getLevel().getName();
         o.c = record.getSourceClassName();
         o.m = record.getMessage();
         o.s = null;
         return o;
      }
   }

   @Override
   public final String format(java.util.logging.LogRecord record) {
      String ret;
      try {
         ret = this.encoder.toJson(toRecordObject(record));
      } catch (Exception e) {
         return "";
      }

      return Formatter2.appendLine(ret, "\n");
   }
}
