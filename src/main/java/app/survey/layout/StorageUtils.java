/*
 * Static helpers for four unrelated jobs, sharing no state: reading, inserting and clearing rows
 * of one counter-reference table, building a NetworkRequest from capability and transport codes, a
 * binary key/value serializer with its matching value reader, and resampling a BitMatrix through a
 * perspective transform. The serializer writes a two-short header, an int entry count, then one
 * record per entry via writeEntry: a type byte, the payload, then the key. readValue decodes one
 * payload after its caller has already read the type byte. The key still follows that payload, so
 * the caller must read it next with readUTF.
 */
package app.survey.layout;

import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.CounterColumns;
import app.survey.db.SurveyDatabase;
import app.survey.db.DeviceConfig;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.net.NetworkRequest;
import android.util.Log;

import com.teltaria.engine.activity.SurveyActivity;

import androidx.work.Data;
import androidx.work.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.survey.model.Reference;
import app.survey.model.SurveyResponse;

import kotlin.jvm.internal.ClassReference;
import jvm.Checks;

import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.survey.job.Formatter2;


import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.PerspectiveTransform;

import settings.Holder;

/**
 * Holds only static members and is declared abstract, so it acts as a namespace.
 */
public abstract class StorageUtils {

    /**
     * Any Exception from opening the writable database or from the delete call is wrapped as
     * SurveyException code 7, so callers only see the checked type.
     */
    public static void clearRecords(Context context) throws SurveyException {
        try {
            SurveyDatabase.getWritableDb(context).delete("PPSCNJNSCC", "", null);
        } catch (Exception e) {
            throw new SurveyException(7, e);
        }
    }


    /**
     * Looks up the row whose recordId column equals config.serverId and whose sourceId column
     * equals surveyResponse.serverId, and returns it as a Reference, or null when nothing matches.
     */
    public static Reference loadSurveyRecord(
            SurveyActivity activity,
            DeviceConfig config,
            SurveyResponse surveyResponse
    ) {
        // The two argument strings bind in the same order as the two columns given to
        // buildWhereClause: config.serverId to recordIdColumn, surveyResponse.serverId to
        // sourceIdColumn.
        final Holder cursor = SurveyDatabase.queryTable(
                activity,
                "PPSCNJNSCC",
                CounterColumns.allColumns,
                SurveyDatabase.buildWhereClause(new WorkRequestBuilder[]{
                        CounterColumns.recordIdColumn,
                        CounterColumns.sourceIdColumn
                }),
                new String[]{
                        String.valueOf(config.serverId),
                        String.valueOf(surveyResponse.serverId)
                },
                1L,
                "KVNSDJKVNS",
                true
        );
        final Reference localRecord;

        if (!cursor.isEmpty()) {
            cursor.moveFirst();
            // The row's own id column becomes the Reference's serverId below; insertRecord stores
            // the insert row id in the same field.
            final long id = cursor.getLong2(CounterColumns.idColumn);
            final long recordId = cursor.getLong2(CounterColumns.recordIdColumn);
            final long sourceId = cursor.getLong2(CounterColumns.sourceIdColumn);
            final long targetId = cursor.getLong2(CounterColumns.targetIdColumn);
            // The two optional columns are read as nullable Long, so a missing value stays null
            // instead of turning into 0.
            final Long optionalSourceId = cursor.getLongOrNull(CounterColumns.optionalSourceIdColumn);
            final Long optionalTargetId = cursor.getLongOrNull(CounterColumns.optionalTargetIdColumn);

            localRecord = new Reference(recordId, sourceId, targetId, optionalSourceId, optionalTargetId);
            localRecord.serverId = id;
        } else {
            localRecord = null;
        }
        // Reached on both the found and the not-found path, so the cursor is released before
        // returning.
        cursor.close();
        return localRecord;
    }

    /**
     * Inserts the record and writes the new row id back into record.serverId. An SQLException and
     * a -1 result both become SurveyException code 6, and in both cases serverId is left
     * unchanged.
     */
    public static void insertRecord(
            Activity activity, Reference record) throws SurveyException {

        final ContentValues values = new ContentValues();
        // The three ids that must be present go through putRequiredLong, while the two optional
        // ids go through putLong with possibly null Long values.
        SurveyDatabase.putRequiredLong(values, CounterColumns.recordIdColumn, record.recordId);
        SurveyDatabase.putRequiredLong(values, CounterColumns.sourceIdColumn, record.sourceId);
        SurveyDatabase.putRequiredLong(values, CounterColumns.targetIdColumn, record.targetId);
        SurveyDatabase.putLong(values, CounterColumns.optionalSourceIdColumn, record.optionalSourceId);
        SurveyDatabase.putLong(values, CounterColumns.optionalTargetIdColumn, record.optionalTargetId);

        final long itemId;
        try {
            itemId = SurveyDatabase.getWritableDb(activity).insertOrThrow("PPSCNJNSCC", null, values);
        } catch (SQLException e) {
            throw new SurveyException(6, e);
        }
        if (itemId != -1) {
            record.serverId = itemId;
        } else {
            throw new SurveyException("Insert returned invalid identitiy value", 6);
        }
    }

    /**
     * Each capability is added separately, so one that the builder rejects with
     * IllegalArgumentException is logged as a warning and skipped, and the remaining ones are
     * still added. Transports have no such guard, so any exception from addTransportType
     * propagates. Empty arrays give a request carrying only the builder's defaults.
     */
    public static NetworkRequest buildNetworkRequest(
            int[] capabilities,
            int[] transports
    ) {
        final NetworkRequest.Builder builder = new NetworkRequest.Builder();

        for (int capability: capabilities) {
            try {
                builder.addCapability(
                        capability
                );
            } catch (IllegalArgumentException e) {
                String message = "Ignoring adding capability '" + capability + "'";
                Logger.get().warning(Logger.tagWithPrefix("NetworkRequestCompat"), message, e);
            }
        }
        for (int transport: transports) {
            builder.addTransportType(transport);
        }
        final NetworkRequest networkRequest = builder.build();
        Checks.checkNotNullExpressionValue(networkRequest, "networkRequest.build()");
        return networkRequest;
    }

    /**
     * Decodes one payload written by writeEntry, for a type code the caller has already read.
     * Codes 0 to 7 return a single boxed value or null. Codes 8 to 14 read an int length, then
     * that many elements, into a boxed array. For example, code 10 followed by the ints 2, 7 and 9
     * returns Integer[]{7, 9}.
     */
    public static final Serializable readValue(DataInputStream in, byte valueType)
            throws IOException {
        if (valueType == 0) {
            // Code 0 consumes no bytes, matching writeEntry, which writes nothing after the type
            // byte for a null value.
            return null;
        } else if (valueType == 1) {
            return in.readBoolean();
        } else if (valueType == 2) {
            return in.readByte();
        } else if (valueType == 3) {
            return in.readInt();
        } else if (valueType == 4) {
            return in.readLong();
        } else if (valueType == 5) {
            return in.readFloat();
        } else if (valueType == 6) {
            return in.readDouble();
        } else if (valueType == 7) {
            return in.readUTF();
        } else if (valueType == 8) {
            // The length prefix comes from writeInt(array.length) in writeEntry. A negative length
            // makes the array allocation throw NegativeArraySizeException.
            int size = in.readInt();
            Boolean[] array = new Boolean[size];

            for (int i = 0; i < size; i++) {
                array[i] = in.readBoolean();
            }
            return array;
        } else if (valueType == 9) {
            int size = in.readInt();
            Byte[] array = new Byte[size];

            for (int i = 0; i < size; i++) {
                array[i] = in.readByte();
            }
            return array;
        } else if (valueType == 10) {
            int size = in.readInt();
            Integer[] array = new Integer[size];

            for (int i = 0; i < size; i++) {
                array[i] = in.readInt();
            }
            return array;
        } else if (valueType == 11) {
            int size = in.readInt();
            Long[] array = new Long[size];

            for (int i = 0; i < size; i++) {
                array[i] = in.readLong();
            }
            return array;
        } else if (valueType == 12) {
            int size = in.readInt();
            Float[] array = new Float[size];

            for (int i = 0; i < size; i++) {
                array[i] = in.readFloat();
            }
            return array;
        } else if (valueType == 13) {
            int size = in.readInt();
            Double[] array = new Double[size];

            for (int i = 0; i < size; i++) {
                array[i] = in.readDouble();
            }
            return array;
        } else if (valueType == 14) {
            int size = in.readInt();
            String[] array = new String[size];

            for (int i = 0; i < size; i++) {
                String value = in.readUTF();
                // This marker stands for a null element
                if (Checks.areEqual(
                        value,
                        "androidx.work.Data-95ed6082-b8e9-46e8-a73f-ff56f00f5d9d"
                )) {
                    // A stored string that happens to equal the marker also comes back as null.
                    value = null;
                }
                array[i] = value;
            }
            return array;
        } else {
            // Any code outside 0 to 14, including negative bytes, stops decoding with
            // IllegalStateException.
            throw new IllegalStateException(Formatter2.concat("Unsupported type ", valueType));
        }
    }

    // Maps a single-bit flag to its bit index
    public static int flagToIndex(int type) {
        if (type == 1) {
            return 0;
        } else if (type == 2) {
            return 1;
        } else if (type == 4) {
            return 2;
        } else if (type == 8) {
            return 3;
        } else if (type == 16) {
            return 4;
        } else if (type == 32) {
            return 5;
        } else if (type == 64) {
            return 6;
        } else if (type == 128) {
            return 7;
        } else if (type == 256) {
            return 8;
        } else {
            // Only the nine powers of two from 1 to 256 map; 0, combined flags such as 3, and 512
            // all end here.
            throw new IllegalArgumentException(Formatter2.concat("type needs to be >= FIRST and <= LAST, type=", type));
        }
    }

    /**
     * Builds a destWidth by destHeight matrix one row at a time. Each destination pixel centre is
     * mapped through the transform into the source matrix, and the bit is set when the source
     * pixel there is set.
     */
    public static BitMatrix transformBitMatrix(BitMatrix matrix, int destWidth, int destHeight, PerspectiveTransform transform)
            throws NotFoundException {

        int dimX = destWidth;
        int dimY = destHeight;
        // A zero or negative size is reported as NotFoundException, not as an empty matrix.
        if (dimX <= 0 || dimY <= 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        BitMatrix bits = new BitMatrix(dimX, dimY);
        // Holds interleaved x,y pairs for one destination row and is refilled for every row.
        float[] points = new float[dimX * 2];
        for (int y = 0; y < dimY; y++) {
            int max = points.length;
            for (int x = 0; x < max; x += 2) {
                // x steps over array slots, so x / 2 is the column. With dimX = 3 the row's points
                // are (0.5, y+0.5), (1.5, y+0.5) and (2.5, y+0.5).
                points[x] = (float) (x / 2) + 0.5f;
                points[x + 1] = y + 0.5f;
            }

            // Projective division: both the x and y results of a point are divided by the same
            // denominator.
            transform.transformPoints(points);

            // Points at most one pixel outside the image are moved onto its border
            int check = 1;
            int maxX = matrix.getWidth();
            int maxY = matrix.getHeight();

            // Stopping at max - 1 keeps points[i + 1] in range while pairs are read.
            int checkResults = max - 1;

            int transformedX;
            int transformedY;
            int i = 0;
            // Scans pairs from the left end of the row and stops after the first pair whose
            // truncated x and y both lie inside the image. A truncated coordinate below -1 or
            // above the width or height throws. The cast truncates toward zero, so -1.7 becomes -1
            // and is moved to 0, and with a width of 100, 100.4 becomes 100 and is moved to 99.
            while (i < checkResults && check != 0) {
                transformedX = (int) points[i];
                transformedY = (int) points[i + 1];
                if (transformedX >= -1 && transformedX <= maxX && transformedY >= -1 && transformedY <= maxY) {
                    if (transformedX == -1) {
                        points[i] = 0.0F;
                        check = 1;
                    } else if (transformedX == maxX) {
                        points[i] = (float) (maxX - 1);
                        check = 1;
                    } else {
                        check = 0;
                    }
                    if (transformedY == -1) {
                        points[i + 1] = 0.0F;
                        check = 1;
                    } else if (transformedY == maxY) {
                        points[i + 1] = (float) (maxY - 1);
                        check = 1;
                    }
                    i += 2;
                } else {
                    throw NotFoundException.getNotFoundInstance();
                }
            }

            // The same check runs again from the right end of the row. Points between the two
            // stopping positions are not clamped and rely on the catch during sampling.
            check = 1;
            for (i = max - 2; i >= 0 && check != 0; i -= 2) {
                transformedX = (int) points[i];
                transformedY = (int) points[i + 1];
                if (transformedX >= -1 && transformedX <= maxX && transformedY >= -1 && transformedY <= maxY) {
                    if (transformedX == -1) {
                        points[i] = 0.0F;
                        check = 1;
                    } else if (transformedX == maxX) {
                        points[i] = (float) (maxX - 1);
                        check = 1;
                    } else {
                        check = 0;
                    }

                    if (transformedY == -1) {
                        points[i + 1] = 0.0F;
                        check = 1;
                    } else if (transformedY == maxY) {
                        points[i + 1] = (float) (maxY - 1);
                        check = 1;
                    }
                } else {
                    throw NotFoundException.getNotFoundInstance();
                }
            }

            // Any index error while reading the source matrix is reported as NotFoundException,
            // like the other out-of-image cases.
            for (i = 0; i < max; i += 2) {
                try {
                    if (matrix.get((int) points[i], (int) points[i + 1])) {
                        // Pair index i maps back to destination column i / 2.
                        bits.set(i / 2, y);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    throw NotFoundException.getNotFoundInstance();
                }
            }
        }

        return bits;
    }

        /**
         * Serializes the map of data into the header, entry count and entries format described
         * above. Only IOException is caught, logged and turned into an empty array. The
         * IllegalStateException for oversize output and the IllegalArgumentException for
         * unsupported values still propagate.
         */
        public static byte[] toByteArray(Data data) {
                Checks.checkNotNullParameter(data, "data");

                try {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(byteStream);
                    byte[] bytes;

                    try {
                        // Header: marker and format version
                        out.writeShort(-21521);
                        out.writeShort(1);

                        // Entries are written in the map's own iteration order, and the count
                        // written first tells a reader how many records follow.
                        Map values = data.getKeyValueMap();
                        out.writeInt(values.size());
                        for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
                            writeEntry(out, (String) entry.getKey(), entry.getValue());
                        }
                        out.flush();
                        // The limit is checked only after every entry has been written. out.size()
                        // includes the eight header and count bytes, so an Integer entry with key
                        // "n" adds 1 + 4 + 3 bytes.
                        if (out.size() > 10240) {
                            throw new IllegalStateException("Data cannot occupy more than 10240 bytes when serialized");
                        }
                        bytes = byteStream.toByteArray();
                    } catch (Throwable e) {
                        // On any failure the stream is closed here before rethrowing; the success
                        // path closes it below, after the bytes are taken.
                        AppHelper.closeWithSuppressed(out, e);
                        throw e;
                    }

                    out.close();
                    Checks.checkNotNullExpressionValue(bytes, "{\n                ByteAr…          }\n            }");
                    return bytes;
                } catch (IOException e) {
                    // Callers receive a zero-length array for an IO failure and cannot tell it
                    // apart by type from a result.
                    Logger.get().error(Logger.tagWithPrefix("Data"), "Error in Data#toByteArray: ", e);
                    return new byte[0];
                }
            }

        /**
         * Writes a type byte, the value's payload, and finally the key. Scalars are matched by
         * instanceof in the order shown. Arrays must match one of seven boxed array classes
         * exactly.
         */
        public static final void writeEntry(DataOutputStream out, String key, Object value) throws IOException {
                if (value == null) {
                    out.writeByte(0);
                } else if (value instanceof Boolean) {
                    out.writeByte(1);
                    out.writeBoolean((Boolean) value);
                } else if (value instanceof Byte) {
                    out.writeByte(2);
                    out.writeByte(((Number) value).byteValue());
                } else if (value instanceof Integer) {
                    out.writeByte(3);
                    out.writeInt(((Number) value).intValue());
                } else if (value instanceof Long) {
                    out.writeByte(4);
                    out.writeLong(((Number) value).longValue());
                } else if (value instanceof Float) {
                    out.writeByte(5);
                    out.writeFloat(((Number) value).floatValue());
                } else if (value instanceof Double) {
                    out.writeByte(6);
                    out.writeDouble(((Number) value).doubleValue());
                } else if (value instanceof String) {
                    out.writeByte(7);
                    out.writeUTF((String) value);
                } else {
                    // Any other non-array value, such as a List or a primitive int[], is rejected
                    // with its simple class name.
                    if (!(value instanceof Object[])) {
                        String message = "Unsupported value type " + new ClassReference(value.getClass()).getSimpleName();
                        throw new IllegalArgumentException(message);
                    }
                    Object[] array = (Object[]) value;
                    ClassReference type = new ClassReference(array.getClass());
                    int valueType;
                    // The comparison uses the array's exact runtime class, so an Object[] holding
                    // only Strings is still rejected.
                    if (type.equals(new ClassReference(Boolean[].class))) {
                        valueType = 8;
                    } else if (type.equals(new ClassReference(Byte[].class))) {
                        valueType = 9;
                    } else if (type.equals(new ClassReference(Integer[].class))) {
                        valueType = 10;
                    } else if (type.equals(new ClassReference(Long[].class))) {
                        valueType = 11;
                    } else if (type.equals(new ClassReference(Float[].class))) {
                        valueType = 12;
                    } else if (type.equals(new ClassReference(Double[].class))) {
                        valueType = 13;
                    } else {
                        if (!type.equals(new ClassReference(String[].class))) {
                            // The Kotlin name of the array type, such as kotlin.Array; null for
                            // anonymous or local classes, and the message then ends in "null".
                            String message = "Unsupported value type " + type.getQualifiedName();
                            throw new IllegalArgumentException(message);
                        }
                        valueType = 14;
                    }

                    out.writeByte(valueType);
                    out.writeInt(array.length);
                    // Elements of the wrong type or null are written as false, 0 or 0.0.
                    // Integer[]{1, null} therefore reads back as {1, 0}, while a null String
                    // element is written as the marker and read back as null.
                    for (Object element : array) {
                        if (valueType == 8) {
                            Boolean item;
                            if (element instanceof Boolean) {
                                item = (Boolean) element;
                            } else {
                                item = null;
                            }
                            out.writeBoolean(item != null ? item.booleanValue() : false);
                        } else if (valueType == 9) {
                            Byte item;
                            if (element instanceof Byte) {
                                item = (Byte) element;
                            } else {
                                item = null;
                            }
                            out.writeByte(item != null ? (int) item.byteValue() : 0);
                        } else if (valueType == 10) {
                            Integer item;
                            if (element instanceof Integer) {
                                item = (Integer) element;
                            } else {
                                item = null;
                            }
                            out.writeInt(item != null ? item.intValue() : 0);
                        } else if (valueType == 11) {
                            Long item;
                            if (element instanceof Long) {
                                item = (Long) element;
                            } else {
                                item = null;
                            }
                            out.writeLong(item != null ? item.longValue() : 0L);
                        } else if (valueType == 12) {
                            Float item;
                            if (element instanceof Float) {
                                item = (Float) element;
                            } else {
                                item = null;
                            }
                            out.writeFloat(item != null ? item.floatValue() : 0.0F);
                        } else if (valueType == 13) {
                            Double item;
                            if (element instanceof Double) {
                                item = (Double) element;
                            } else {
                                item = null;
                            }
                            out.writeDouble(item != null ? item.doubleValue() : 0.0);
                        } else if (valueType == 14) {
                            String item;
                            if (element instanceof String) {
                                item = (String) element;
                            } else {
                                item = null;
                            }
                            // Null elements are written as a marker string
                            if (item == null) {
                                item = "androidx.work.Data-95ed6082-b8e9-46e8-a73f-ff56f00f5d9d";
                            }
                            out.writeUTF(item);
                        }
                    }
                }

                // The key comes after the value, so a reader takes the type byte, then readValue,
                // then readUTF for the key.
                out.writeUTF(key);
            }
}
