/*
 * Bundles five separate roles behind one class, whose three Object fields hold different types
 * depending on the constructor that set kind. Kind 0 is a shared progress hub: a ReentrantLock
 * guards a callback list and the current run state, and updates are posted to each callback's
 * activity on the UI thread. Kind 1 is a table.column name, kind 2 a Data Matrix module reader
 * that strips region borders and marks each module it reads, and kind 3 a GS1 general-purpose bit
 * decoder that switches among numeric, alphanumeric and ISO/IEC 646 blocks. Kind 4 builds one-time
 * WorkManager requests. Each instance method casts the fields to the types its own constructor
 * stored, so it only works on an instance built for that role. Static helpers enqueue sync and
 * upload workers under the unique name SyncWork with KEEP, so while one such job is unfinished,
 * the others are dropped.
 */
package app.survey.alarm;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.teltaria.engine.service.SyncSurveyWorkManager;
import com.teltaria.engine.service.SyncUploadWorkManager;

import app.diagnostics.DiagnosticsLogger;
import app.survey.export.SurveyException;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.impl.model.WorkSpec;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.decoder.Version;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public final class WorkRequestBuilder {

   /**
    * Kind 0: the current RunState, or null when no run is open. Kind 1: the table name. Kind 2:
    * the border-free mapped BitMatrix. Kind 3: the BitArray being decoded. Kind 4: the request
    * UUID.
    */
   public Object requestId;
   /**
    * Kind 0: the ReentrantLock around every hub method. Kind 1: the column name. Kind 2: the
    * matrix of modules already read. Kind 3: the ParsingState. Kind 4: the WorkSpec.
    */
   public Object primary;
   /**
    * Kind 0: the ArrayList of SurveyRunner callbacks. Kind 2: the matched Version. Kind 3: the
    * StringBuilder that segments are decoded into. Kind 4: the LinkedHashSet of tags.
    */
   public Object items;
   /**
    * Set once by the constructor: 0 for the hub, 2, 3 and 4 by the typed constructors, and any
    * value through the four-argument constructor. Only toString reads it, and it changes the
    * result only for kind 1.
    */
   public final int kind;

   /**
    * Created on the first getInstance call and returned unchanged after that.
    */
   public static WorkRequestBuilder instance;

   public WorkRequestBuilder() {
      this.kind = 0;
   }

   // Reads count bits starting at start as a big-endian integer.
   public static int readBits(int start, int count, BitArray bits) {
      int value = 0;

      // Each set bit i goes to place count - i - 1, so the first bit read is the most significant.
      // Example: bits 1,0,1 with count 3 set places 2 and 0, giving 4 | 1 = 5. A count above 31
      // would shift past the int.
      for(int i = 0; i < count; ++i) {
         if(bits.get(start + i)) {
            value |= 1 << count - i - 1;
         }
      }

      return value;
   }

   /**
    * Wires the hub with a fresh lock, an empty callback list and no open run. Every callback
    * method of kind 0 expects exactly this shape.
    */
   public static WorkRequestBuilder getInstance() {
      if(instance == null) {
         WorkRequestBuilder builder = new WorkRequestBuilder();
         builder.requestId = null;
         builder.primary = new ReentrantLock();
         builder.items = new ArrayList<>();
         instance = builder;
      }

      return instance;
   }

   /**
    * Queues an upload with AutoUpload set to true. The request shares the name SyncWork with the
    * other two helpers, so KEEP drops it while any of them is still unfinished.
    */
   public static void enqueueAutoUpload(Context context) {
      LinkedHashMap<String, Object> values = new LinkedHashMap<>();
      values.put("AutoUpload", Boolean.TRUE);
      OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SyncUploadWorkManager.class);
      Data input = new Data.Builder().putAll(values).build();
      builder.setInputData(input);
      builder.addTag("SyncWork");
      // Expedited work is requested only from API 31. When the expedited quota is used up, the job
      // runs as ordinary work instead of failing.
      if(Build.VERSION.SDK_INT >= 31) {
         builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
      }

      // build() runs the expedited checks, so it must come before the hand-off.
      OneTimeWorkRequest request = builder.build();
      WorkManager.getInstance(context).enqueueUniqueWork("SyncWork", ExistingWorkPolicy.KEEP, request);
   }

   /**
    * Queues the survey sync worker, which, unlike the upload requests, gets no input data. It is
    * held back until a network is connected and shares the single SyncWork slot with the uploads.
    */
   public static void enqueueSurveySync(Activity activity) {
      LinkedHashSet triggers = new LinkedHashSet<>();
      int sdk = Build.VERSION.SDK_INT;
      Set contentTriggers;
      if(sdk >= 24) {
         contentTriggers = EmptySet.INSTANCE;
         int size = triggers.size();
         if(size != 0) {
            if(size != 1) {
               int capacity = MapsKt.mapCapacity(triggers.size());
               LinkedHashSet copy = new LinkedHashSet<>(capacity);
               contentTriggers = copy;
               CollectionsKt.toCollection(triggers, copy);
            } else {
               contentTriggers = Collections.singleton(triggers instanceof List ? ((List) triggers).get(0) : triggers.iterator().next());
            }
         }
      } else {
         contentTriggers = EmptySet.INSTANCE;
      }

      // The sync waits for a connected network.
      Constraints constraints = new Constraints(NetworkType.CONNECTED, false, false, false, false, -1L, -1L, contentTriggers);
      OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SyncSurveyWorkManager.class);
      builder.setConstraints(constraints);
      builder.addTag("SyncWork");
      if(sdk >= 31) {
         builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
      }

      OneTimeWorkRequest request = builder.build();
      WorkManager.getInstance(activity).enqueueUniqueWork("SyncWork", ExistingWorkPolicy.KEEP, request);
   }

   /**
    * Like enqueueAutoUpload, but AutoUpload is false and the caller's Fallback flag is passed to
    * the worker.
    */
   public static void enqueueUploadWithFallback(Context context, boolean fallback) {
      LinkedHashMap<String, Object> values = new LinkedHashMap<>();
      values.put("AutoUpload", Boolean.FALSE);
      values.put("Fallback", fallback);
      OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SyncUploadWorkManager.class);
      Data input = new Data.Builder().putAll(values).build();
      builder.setInputData(input);
      builder.addTag("SyncWork");
      if(Build.VERSION.SDK_INT >= 31) {
         builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
      }

      OneTimeWorkRequest request = builder.build();
      WorkManager.getInstance(context).enqueueUniqueWork("SyncWork", ExistingWorkPolicy.KEEP, request);
   }

   /**
    * Registers a callback once, because a callback already in the list is ignored. When a run is
    * open and the callback accepts its id, the current state is replayed at once on the callback's
    * UI thread.
    */
   public void addCallback(SurveyRunner callback) {
      ReentrantLock lock = (ReentrantLock) this.primary;
      lock.lock();
      ArrayList callbacks = (ArrayList) this.items;
      if(!callbacks.contains(callback)) {
         callbacks.add(callback);

         try {
            RunState state = (RunState) this.requestId;
            if(state != null && callback.accepts(state.id)) {
               // DialogUpdateTask takes total before progress, so the values are read into second
               // and first in that order.
               int second = state.total;
               int first = state.progress;
               String message = state.message;
               DialogUpdateTask task = new DialogUpdateTask(callback, state.id, second, first, message);
               callback.activity.runOnUiThread(task);
            }
         } catch (Exception e) {
            DiagnosticsLogger.logThrowable(WorkRequestBuilder.class, e);
         }
      }

      // The lock is released on every path that reaches here, including the one where the callback
      // was already present.
      lock.unlock();
   }

   /**
    * The request is created from the current id, spec and tags. After that, the expedited rules
    * are checked.
    */
   public WorkRequest build() {
      // Kind 4 only: the fields must hold the UUID, WorkSpec and tag set that the Class
      // constructor stored.
      UUID id = (UUID) this.requestId;
      WorkSpec spec = (WorkSpec) this.primary;
      LinkedHashSet tags = (LinkedHashSet) this.items;
      // OneTimeWorkRequest is made only through its own Builder, so the request is a plain
      // WorkRequest over the same id, spec and tags.
      WorkRequest request = new WorkRequest(id, spec, tags) {};
      // The checks read the builder's spec as it is at this call, so constraints or expedited
      // settings made before build() take effect.
      Constraints constraints = ((WorkSpec) this.primary).constraints;
      int sdk = Build.VERSION.SDK_INT;
      // Because && binds tighter than ||, battery-not-low and charging count on every API level.
      // Device idle counts only from API 23 and content URI triggers only from API 24.
      boolean hasUnsupportedConstraints = sdk >= 24 && constraints.hasContentUriTriggers() || constraints.requiresBatteryNotLow() || constraints.requiresCharging() || sdk >= 23 && constraints.requiresDeviceIdle();
      WorkSpec workSpec = (WorkSpec) this.primary;
      // Work that is not expedited skips both checks, so any constraints and delay are accepted
      // for it.
      if(workSpec.expedited) {
         if(hasUnsupportedConstraints) {
            throw new IllegalArgumentException("Expedited jobs only support network and storage constraints");
         }

         // A positive initial delay is rejected for expedited work, and so are the constraints
         // checked above.
         if(workSpec.initialDelay > 0L) {
            throw new IllegalArgumentException("Expedited jobs cannot be delayed");
         }
      }

      // The served WorkManager (2.9.1) keeps no trace tag, so no name is derived from the worker
      // class here.

      UUID newId = UUID.randomUUID();
      this.requestId = newId;
      String idString = newId.toString();
      // Copies every field, with new input, output and constraint objects.
      this.primary = new WorkSpec(idString, (WorkSpec) this.primary);
      return request;
   }

   /**
    * Kind 3: decodes segment after segment from position and appends each segment's parsed fields
    * to builder. It stops when a segment ends where it began, then returns all the text.
    */
   public String decodeText(StringBuilder builder, int position) throws FormatException, NotFoundException {
      String remaining = null;

      while(true) {
         DecodedInformation info = this.decodeSegment(remaining, position);
         // Each segment's raw text is run through the GS1 field parser. A null result appends
         // nothing, and a NotFoundException from the parser ends decoding.
         String parsed = parseFieldsInGeneralPurpose(info.b);
         if(parsed != null) {
            builder.append(parsed);
         }

         // A digit left over after an FNC1 (d set) is carried as text into the next segment's
         // buffer, so pairs split across an FNC1 are not lost.
         remaining = info.d ? String.valueOf(info.c) : null;
         int next = info.a;
         if(position == next) {
            return builder.toString();
         }

         position = next;
      }
   }

   /**
    * Decodes one segment from position. Blocks run in whatever encoding state.c holds, which
    * persists across calls, until a block finishes the segment or leaves the position unchanged.
    */
   public DecodedInformation decodeSegment(String remaining, int position) throws FormatException {
      StringBuilder buffer = (StringBuilder) this.items;
      // The shared buffer is cleared for each segment and then seeded with any carried digit.
      buffer.setLength(0);
      if(remaining != null) {
         buffer.append(remaining);
      }

      ParsingState state = (ParsingState) this.primary;
      state.b = position;
      int startPosition;
      boolean finished;
      BlockResult result;
      int endPosition;

      do {
         startPosition = state.b;
         int encoding = state.c;
         BitArray bits = (BitArray) this.requestId;
         if(encoding == 2) {
            // Alphanumeric block
            while(true) {
               int current = state.b;
               int size = bits.getSize();
               alphaCheck: {
                  // Alphanumeric continues while a 5-bit value is in 5 to 15 or a 6-bit value is
                  // in 16 to 62. Failing both, or running out of bits, falls through to the latch
                  // checks.
                  if(current + 5 <= size) {
                     int fiveBits = readBits(current, 5, bits);
                     if(fiveBits < 5 || fiveBits >= 16) {
                        if(current + 6 > size) {
                           break alphaCheck;
                        }

                        int sixBits = readBits(current, 6, bits);
                        if(sixBits < 16 || sixBits >= 63) {
                           break alphaCheck;
                        }
                     }

                     int next = state.b;
                     int value = readBits(next, 5, bits);
                     DecodedChar decoded;
                     // A 5-bit 15 is FNC1, returned as '$'. The table below never yields '$'
                     // itself, so the marker cannot clash with data.
                     if(value == 15) {
                        next += 5;
                        decoded = new DecodedChar('$', next);
                     } else if(value >= 5 && value < 15) {
                        next += 5;
                        // 5 to 14 plus 43 gives 48 to 57, the digits '0' to '9'.
                        value += 43;
                        decoded = new DecodedChar((char) value, next);
                     } else {
                        int sixBits = readBits(next, 6, bits);
                        if(sixBits >= 32 && sixBits < 58) {
                           next += 6;
                           // 6-bit values 32 to 57 plus 33 give 65 to 90, the letters 'A' to 'Z'.
                           // Values 58 to 62 map to five punctuation characters below.
                           sixBits += 33;
                           decoded = new DecodedChar((char) sixBits, next);
                        } else {
                           int symbol;
                           switch(sixBits) {
                           case 58:
                              symbol = 42;
                              break;
                           case 59:
                              symbol = 44;
                              break;
                           case 60:
                              symbol = 45;
                              break;
                           case 61:
                              symbol = 46;
                              break;
                           case 62:
                              symbol = 47;
                              break;
                           default:
                              throw new IllegalStateException("Decoding invalid alphanumeric value: " + sixBits);
                           }

                           next += 6;
                           decoded = new DecodedChar((char) symbol, next);
                        }
                     }

                     int newPosition = state.b = decoded.a;
                     char ch = decoded.b;
                     // FNC1 finishes the segment without being appended. The returned info points
                     // just past it.
                     if(ch == '$') {
                        DecodedInformation info = new DecodedInformation(buffer.toString(), newPosition);
                        result = new BlockResult(info, true);
                        break;
                     }

                     buffer.append(ch);
                     continue;
                  }
               }

               // With at least three bits left and all three zero, the block skips them and
               // latches to numeric.
               int scan = state.b;
               int end = scan + 3;
               latchCheck: {
                  if(end <= bits.getSize()) {
                     while(true) {
                        if(scan >= end) {
                           state.b += 3;
                           state.c = 1;
                           break latchCheck;
                        }

                        if(bits.get(scan)) {
                           break;
                        }

                        scan++;
                     }
                  }

                  // Failing that, a 00100 pattern (cut short at the end of the data) skips five
                  // bits, clamped to the size, and latches to ISO/IEC 646. With neither, the
                  // position does not move, and the do loop ends the segment.
                  if(this.isValidStart(state.b)) {
                     int latchEnd = state.b;
                     if(latchEnd + 5 < size) {
                        latchEnd += 5;
                        state.b = latchEnd;
                     } else {
                        state.b = size;
                     }

                     state.c = 3;
                  }
               }

               // A latch returns an unfinished result with no information. The do loop then runs
               // the next block in the new encoding, because the position moved.
               result = new BlockResult((Object) null, false);
               break;
            }

            finished = result.a;
         } else if(encoding == 3) {
            // ISO/IEC 646 block
            while(true) {
               int current = state.b;
               int size = bits.getSize();
               isoCheck: {
                  // ISO/IEC 646 continues while a 5-bit value is in 5 to 15, a 7-bit value in 64
                  // to 115, or an 8-bit value in 232 to 252.
                  if(current + 5 <= size) {
                     int fiveBits = readBits(current, 5, bits);
                     if(fiveBits < 5 || fiveBits >= 16) {
                        if(current + 7 > size) {
                           break isoCheck;
                        }

                        int sevenBits = readBits(current, 7, bits);
                        if(sevenBits < 64 || sevenBits >= 116) {
                           if(current + 8 > size) {
                              break isoCheck;
                           }

                           int eightBits = readBits(current, 8, bits);
                           if(eightBits < 232 || eightBits >= 253) {
                              break isoCheck;
                           }
                        }
                     }

                     int next = state.b;
                     int value = readBits(next, 5, bits);
                     DecodedChar decoded;
                     if(value == 15) {
                        next += 5;
                        decoded = new DecodedChar('$', next);
                     } else if(value >= 5 && value < 15) {
                        next += 5;
                        value += 43;
                        decoded = new DecodedChar((char) value, next);
                     } else {
                        int sevenBits = readBits(next, 7, bits);
                        if(sevenBits >= 64 && sevenBits < 90) {
                           next += 7;
                           // 7-bit values 64 to 89 plus 1 give 65 to 90 ('A' to 'Z'). Values 90 to
                           // 115 plus 7 give 97 to 122 ('a' to 'z').
                           sevenBits++;
                           decoded = new DecodedChar((char) sevenBits, next);
                        } else if(sevenBits >= 90 && sevenBits < 116) {
                           next += 7;
                           sevenBits += 7;
                           decoded = new DecodedChar((char) sevenBits, next);
                        } else {
                           int symbol;
                           // The 8-bit codes 232 to 252 map to punctuation and, for 252, a space.
                           // Any other code is a FormatException, although the check above admits
                           // only these codes.
                           switch(readBits(next, 8, bits)) {
                           case 232:
                              symbol = 33;
                              break;
                           case 233:
                              symbol = 34;
                              break;
                           case 234:
                              symbol = 37;
                              break;
                           case 235:
                              symbol = 38;
                              break;
                           case 236:
                              symbol = 39;
                              break;
                           case 237:
                              symbol = 40;
                              break;
                           case 238:
                              symbol = 41;
                              break;
                           case 239:
                              symbol = 42;
                              break;
                           case 240:
                              symbol = 43;
                              break;
                           case 241:
                              symbol = 44;
                              break;
                           case 242:
                              symbol = 45;
                              break;
                           case 243:
                              symbol = 46;
                              break;
                           case 244:
                              symbol = 47;
                              break;
                           case 245:
                              symbol = 58;
                              break;
                           case 246:
                              symbol = 59;
                              break;
                           case 247:
                              symbol = 60;
                              break;
                           case 248:
                              symbol = 61;
                              break;
                           case 249:
                              symbol = 62;
                              break;
                           case 250:
                              symbol = 63;
                              break;
                           case 251:
                              symbol = 95;
                              break;
                           case 252:
                              symbol = 32;
                              break;
                           default:
                              throw FormatException.getFormatInstance();
                           }

                           next += 8;
                           decoded = new DecodedChar((char) symbol, next);
                        }
                     }

                     int newPosition = state.b = decoded.a;
                     char ch = decoded.b;
                     if(ch == '$') {
                        DecodedInformation info = new DecodedInformation(buffer.toString(), newPosition);
                        result = new BlockResult(info, true);
                        break;
                     }

                     buffer.append(ch);
                     continue;
                  }
               }

               int scan = state.b;
               int end = scan + 3;
               latchCheck: {
                  if(end <= bits.getSize()) {
                     while(true) {
                        if(scan >= end) {
                           state.b += 3;
                           state.c = 1;
                           break latchCheck;
                        }

                        if(bits.get(scan)) {
                           break;
                        }

                        scan++;
                     }
                  }

                  // Same latches as the alphanumeric block, except that 00100 switches to
                  // alphanumeric (2).
                  if(this.isValidStart(state.b)) {
                     int latchEnd = state.b;
                     if(latchEnd + 5 < size) {
                        latchEnd += 5;
                        state.b = latchEnd;
                     } else {
                        state.b = size;
                     }

                     state.c = 2;
                  }
               }

               result = new BlockResult((Object) null, false);
               break;
            }

            finished = result.a;
         } else {
            // Numeric block
            while(true) {
               int current = state.b;
               int size = bits.getSize();
               boolean numericStill;
               numericCheck: {
                  // With seven or more bits left, numeric continues unless the next four bits are
                  // all zero. Any set bit among the first three, or a set fourth bit, keeps it.
                  // With fewer than seven bits left, it continues only when at least four remain.
                  if(current + 7 <= size) {
                     int index = current;

                     while(true) {
                        int limit = current + 3;
                        if(index >= limit) {
                           numericStill = bits.get(limit);
                           break numericCheck;
                        }

                        if(bits.get(index)) {
                           break;
                        }

                        index++;
                     }

                     numericStill = true;
                  } else {
                     current += 4;
                     if(current > size) {
                        numericStill = false;
                     } else {
                        numericStill = true;
                     }
                  }
               }

               int total = bits.getSize();
               if(numericStill) {
                  int start = state.b;
                  int end = start + 7;
                  DecodedNumeric numeric;
                  // Fewer than seven bits left: a 4-bit value of 0 means two FNC1s, and any other
                  // value v gives the digit v - 1 followed by FNC1. The position jumps to the end
                  // of the data.
                  if(end > total) {
                     int value = readBits(start, 4, bits);
                     if(value == 0) {
                        numeric = new DecodedNumeric(total, 10, 10);
                     } else {
                        value--;
                        numeric = new DecodedNumeric(total, value, 10);
                     }
                  } else {
                     // Seven bits minus 8 encode two base-11 digits, where 10 is FNC1. Example: 40
                     // - 8 = 32, so 32 / 11 = 2 and 32 % 11 = 10, which is digit 2 then FNC1. Raw
                     // values below 8 go negative and fail in DecodedNumeric.
                     int value = readBits(start, 7, bits) - 8;
                     int firstValue = value / 11;
                     int secondValue = value % 11;
                     numeric = new DecodedNumeric(end, firstValue, secondValue);
                  }

                  int newPosition = numeric.a;
                  state.b = newPosition;
                  int firstDigit = numeric.b;
                  boolean firstIsFnc1 = firstDigit == 10;
                  int secondDigit = numeric.c;
                  // A leading FNC1 finishes the segment. If the second digit is a real digit, it
                  // is carried as the remaining value instead of being appended.
                  if(firstIsFnc1) {
                     DecodedInformation info;
                     if(secondDigit == 10) {
                        info = new DecodedInformation(buffer.toString(), newPosition);
                     } else {
                        info = new DecodedInformation(newPosition, secondDigit, buffer.toString());
                     }

                     result = new BlockResult(info, true);
                  } else {
                     // A real first digit is appended. A real second digit follows it and the
                     // block goes on, while a second FNC1 finishes the segment right after the
                     // first digit.
                     buffer.append(firstDigit);
                     if(secondDigit != 10) {
                        buffer.append(secondDigit);
                        continue;
                     }

                     int afterPosition = state.b;
                     DecodedInformation info = new DecodedInformation(buffer.toString(), afterPosition);
                     result = new BlockResult(info, true);
                  }
               } else {
                  int start = state.b;
                  // With no bits left, nothing moves, and the do loop stops on the unchanged
                  // position.
                  if(start + 1 <= total) {
                     int offset = 0;

                     while(true) {
                        // Up to four zero bits, cut short at the end of the data, latch to
                        // alphanumeric. Near the end, the 4-bit skip can move the position past
                        // bits.getSize().
                        if(offset < 4) {
                           int index = offset + start;
                           if(index < total) {
                              if(bits.get(index)) {
                                 break;
                              }

                              offset++;
                              continue;
                           }
                        }

                        state.c = 2;
                        state.b += 4;
                        break;
                     }
                  }

                  result = new BlockResult((Object) null, false);
               }

               finished = result.a;
               break;
            }
         }

         endPosition = state.b;
      } while((startPosition != endPosition || finished) && !finished);

      // The result is taken from the last block. Only a finished numeric block can set d, and then
      // the carried digit goes back to decodeText. Otherwise, including after a latch that made no
      // progress, plain text and the end position are returned.
      DecodedInformation lastInfo = (DecodedInformation) result.b;
      if(lastInfo != null && lastInfo.d) {
         String text = buffer.toString();
         int remainingValue = lastInfo.c;
         return new DecodedInformation(endPosition, remainingValue, text);
      }

      String text = buffer.toString();
      return new DecodedInformation(text, endPosition);
   }

   /**
    * Kind 1 (a table column): the table name, a dot and the column name, for SQL that joins
    * tables. Example: "BMZSVLBBTV.FZDQKWMVPE".
    */
   public String getQualifiedName() {
      // Kind 1. A null table name shows as "null", because String.valueOf and concatenation both
      // turn null into that text.
      return String.valueOf(this.requestId) + "." + (String) this.primary;
   }

   /**
    * Kind 3: tests for the 00100 latch at position. At least one bit must exist, and only the bits
    * that remain are checked. Example: with three bits left, 0,0,1 passes.
    */
   public boolean isValidStart(int position) {
      BitArray bits = (BitArray) this.requestId;
      if(position + 1 > bits.getSize()) {
         return false;
      }

      for(int i = 0; i < 5; ++i) {
         int index = i + position;
         if(index >= bits.getSize()) {
            break;
         }

         if(i == 2) {
            if(!bits.get(position + 2)) {
               return false;
            }
         } else if(bits.get(index)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Closes the current run whatever its id and posts the result to every callback, without the
    * accepts filter that progress updates use.
    */
   public void notifyResult(int id, String message, boolean completed) {
      ReentrantLock lock = (ReentrantLock) this.primary;
      lock.lock();

      try {
         // The state is cleared before notifying, so a callback added afterwards gets no replay of
         // the closed run.
         this.requestId = null;
         ArrayList callbacks = (ArrayList) this.items;
         int size = callbacks.size();
         int i = 0;

         while(i < size) {
            Object item = callbacks.get(i);
            i++;
            SurveyRunner callback = (SurveyRunner) item;
            ViewPostAction action = new ViewPostAction(callback, id, completed, message);
            callback.activity.runOnUiThread(action);
         }
      } catch (Exception e) {
         DiagnosticsLogger.logThrowable(WorkRequestBuilder.class, e);
      }

      lock.unlock();
   }

   /**
    * Changes the message only when id is the open run. Output from a run that was replaced or
    * closed is dropped.
    */
   public void setOutput(String message, int id) {
      ReentrantLock lock = (ReentrantLock) this.primary;
      lock.lock();

      try {
         RunState state = (RunState) this.requestId;
         if(state != null && state.id == id) {
            state.message = message;
            ArrayList callbacks = (ArrayList) this.items;
            int size = callbacks.size();
            int i = 0;

            while(i < size) {
               Object item = callbacks.get(i);
               i++;
               SurveyRunner callback = (SurveyRunner) item;
               RunState current = (RunState) this.requestId;
               if(current != null && callback.accepts(current.id)) {
                  String currentMessage = current.message;
                  // Code 1 marks a message update. start uses code 0 to pass the whole state.
                  StateUpdateTask task = new StateUpdateTask(1, callback, currentMessage);
                  callback.activity.runOnUiThread(task);
               }
            }
         }
      } catch (Exception e) {
         DiagnosticsLogger.logThrowable(WorkRequestBuilder.class, e);
      }

      lock.unlock();
   }

   /**
    * Logs the error, closes the current run whatever its id, and sends the error to every
    * callback.
    */
   public void notifyError(int id, SurveyException error) {
      ReentrantLock lock = (ReentrantLock) this.primary;
      lock.lock();

      try {
         DiagnosticsLogger.logAppException(WorkRequestBuilder.class, error);
         this.requestId = null;
         ArrayList callbacks = (ArrayList) this.items;
         int size = callbacks.size();
         int i = 0;

         while(i < size) {
            Object item = callbacks.get(i);
            i++;
            SurveyRunner callback = (SurveyRunner) item;
            ErrorReportTask task = new ErrorReportTask(callback, error, id, error);
            callback.activity.runOnUiThread(task);
         }
      } catch (Exception e) {
         DiagnosticsLogger.logThrowable(WorkRequestBuilder.class, e);
      }

      lock.unlock();
   }

   /**
    * Updates the counters only for the open run, so a stale run cannot overwrite the figures of a
    * newer one. Only callbacks that accept the id are told.
    */
   public void updateProgress(int id, int progress, int total) {
      ReentrantLock lock = (ReentrantLock) this.primary;
      lock.lock();

      try {
         RunState state = (RunState) this.requestId;
         if(state != null && state.id == id) {
            state.progress = progress;
            state.total = total;
            ArrayList callbacks = (ArrayList) this.items;
            int size = callbacks.size();
            int i = 0;

            while(i < size) {
               Object item = callbacks.get(i);
               i++;
               SurveyRunner callback = (SurveyRunner) item;
               RunState current = (RunState) this.requestId;
               if(current != null && callback.accepts(current.id)) {
                  int currentTotal = current.total;
                  int currentProgress = current.progress;
                  ProgressUpdateTask task = new ProgressUpdateTask(callback, currentTotal, currentProgress);
                  callback.activity.runOnUiThread(task);
               }
            }
         }
      } catch (Exception e) {
         DiagnosticsLogger.logThrowable(WorkRequestBuilder.class, e);
      }

      lock.unlock();
   }

   /**
    * Opens a run with the given id, replacing any open run, with progress, total and message
    * reset. Accepting callbacks receive the fresh state.
    */
   public void start(int id) {
      ReentrantLock lock = (ReentrantLock) this.primary;
      lock.lock();

      try {
         RunState state = new RunState();
         int i = 0;
         state.progress = 0;
         state.total = 0;
         state.message = null;
         state.id = id;
         this.requestId = state;
         ArrayList callbacks = (ArrayList) this.items;
         int size = callbacks.size();

         while(i < size) {
            Object item = callbacks.get(i);
            i++;
            SurveyRunner callback = (SurveyRunner) item;
            RunState current = (RunState) this.requestId;
            if(current != null && callback.accepts(current.id)) {
               StateUpdateTask task = new StateUpdateTask(0, callback, current);
               callback.activity.runOnUiThread(task);
            }
         }
      } catch (Exception e) {
         DiagnosticsLogger.logThrowable(WorkRequestBuilder.class, e);
      }

      lock.unlock();
   }

   /**
    * Closes the current run and sends CancelTask with code 1 to every callback. removeCallback
    * uses code 0 for a single callback.
    */
   public void finish() {
      ReentrantLock lock = (ReentrantLock) this.primary;
      lock.lock();

      try {
         this.requestId = null;
         ArrayList callbacks = (ArrayList) this.items;
         int size = callbacks.size();
         int i = 0;

         while(i < size) {
            Object item = callbacks.get(i);
            i++;
            SurveyRunner callback = (SurveyRunner) item;
            CancelTask task = new CancelTask(callback, 1);
            callback.activity.runOnUiThread(task);
         }
      } catch (Exception e) {
         DiagnosticsLogger.logThrowable(WorkRequestBuilder.class, e);
      }

      lock.unlock();
   }

   // Reads one module, wrapping negative coordinates around the symbol, and marks it as read.
   public boolean getBit(int row, int column, int numRows, int numColumns) {
      if(row < 0) {
         row += numRows;
         column += 4 - (numRows + 4 & 7);
      }

      if(column < 0) {
         column += numColumns;
         row += 4 - (numColumns + 4 & 7);
      }

      ((BitMatrix) this.primary).set(column, row);
      return ((BitMatrix) this.requestId).get(column, row);
   }

   // Reads the eight modules of the standard codeword shape ending at (row, column).
   public int getNeighborhood(int row, int column, int numRows, int numColumns) {
      int rowMinus2 = row - 2;
      int columnMinus2 = column - 2;
      int value = (this.getBit(rowMinus2, columnMinus2, numRows, numColumns) ? 1 : 0) << 1;
      int columnMinus1 = column - 1;
      value = (this.getBit(rowMinus2, columnMinus1, numRows, numColumns) ? value | 1 : value) << 1;
      int rowMinus1 = row - 1;
      value = (this.getBit(rowMinus1, columnMinus2, numRows, numColumns) ? value | 1 : value) << 1;
      value = (this.getBit(rowMinus1, columnMinus1, numRows, numColumns) ? value | 1 : value) << 1;
      value = (this.getBit(rowMinus1, column, numRows, numColumns) ? value | 1 : value) << 1;
      value = (this.getBit(row, columnMinus2, numRows, numColumns) ? value | 1 : value) << 1;
      value = (this.getBit(row, columnMinus1, numRows, numColumns) ? value | 1 : value) << 1;
      if(this.getBit(row, column, numRows, numColumns)) {
         return value | 1;
      }

      return value;
   }

   /**
    * Removes a registered callback and sends it CancelTask with code 0. A callback that is not in
    * the list is ignored.
    */
   public void removeCallback(SurveyRunner callback) {
      ReentrantLock lock = (ReentrantLock) this.primary;
      lock.lock();
      ArrayList callbacks = (ArrayList) this.items;
      if(callbacks.contains(callback)) {
         callbacks.remove(callback);

         try {
            CancelTask task = new CancelTask(callback, 0);
            callback.activity.runOnUiThread(task);
         } catch (Exception e) {
            DiagnosticsLogger.logThrowable(WorkRequestBuilder.class, e);
         }
      }

      lock.unlock();
   }

   @Override
   public String toString() {
      // Only kind 1 has its own text, the column name. Every other kind falls back to the Object
      // default.
      switch(this.kind) {
      case 1:
         return (String) this.primary;
      default:
         return super.toString();
      }
   }

   /**
    * Stores the three fields and kind without any checks. The caller must pass types that match
    * whatever methods it later calls for that kind.
    */
   public WorkRequestBuilder(Object requestId, Object primary, Object items, int kind) {
      this.kind = kind;
      this.requestId = requestId;
      this.primary = primary;
      this.items = items;
   }

   // Finds the matching symbol version and strips the alignment patterns from the matrix.
   public WorkRequestBuilder(BitMatrix matrix) throws FormatException {
      this.kind = 2;
      int height = matrix.getHeight();
      // Only even heights from 8 to 144 and even widths are accepted. A size that matches no
      // version in the table throws FormatException.
      if(height >= 8 && height <= 144) {
         // The inner test repeats the outer one. Width is tested for evenness next.
         int oddHeight = height & 1;
         if(oddHeight == 0) {
            if(oddHeight == 0) {
               int width = matrix.getWidth();
               if((width & 1) == 0) {
                  // The version with exactly these dimensions; FormatException when there is none.
                  Version version = Version.getVersionForDimensions(height, width);
                  int symbolRows = version.getSymbolSizeRows();
                  int symbolColumns = version.getSymbolSizeColumns();
                  // The version is kept even when the height check below throws.
                  this.items = version;
                  if(height != symbolRows) {
                     throw new IllegalArgumentException("Dimension of bitMarix must match the version size");
                  }

                  int regionRows = version.getDataRegionSizeRows();
                  // Integer division counts the regions, because each region in the symbol also
                  // carries two border modules.
                  int numRegionRows = symbolRows / regionRows;
                  int regionColumns = version.getDataRegionSizeColumns();
                  int numRegionColumns = symbolColumns / regionColumns;
                  BitMatrix mapped = new BitMatrix(numRegionColumns * regionColumns, numRegionRows * regionRows);

                  for(int regionRow = 0; regionRow < numRegionRows; ++regionRow) {
                     int rowOffset = regionRow * regionRows;

                     for(int regionColumn = 0; regionColumn < numRegionColumns; ++regionColumn) {
                        int columnOffset = regionColumn * regionColumns;

                        for(int rowInRegion = 0; rowInRegion < regionRows; ++rowInRegion) {
                           // Each region has one border module on every side, so data starts one
                           // module in and the stride is the region size plus 2. Example: with
                           // 14-row regions, region row 1 reads symbol rows 17 to 30 into mapped
                           // rows 14 to 27.
                           int readRow = (regionRows + 2) * regionRow + 1 + rowInRegion;
                           int writeRow = rowOffset + rowInRegion;

                           for(int columnInRegion = 0; columnInRegion < regionColumns; ++columnInRegion) {
                              if(matrix.get((regionColumns + 2) * regionColumn + 1 + columnInRegion, readRow)) {
                                 mapped.set(columnOffset + columnInRegion, writeRow);
                              }
                           }
                        }
                     }
                  }

                  this.requestId = mapped;
                  // A blank matrix of the same size records which modules getBit has read.
                  this.primary = new BitMatrix(mapped.getWidth(), mapped.getHeight());
                  return;
               }
            }

            throw FormatException.getFormatInstance();
         }
      }

      throw FormatException.getFormatInstance();
   }

   /**
    * Kind 3 starts at bit 0 in numeric encoding. The encoding then carries over from one
    * decodeSegment call to the next.
    */
   public WorkRequestBuilder(BitArray bits) {
      this.kind = 3;
      ParsingState state = new ParsingState();
      state.b = 0;
      state.c = 1;
      this.primary = state;
      this.items = new StringBuilder();
      this.requestId = bits;
   }

   /**
    * Kind 4 starts with a random id, a WorkSpec for the worker class name, and that class name as
    * its only tag.
    */
   public WorkRequestBuilder(Class workerClass) {
      this.kind = 4;
      UUID id = UUID.randomUUID();
      this.requestId = id;
      String idString = ((UUID) this.requestId).toString();
      String name = workerClass.getName();
      this.primary = new WorkSpec(idString, name);
      String[] tags = {workerClass.getName()};
      int capacity = MapsKt.mapCapacity(1);
      Collection collection = new LinkedHashSet<>(capacity);
      collection.add(tags[0]);
      this.items = collection;
   }

   /**
    * Kind 3 (GS1 general purpose data) goes through ZXing's own field parser, which the library
    * keeps package-private, so it is reached by reflection.
    */
   static String parseFieldsInGeneralPurpose(String rawInformation) throws NotFoundException {
      // The method is looked up again on every call.
      try {
         java.lang.reflect.Method parse = Class.forName("com.google.zxing.oned.rss.expanded.decoders.FieldParser")
               .getDeclaredMethod("parseFieldsInGeneralPurpose", String.class);
         parse.setAccessible(true);
         return (String) parse.invoke(null, rawInformation);
      } catch (java.lang.reflect.InvocationTargetException e) {
         // A NotFoundException from the parser reaches the caller unchanged. Any other failure,
         // from the parser or the reflection, becomes an IllegalStateException.
         if(e.getCause() instanceof NotFoundException) {
            throw (NotFoundException) e.getCause();
         }
         throw new IllegalStateException(e.getCause());
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }

   /** Text decoded up to position a; when d is set, c is a digit carried to the next segment. */
   static final class DecodedInformation {
      final int a;
      final String b;
      final int c;
      final boolean d;

      /**
       * Plain text ending at newPosition, with no carried digit.
       */
      DecodedInformation(String newString, int newPosition) {
         this.a = newPosition;
         this.b = newString;
         this.c = 0;
         this.d = false;
      }

      /**
       * Text ending at newPosition, with remainingValue carried into the next segment.
       */
      DecodedInformation(int newPosition, int remainingValue, String newString) {
         this.a = newPosition;
         this.b = newString;
         this.c = remainingValue;
         this.d = true;
      }
   }

   /** One character b decoded, ending at position a. */
   static final class DecodedChar {
      final int a;
      final char b;

      DecodedChar(char value, int newPosition) {
         this.a = newPosition;
         this.b = value;
      }
   }

   /** Two digits b and c (10 is the FNC1 end code) decoded, ending at position a. */
   static final class DecodedNumeric {
      final int a;
      final int b;
      final int c;

      DecodedNumeric(int newPosition, int firstDigit, int secondDigit) throws FormatException {
         // Digits run 0 to 9, with 10 meaning FNC1. Any value outside 0 to 10, such as the
         // negative values from 7-bit reads under 8, throws FormatException.
         if(firstDigit < 0 || firstDigit > 10 || secondDigit < 0 || secondDigit > 10) {
            throw FormatException.getFormatInstance();
         }
         this.a = newPosition;
         this.b = firstDigit;
         this.c = secondDigit;
      }
   }

   /** Bit position b and encoding c: 1 numeric, 2 alphanumeric, 3 ISO/IEC 646. */
   static final class ParsingState {
      /**
       * Moved forward by each block as it reads. decodeSegment resets it to the segment start on
       * every call.
       */
      int b;
      /**
       * Left as the last block set it, so the next segment resumes in that encoding.
       */
      int c;
   }

   /** Whether a block finished the segment (a), and the information it decoded (b). */
   static final class BlockResult {
      final boolean a;
      final Object b;

      BlockResult(Object information, boolean finished) {
         // When finished is false, information is null and the do loop decides from the position
         // alone.
         this.a = finished;
         this.b = information;
      }
   }
}
