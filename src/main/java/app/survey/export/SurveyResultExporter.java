/*
 * Turns a completed survey response into a nested JSON element stream through ElementsJsonWriter,
 * and collects image attachments so the caller can send them separately. writeSurveyResult opens
 * the writer and writes capture metadata. It then groups screen results into loop holders and
 * their iterations, and calls writeResponse for each answer record. writeResponse splits that
 * record's entries into one Response object per run of equal parentId. Both methods turn writer
 * IOExceptions into SurveyException code 2. writeResponse expects the writer to be open and inside
 * an element array. The class also builds an error dialog from a SurveyException, and has small
 * helpers for Material corner treatments, typeface weight, shape elevation, and reading SQLite
 * foreign key and index metadata into Room TableInfo objects.
 */
package app.survey.export;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import app.survey.widget.ClickActionListener;

import app.diagnostics.DiagnosticsLogger;

import work.runtime.WorkSpecDao;

import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.FileFormat;
import app.survey.model.SettingKey;
import app.survey.model.SurveyResponse;

import app.sync.ElementsJsonWriter;
import app.sync.ItemBatch;
import app.sync.SyncRecord;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.MaterialShapeUtils;
import com.google.android.material.shape.RoundedCornerTreatment;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.util.TableInfo;
import androidx.core.math.MathUtils;

import app.dispatch.ActionDispatcher;

import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.builders.ListBuilder;

import mapping.JobTypeMapper;




import app.view.SurveyHelper;

import settings.Holder;


import sorting.SortOrderComparator;

import app.dialog.SettingsStore;

import survey.SurveyUtils;

import app.dialog.AppUtils;
import app.dialog.DismissForwardListener;


/**
 * Helper for serialising survey results and content for export.
 */
public abstract class SurveyResultExporter {

    /**
     * Key of the format number written first in every result; the value written under it is 1.
     */
    private static final String VERSION_KEY = "version";

    /**
     * Write the survey result as text entries and image document references.
     *
     * @param context           Interface to environment.
     * @param surveyResult      Survey result data to export.
     * @param writer            Handle for output data stream.
     * @param serviceIdentifier Identifier of the sending service.
     * @param deviceName        Input device identifier.
     * @param formDomain        Domain of the form.
     * @param documentList      Mutable collection to store references to image documents.
     * @throws SurveyException Could not export the survey result.
     */
    public static void writeSurveyResult(Context context, SurveyResponse surveyResult, ElementsJsonWriter writer,
                                         String serviceIdentifier, String deviceName, String formDomain,
                                         ArrayList<Attachment> documentList)
            throws SurveyException {

        // IOExceptions raised by writer calls in this method are logged and rethrown as
        // SurveyException code 2; writeResponse converts its own IOExceptions before they reach
        // this catch.
        try {

            // Open for write.
            writer.openWriter(context);

            // Both timestamps are rendered to text through SurveyStore.formatTimestamp before
            // being written.
            Timestamp captureStartDate = surveyResult.startedAt;
            Timestamp captureEndDate = surveyResult.completedAt;

            // Metadata about the capture.
            writer.writeInteger(VERSION_KEY, 1);
            writer.writeStringField("captureStartDate", app.font.SurveyStore.formatTimestamp(captureStartDate));
            writer.writeStringField("captureEndDate", app.font.SurveyStore.formatTimestamp(captureEndDate));
            writer.writeBoolean("incomplete", surveyResult.flagged);
            // These key names are what the receiving side reads, so changing any spelling here
            // changes the submitted format.
            writer.writeStringField("seviceIdentifier", serviceIdentifier);
            writer.writeStringField("deviceName", deviceName);
            // The result's notes value is sent as the device GUID, recordId as a string
            // formIdentifier and surveyId as a numeric formVersion.
            writer.writeStringField("deviceResultGuid", surveyResult.notes);
            writer.writeStringField("formIdentifier", String.valueOf(surveyResult.recordId));
            writer.writeLong("formVersion", surveyResult.surveyId);
            writer.writeStringField("formDomain", formDomain);

            // Screen results
            AnswerRecord[] sortedScreenResults = SurveyUtils.loadSurveys(context, surveyResult);

            // An empty list aborts with code 5 after the metadata fields are written but before
            // the responses array is opened.
            if (sortedScreenResults.length == 0) {
                // Weird data error.
                Exception cause = new Exception("No screen results found for survey result");
                throw new SurveyException(5, cause);
            }

            // Prepare, with one entity per loop holder and one per simple screen result.
            // Screen results of a loop holder are grouped by iteration.
            final ArrayList<SyncRecord> sliceAssembly = new ArrayList<>();
            // Records whose hasScore() is true belong to a loop holder keyed by sortOrder and are
            // grouped into iterations keyed by score. For example (sortOrder 7, score 100), (7,
            // 200), (7, 100) give one holder with rowId 7 holding iteration 100 with two items and
            // iteration 200 with one. Other records become standalone entries keyed by serverId.
            for (AnswerRecord settings : sortedScreenResults) {
                // Identify loop holder items.
                if (settings.hasScore()) {
                    // Find the submission aggregator associated with this holder
                    long holderId = settings.sortOrder;
                    // Only active aggregators are searched, so a standalone entry whose serverId
                    // equals a holder id is never picked as the holder.
                    SyncRecord sytSubmission = null;
                    for (SyncRecord submission : sliceAssembly) {
                        if (submission.active && submission.rowId == holderId) {
                            sytSubmission = submission;
                            break;
                        }
                    }
                    // Holders appear in sliceAssembly at the position of their first record, so
                    // the output keeps first-seen order.
                    if (sytSubmission == null) {
                        // First screen result of this holder.
                        sytSubmission = new SyncRecord();
                        sytSubmission.rowId = holderId;
                        sytSubmission.active = true;
                        sytSubmission.entries = new ArrayList<>();
                        sliceAssembly.add(sytSubmission);
                    }

                    // Find the iteration of this screen result.
                    long tierBeginTime = settings.score;
                    // Iterations keep the order in which their first record was met, not sorted by
                    // score.
                    ItemBatch sytTier = null;
                    for (ItemBatch tier : sytSubmission.entries) {
                        if (tier.timestamp == tierBeginTime) {
                            sytTier = tier;
                            break;
                        }
                    }
                    if (sytTier == null) {
                        // Iteration not yet housed.
                        sytTier = new ItemBatch();
                        sytTier.timestamp = tierBeginTime;
                        sytTier.items = new ArrayList<>();
                        sytSubmission.entries.add(sytTier);
                    }
                    // Place the current record in its iteration.
                    sytTier.items.add(settings);
                } else {
                    // This is simple screen result.
                    SyncRecord sna = new SyncRecord();
                    sna.rowId = settings.serverId;
                    sna.settings = settings;
                    sna.active = false;
                    sliceAssembly.add(sna);
                }
            }

            // Array of response objects.
            writer.beginElements();

            // Write phase: each holder becomes a ResponseSet object with nested Iteration objects,
            // and each standalone entry is written directly as Response objects.
            for (SyncRecord bookSect : sliceAssembly) {
                // Was a loop.
                if (bookSect.active) {
                    // The holder id string is also the prefix of every iteration identifier below.
                    String sectionReference = String.valueOf(bookSect.rowId);

                    // Wrap the iterations of the holder.
                    writer.beginObject();
                    writer.writeIdentifier(sectionReference);
                    writer.writeStringField("type", "ResponseSet");
                    // The set's responseDate is taken from the first item of the first iteration.
                    // Neither list can be empty, because a holder and an iteration are only
                    // created when a record is added to them.
                    AnswerRecord apex = bookSect.active ? bookSect.entries.get(0).items.get(0) : bookSect.settings;
                    writer.writeStringField("responseDate", app.font.SurveyStore.formatTimestamp(apex.timestamp));

                    // Array of iterations.
                    writer.beginElements();
                    for (ItemBatch timepane : bookSect.entries) {
                        // For example holder 7 and iteration key 100 give the identifier "7-100".
                        String blockIdentifier = sectionReference + '-' + timepane.timestamp;
                        writer.beginObject();
                        writer.writeIdentifier(blockIdentifier);
                        writer.writeStringField("type", "Iteration");
                        // Each iteration's responseDate comes from its first record.
                        writer.writeStringField("responseDate", app.font.SurveyStore.formatTimestamp(timepane.items.get(0).timestamp));

                        // Responses of the iteration.
                        writer.beginElements();
                        for (AnswerRecord settsSlice : timepane.items) {
                            writeResponse(context, writer, settsSlice, documentList);
                        }
                        // Close iteration holder.
                        writer.endElements();
                        writer.endObject();
                    }
                    // Close the array of iterations.
                    writer.endElements();

                    // Close the response set.
                    writer.endObject();
                } else {
                    // Simple case.
                    if (bookSect.settings.hasScore()) {
                        // Standalone entries were created only for records whose hasScore() was
                        // false, so a true value here stops the export with code 2.
                        throw new SurveyException("Screen result has loop iterations outside srholder", 2);
                    }
                    writeResponse(context, writer, bookSect.settings, documentList);
                }
            }

            // Close the array of responses.
            writer.endElements();
            // finishWriting runs only after the outer responses array is closed.
            writer.finishWriting();

        } catch (IOException eStream) {
            DiagnosticsLogger.logThrowable(WorkSpecDao.class, eStream);
            throw new SurveyException(2, eStream);
        }
    }

    /**
     * Write a response and its entries.
     * Assumes we are in an element array (not just an object).
     * Entries with different group keys are written as separate response objects.
     *
     * @param scFile       Interface to environment.
     * @param sourceWriter Handle for output stream.
     * @param data         Screen result to write.
     * @param documentList Mutable collection to store references to image documents.
     * @throws SurveyException Could not write the response.
     */
    public static void writeResponse(final Context scFile, ElementsJsonWriter sourceWriter, AnswerRecord data,
                                     ArrayList<Attachment> documentList)
            throws SurveyException {
        // Entries of the record are loaded first. With none, one empty Response is written.
        // Otherwise the entries are sorted and emitted as Response objects, each holding an
        // entries array.
        try {

            // The reference for the capture.
            Timestamp captureDate = data.timestamp;

            // Entries of this screen result are fetched from storage using the record passed in.
            Attachment[] groupingItems = WorkSpecDao.queryScreenResultsById(scFile, data);
            if (groupingItems.length == 0) {
                // No entries, so write an empty response.
                String textureId = String.valueOf(data.serverId);
                sourceWriter.beginObject();
                sourceWriter.writeIdentifier(textureId);

                sourceWriter.writeStringField("type", "Response");
                sourceWriter.writeStringField("responseDate", app.font.SurveyStore.formatTimestamp(captureDate));

                sourceWriter.endObject();

            } else {
                // The split below only compares each entry with the current key. Entries sharing a
                // parentId end up in a single Response only if this sort places them next to each
                // other.
                Arrays.sort(groupingItems, new SortOrderComparator(1));
                // Entries with different group keys get separate response objects.
                Long keySection = groupingItems[0].parentId;

                // The identifier is serverId, or serverId-parentId when a group key exists; for
                // example serverId 42 with parentId 3 gives "42-3".
                String junctionId = String.valueOf(data.serverId);

                String associationId;
                if (keySection == null) {
                    associationId = junctionId;
                } else {
                    associationId = junctionId + '-' + keySection;
                }

                // Begin a wrapper block.
                sourceWriter.beginObject();
                sourceWriter.writeIdentifier(associationId);
                sourceWriter.writeStringField("type", "Response");
                sourceWriter.writeStringField("responseDate", app.font.SurveyStore.formatTimestamp(captureDate));

                // Open the array of entries.
                sourceWriter.beginEntries();

                for (Attachment setElement : groupingItems) {
                    Long dessection = setElement.parentId;

                    // Null-aware comparison: two nulls count as the same group, null against a
                    // value counts as different, and two values are compared with compareTo, so
                    // equal Longs held in different objects still match. Keys null, null, 3, 3, 5
                    // yield three Responses: "42", "42-3" and "42-5".
                    boolean different = keySection == null ? dessection != null : (dessection == null || keySection.compareTo(dessection) != 0);
                    if (different) {
                        keySection = setElement.parentId;
                        // End the array of entries.
                        if (!sourceWriter.inEntries) {
                            // The writer must report inEntries here; otherwise the IOException
                            // becomes SurveyException code 2.
                            throw new IOException("Not in entry array");
                        }
                        // The flag is cleared by hand after endArray so the next beginEntries
                        // starts from a known state.
                        sourceWriter.endArray();
                        sourceWriter.inEntries = false;
                        // Close the wrapper object.
                        sourceWriter.endObject();

                        // The identifier is rebuilt with the new group key, following the same
                        // rule as for the first group.
                        junctionId = String.valueOf(data.serverId);

                        if (keySection == null) {
                            associationId = junctionId;
                        } else {
                            associationId = junctionId + '-' + keySection;
                        }

                        // Begin a wrapper block.
                        sourceWriter.beginObject();
                        sourceWriter.writeIdentifier(associationId);
                        sourceWriter.writeStringField("type", "Response");
                        sourceWriter.writeStringField("responseDate", app.font.SurveyStore.formatTimestamp(captureDate));

                        // Open the array of entries.
                        sourceWriter.beginEntries();
                    }

                    // Entry object.
                    sourceWriter.beginObject();
                    // A missing or zero surveyId is written as the identifier "default".
                    if (setElement.surveyId == null || setElement.surveyId == 0) {
                        sourceWriter.writeStringField("identifier", "default");
                    } else {
                        sourceWriter.writeStringField("identifier", setElement.surveyId.toString());
                    }

                    // JPG attachments are written as Image entries that carry the attachment's
                    // serverId, and are appended to documentList so the caller can send them
                    // separately. All other formats are written as Text entries with the title as
                    // value.
                    if (setElement.getContentType() == FileFormat.ImageJPG) {
                        // Output image reference entry.
                        sourceWriter.writeStringField("type", "Image");
                        sourceWriter.writeStringField("resourceIdentifier", String.valueOf(setElement.serverId));

                        // Add to compiled collection for separate sending.
                        documentList.add(setElement);

                    } else {
                        // Output text entity.
                        sourceWriter.writeStringField("type", "Text");
                        sourceWriter.writeStringField("value", setElement.title);
                    }

                    sourceWriter.endObject();
                }

                // Close the array of entries and the wrapper.
                if (!sourceWriter.inEntries) {
                    // Final close of the last group's entries array and its wrapper object, with
                    // the same inEntries check as above.
                    throw new IOException("Not in entry array");
                }
                sourceWriter.endArray();
                sourceWriter.inEntries = false;
                sourceWriter.endObject();
            }
        } catch (IOException eStream) {
            // Writer failures are logged, then wrapped as code 2 for the caller.
            DiagnosticsLogger.logThrowable(WorkSpecDao.class, eStream);
            throw new SurveyException(2, eStream);
        }
    }

    /**
     * Present an error dialog.
     *
     * @param contextItem       Context used for dialog creation.
     * @param exception         Encapsulated exception data.
     * @param retryEvent        Listener for alternate action.
     */
    public static void showErrorDialog(final Context contextItem, SurveyException exception, final View.OnClickListener retryEvent) {

        // The cause text is the cause's message followed by one stack frame per line. It stays
        // empty when the SurveyException has no cause.
        String cause = "";
        Exception error = exception.cause;
        if (error == null) {
            cause = "";
        } else {
            cause = error.getMessage();
            StackTraceElement[] stfinder = error.getStackTrace();
            if (stfinder != null) {
                for (StackTraceElement element : stfinder) {
                    cause += "\n" + element.toString();
                }
            }
        }
        DiagnosticsLogger.logError(SurveyResultExporter.class, cause);

        if (error != null) {
            // The SurveyException's own stack trace is printed only when it carries a cause.
            exception.printStackTrace();
        }

        // Use layout assets.
        LayoutInflater bCry = (LayoutInflater) contextItem.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog body is inflated without a parent; the views below are looked up in it by
        // resource id.
        View innerView = bCry.inflate(2131492915, null);

        TextView showWriter = (TextView) innerView.findViewById(2131296290);
        final TextView rowWriter = (TextView) innerView.findViewById(2131296289);
        final Button btnRetry = (Button) innerView.findViewById(2131296287);
        Button btnMore = (Button) innerView.findViewById(2131296286);
        final Button btnSend = (Button) innerView.findViewById(2131296288);

        // The user-facing summary comes from the exception's describe method.
        showWriter.setText(exception.describe(contextItem));
        // Hide error details text.
        rowWriter.setVisibility(View.GONE);

        // The details text stays "DB Error" if a SurveyException is thrown anywhere while the
        // details below are gathered.
        String txtLabel = "DB Error";
        try {
            // Holder is initialised before each getInstance call. Its source is used as an
            // ActionDispatcher whose target serves as the Context for settings reads; missing
            // settings default to "".
            boolean state = app.survey.SurveyUtils.isDeviceAuthenticated();
            Holder.ensureInitialized();
            ActionDispatcher pinDispatcher = (ActionDispatcher) Holder.getInstance().source;
            String companyPin = SettingsStore.getString((Context) pinDispatcher.target, SettingKey.CompanyPassword, "");
            Holder.ensureInitialized();
            ActionDispatcher identifierDispatcher = (ActionDispatcher) Holder.getInstance().source;
            String companyIdentifier = SettingsStore.getString((Context) identifierDispatcher.target, SettingKey.CompanyIdentifier, "");
            String deviceName;
            if (state) {
                deviceName = app.survey.SurveyUtils.getDeviceName();
            } else {
                deviceName = "Not Authenticated";
            }
            String surveyId = String.valueOf(SurveyHelper.getCurrentSurveyId());

            // GMT and Locale.US keep the time stamp the same regardless of the device's zone and
            // language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            txtLabel = "DateTime: " + dateFormat.format(new Date()) + " " + "GMT" + "\n";
            txtLabel += "DeviceName: " + deviceName + "\n";
            txtLabel += "CompanyIdentifier: " + companyIdentifier + "\n";
            txtLabel += "CompanyPin: " + companyPin + "\n";
            txtLabel += "SurveyID: " + surveyId + "\n";
            txtLabel += "Friendly: ";
            // Codes 1 to 11 each add a fixed label to the details text.
            switch (exception.code) {
                case 1:
                    txtLabel += "NETWORKCONNECTIONERROR";
                    break;
                case 2:
                    txtLabel += "NETWORKCOMMUNICATIONERROR";
                    break;
                case 3:
                    txtLabel += "PROVIDERREADERROR";
                    break;
                case 4:
                    txtLabel += "PROVIDERWRITEERROR";
                    break;
                case 5:
                    txtLabel += "DATABASEERROR";
                    break;
                case 6:
                    txtLabel += "DATABASEWRITEERROR";
                    break;
                case 7:
                    txtLabel += "DATABASEREADERROR";
                    break;
                case 8:
                    txtLabel += "SURVEYFATALERROR";
                    break;
                case 9:
                    txtLabel += "SURVEYTECHNICALERROR";
                    break;
                case 10:
                    txtLabel += "SURVEYSCREENLOADERROR";
                    break;
                case 11:
                    txtLabel += "UNDEFINEDERROR";
                    break;
                default:
                    throw new NullPointerException();
            }
            txtLabel += "\n";
            Exception failer = exception.cause;
            if (failer != null && failer.getClass() == SQLiteException.class) {
                txtLabel += "Exception: ";
                txtLabel += getErrorDetails((SQLiteException) failer);
            } else {
                txtLabel += "Exception: ";
                txtLabel += getErrorDetails(failer);
            }
            // Every additional cause is appended on its own line, with its message and stack
            // frames.
            for (Exception cingThing : exception.causes) {
                txtLabel += "\n";
                txtLabel += "Exception: ";
                txtLabel += getErrorDetails(cingThing);
            }
        } catch (SurveyException eFailz) {
            // Keep the fallback text.
        }
        rowWriter.setText(txtLabel);

        // A release build (the engine's sdkEnabled, logged as Release) hides the details button.
        if (SurveyEngine.sdkEnabled) {
            // Only the button is hidden; the details text has already been set.
            btnMore.setVisibility(View.GONE);
        }

        // Use application dialog handler to create alert.
        AlertDialog.Builder alertMaker = AppUtils.createAlertBuilder(contextItem);

        String headText = "";
        // The title string depends on the category returned for the code. Categories 0 and 1 share
        // one resource, 2 to 10 share another, and any other value leaves the title empty.
        switch (JobTypeMapper.getCategory(exception.code)) {
            case 0:
                headText = AppHelper.getString(contextItem, 2131820789);
                break;
            case 1:
                headText = AppHelper.getString(contextItem, 2131820789);
                break;
            case 2:
                headText = AppHelper.getString(contextItem, 2131820791);
                break;
            case 3:
                headText = AppHelper.getString(contextItem, 2131820791);
                break;
            case 4:
                headText = AppHelper.getString(contextItem, 2131820791);
                break;
            case 5:
                headText = AppHelper.getString(contextItem, 2131820791);
                break;
            case 6:
                headText = AppHelper.getString(contextItem, 2131820791);
                break;
            case 7:
                headText = AppHelper.getString(contextItem, 2131820791);
                break;
            case 8:
                headText = AppHelper.getString(contextItem, 2131820791);
                break;
            case 9:
                headText = AppHelper.getString(contextItem, 2131820791);
                break;
            case 10:
                headText = AppHelper.getString(contextItem, 2131820791);
                break;
        }
        alertMaker.setTitle(headText);
        alertMaker.setView(innerView);
        alertMaker.setIcon(android.R.drawable.ic_dialog_alert);
        // Not cancelable, so the dialog closes only through its buttons' listeners.
        alertMaker.setCancelable(false);

        // Create, prepare and view.
        final AlertDialog dialogue = alertMaker.create();

        // Listeners are attached after create so that the dismissing listeners can hold the dialog
        // instance.
        btnMore.setOnClickListener(new ClickActionListener(15, rowWriter));
        btnRetry.setOnClickListener(new DismissForwardListener(dialogue, retryEvent, 5));
        btnSend.setOnClickListener(new ByteDecoder(dialogue, exception, retryEvent));

        // Now ready for viewing.
        dialogue.show();
    }

    /**
     * Type 1 yields a cut corner; 0 and every other value yield a rounded corner.
     */
    public static CornerTreatment createLoader(int type) {
        switch (type) {
            case 0:
                return new RoundedCornerTreatment();
            case 1:
                return new CutCornerTreatment();
            default:
                return new RoundedCornerTreatment();
        }
    }

    /**
     * Simple summary generator.
     *
     * @param errorObject Exception data.
     * @return Textual summary.
     */
    public static String getErrorDetails(Exception errorObject) {
        // A null exception yields "". A null message becomes the text "null" through string
        // concatenation; for example a null message with two frames gives "null", frame one and
        // frame two on separate lines.
        if (errorObject == null) {
            return "";
        }
        String details = errorObject.getMessage();
        StackTraceElement[] stfinder = errorObject.getStackTrace();
        if (stfinder != null) {
            for (StackTraceElement element : stfinder) {
                details += "\n" + element.toString();
            }
        }
        return details;
    }

    /**
     * Copy of the typeface with the configured font weight adjustment applied, or null when none applies.
     */
    public static Typeface adjustTypeface(Configuration source, Typeface reference) {
        // Applies only on API 31 and later, when the adjustment is not the Integer.MAX_VALUE
        // marker, not zero, and a typeface is given. For example weight 400 with adjustment 300
        // gives 700, while 900 plus 300 is clamped to 1000.
        if (Build.VERSION.SDK_INT >= 31 && source.fontWeightAdjustment != Integer.MAX_VALUE
                && source.fontWeightAdjustment != 0 && reference != null) {
            int weight = reference.getWeight();
            return Typeface.create(reference, MathUtils.clamp(source.fontWeightAdjustment + weight, 1, 1000),
                    reference.isItalic());
        }
        return null;
    }

    /**
     * The drawable's parent elevation becomes the sum of the elevations of all ancestor Views,
     * when its elevation overlay is enabled.
     */
    public static void updateScrollOffset(View snape, MaterialShapeDrawable easings) {
        // The elevation is computed by the Material library from the View's parents and set on the
        // drawable.
        MaterialShapeUtils.setParentAbsoluteElevation(snape, easings);
    }

    /**
     * Read the rows of a foreign key list query, sorted.
     */
    public static final List readForeignKeys(Cursor cursor) {
        // Columns are located by name; the cursor is left open, so the caller keeps ownership and
        // must close it.
        int idColumn = cursor.getColumnIndex("id");
        int seqColumn = cursor.getColumnIndex("seq");
        int fromColumn = cursor.getColumnIndex("from");
        int toColumn = cursor.getColumnIndex("to");
        ListBuilder item = new ListBuilder();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(idColumn);
            int seq = cursor.getInt(seqColumn);
            String from = cursor.getString(fromColumn);
            String to = cursor.getString(toColumn);
            item.add(new TableInfo.ForeignKeyWithSequence(id, seq, from, to));
        }
        CollectionsKt.build(item);
        // Zero or one row is returned unsorted. Longer lists are sorted by ForeignKey's natural
        // order.
        if (item.size() <= 1) {
            return CollectionsKt.toList(item);
        }
        // The rows are copied to an array, sorted through their Comparable implementation, and
        // returned as a list view of that array.
        Object[] items = item.toArray(new Comparable[0]);
        Comparable[] comparables = (Comparable[]) items;
        if (comparables.length > 1) {
            Arrays.sort(comparables);
        }
        return ArraysKt.asList(items);
    }

    /**
     * Read the columns and sort orders of an index, or null when the result lacks the expected columns.
     */
    public static final TableInfo.Index readIndexInfo(SupportSQLiteDatabase progress, String format, boolean listener) throws IOException {
        Cursor cursor = progress.query("PRAGMA index_xinfo(`" + format + "`)");
        TableInfo.Index rho = null;
        try {
            int seqnoColumn = cursor.getColumnIndex("seqno");
            int cidColumn = cursor.getColumnIndex("cid");
            int nameColumn = cursor.getColumnIndex("name");
            int descColumn = cursor.getColumnIndex("desc");
            // If any of the four columns is missing, rho stays null and the method returns null
            // after closing the cursor.
            if (seqnoColumn != -1 && cidColumn != -1 && nameColumn != -1 && descColumn != -1) {
                TreeMap<Integer, String> columnsMap = new TreeMap<>();
                TreeMap<Integer, String> ordersMap = new TreeMap<>();
                while (cursor.moveToNext()) {
                    // In index_xinfo a negative cid marks the rowid or an expression, so those
                    // rows add no named column.
                    if (cursor.getInt(cidColumn) < 0) {
                        continue;
                    }
                    int wOrder = cursor.getInt(seqnoColumn);
                    String freeColumn = cursor.getString(nameColumn);
                    // A desc value above zero is recorded as "DESC", anything else as "ASC".
                    String shape = cursor.getInt(descColumn) > 0 ? "DESC" : "ASC";
                    Integer num = wOrder;
                    // Both maps are keyed by seqno, so their values come out in ascending seqno
                    // order and position i of the column list matches position i of the order
                    // list.
                    columnsMap.put(num, freeColumn);
                    ordersMap.put(wOrder, shape);
                }
                Collection<String> columns = columnsMap.values();
                List columnList = CollectionsKt.toList(columns);
                Collection<String> orders = ordersMap.values();
                List orderList = CollectionsKt.toList(orders);
                rho = new TableInfo.Index(format, listener, columnList, orderList);
            }
        } catch (Throwable slot) {
            // On any failure the cursor is closed, with any close error added as suppressed to the
            // original, and the original is then rethrown.
            try {
                throw slot;
            } finally {
                AppHelper.closeWithSuppressed(cursor, slot);
            }
        }
        // The normal path closes the cursor here before returning the index or null.
        cursor.close();
        return rho;
    }
}
