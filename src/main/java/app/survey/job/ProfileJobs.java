/*
 * Reconciles the surveys and baselines a server device profile assigns with what is stored
 * locally, producing an ordered list of download, delete and demo-install jobs that logJobList
 * prints through ProfileJob.describe. Database helpers read answer-asset rows for a question or a
 * device, and write a downloaded baseline with its screen results, turning SQL failures into
 * SurveyException code 6. The rest are TextView and drawable helpers that pick a platform call by
 * SDK level, splitting at API 28 and 23. Every method is static and works only on its arguments
 * and the database reached through the context.
 */
package app.survey.job;

import app.diagnostics.DiagnosticsLogger;
import app.dispatch.WorkerUtils;
import app.font.SurveyStore;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.data.BaselineReferenceAdapter;
import app.survey.data.BaselineResultAdapter;
import app.survey.data.BaselineResultHolder;
import app.survey.db.AnswerColumns;
import app.survey.db.EventTable;
import app.survey.db.FolderColumns;
import app.survey.db.SongColumns;
import app.survey.db.SurveyDatabase;
import androidx.appcompat.widget.AppCompatDrawableManager;
import app.survey.export.SurveyException;
import app.survey.model.Answer;
import app.survey.model.CompletionState;
import app.survey.model.ImageMetadata;
import app.survey.model.Question;
import app.survey.model.Question2;
import app.survey.state.SurveyState;
import app.http.TaggedHolder;
import app.text.TextLayoutParams;
import app.text2.DecimalFormatSymbolsCompat;
import app.text2.TextViewApi17;
import app.text2.TextViewApi26;
import app.text2.TextViewApi29;
import androidx.core.widget.TextViewCompat;
import jvm.Checks;
import app.view.BaselineModel;
import app.view.BaselineReference;
import app.view.BaselineResultModel;
import app.view.DeviceProfile;
import app.view.SurveyRecord;
import settings.Holder;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.method.PasswordTransformationMethod;
import android.view.ActionMode;
import android.widget.TextView;

import com.teltaria.engine.R;
import com.teltaria.engine.net.service.model.json.ApiV2JsonBaseline;
import com.teltaria.engine.net.service.model.json.ApiV2JsonDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class ProfileJobs {

    /**
     * Reads every answer column for rows whose required int column C equals the question id, which
     * is passed as a bound selection argument. The cursor is closed whether readAnswers returns or
     * throws SurveyException, and the exception is rethrown unchanged.
     */
    public static ImageMetadata[] loadSurveyAssets(Context context, Question2 question) throws SurveyException {
        WorkRequestBuilder[] columns = AnswerColumns.allColumns;
        WorkRequestBuilder[] whereColumns = {AnswerColumns.requiredIntColumnC};
        String[] selectionArgs = {String.valueOf(question.id)};
        Holder cursor = SurveyDatabase.queryTable(context, "XPGOMIEIGL",
                columns, SurveyDatabase.buildWhereClause(whereColumns),
                selectionArgs, 0, null, false);
        ImageMetadata[] assets;
        try {
            assets = SurveyDatabase.readAnswers(cursor);
        } catch (SurveyException e) {
            cursor.close();
            throw e;
        }
        cursor.close();
        return assets;
    }

    /**
     * Joins the answer-record table to the response table and returns answer rows that belong to
     * responses with the device's server id and whose PGEIJZDAPQ column is neither null nor empty.
     * Table names come from String.valueOf on the two table holders, so the join and where text
     * depend on their toString values. The cursor is closed on success and on SurveyException, as
     * in loadSurveyAssets.
     */
    public static ImageMetadata[] loadAssetsForDevice(Context context, Question forDevice) throws SurveyException {
        TaggedHolder answerrecord = SurveyDatabase.answerRecordTable;
        TaggedHolder response = SurveyDatabase.responseTable;

        Holder cursor;
        String answerName = String.valueOf(answerrecord);
        String responseName = String.valueOf(response);
        String joinResponseName = String.valueOf(response);
        String joinAnswerName = String.valueOf(answerrecord);

        WorkRequestBuilder songIdColumn = SongColumns.idColumn;
        WorkRequestBuilder answerIdColumn = AnswerColumns.rowIdColumn;
        String table = answerName + " INNER JOIN " + responseName + " ON (" + joinResponseName + ".GHHUYPTHRR = " + joinAnswerName + ".CUHPQGABNG)";
        String where = "(" + response + ".IHOHQEOWCF=" + forDevice.serverId + " AND " + answerrecord + ".PGEIJZDAPQ IS NOT NULL AND " + answerrecord + ".PGEIJZDAPQ!='')";
        cursor = SurveyDatabase.queryTable(context, table,
                AnswerColumns.allColumns, where, null,
                0, "DQNEWIBNIP", false);
        ImageMetadata[] assets;
        try {
            assets = SurveyDatabase.readAnswers(cursor);
        } catch (SurveyException e) {
            cursor.close();
            throw e;
        }
        cursor.close();
        return assets;
    }

    /**
     * Builds the job list in a fixed order: survey deletions (added while local surveys are
     * scanned), survey downloads, baseline deletions, baseline downloads, then either deletion of
     * the two reserved surveys or one demo install. A survey matches when id and version both
     * agree; a baseline matches on baseline id alone. Example: the server lists survey 7 version 2
     * and baseline 40 for it, survey 7 version 2 is Available locally, and no baseline is stored.
     * The survey entry is consumed, no survey job is made, and one DownloadBaseline 40 job
     * results.
     */
    public static ArrayList buildProfileJobs(Context context, DeviceProfile deviceProfile) throws SurveyException {
        ArrayList<ProfileJob> profileJobList = new ArrayList<>();
        // surveyEntries holds survey versions still to download and baselineRefs holds baselines
        // still to download; both shrink as local copies are matched below.
        ArrayList<SurveyEntry> surveyEntries = new ArrayList<>();
        ArrayList<BaselineRef> baselineRefs = new ArrayList<>();
        ArrayList surveyrecords = deviceProfile.getSurveys();
        int surveyrecordsSize = surveyrecords.size();
        // Every survey the server lists becomes a candidate download marked fromServer, so it
        // later yields job type 1.
        for (int surveyrecordsCounter = 0; surveyrecordsCounter < surveyrecordsSize; ++surveyrecordsCounter) {
            SurveyRecord record = (SurveyRecord) surveyrecords.get(surveyrecordsCounter);
            SurveyEntry surveyEntry = new SurveyEntry(record.getSurveyId(), record.getSurveyVersion());
            surveyEntry.fromServer = true;
            surveyEntries.add(surveyEntry);
        }
        ArrayList deviceBaselineReferences = deviceProfile.getBaselineReferences();
        int deviceBaselineReferencesSize = deviceBaselineReferences.size();

        BaselineRef baselineRef;

        // Each baseline reference is queued for download. If no entry yet has its survey id and
        // version, an entry with fromServer false is added, so the survey the baseline needs is
        // fetched with job type 2. Duplicate references are all kept in baselineRefs, while the
        // entry check stops a second entry for the same survey version.
        for (int deviceBaselineReferencesCounter = 0; deviceBaselineReferencesCounter < deviceBaselineReferencesSize; ++deviceBaselineReferencesCounter) {
            BaselineReference baselineReference = (BaselineReference) deviceBaselineReferences.get(deviceBaselineReferencesCounter);

            ApiV2JsonDevice.Json_ApiV2_DeviceBaselineReference reference = ((BaselineReferenceAdapter) baselineReference).reference;
            long referenceBaselineId = reference.baselineId;
            long referenceSurveyId = reference.surveyId;

            baselineRef = new BaselineRef();
            baselineRef.baselineId = referenceBaselineId;
            baselineRef.surveyId = referenceSurveyId;
            baselineRefs.add(baselineRef);

            long matchSurveyId = reference.surveyId;
            long matchSurveyVersion = reference.surveyVersion;
            int size = surveyEntries.size();
            SurveyEntry matchingEntry = null;
            for (int entryIndex = 0; entryIndex < size; ++entryIndex) {
                SurveyEntry candidate = surveyEntries.get(entryIndex);
                if (candidate.surveyId == matchSurveyId && candidate.version == matchSurveyVersion) {
                    matchingEntry = candidate;
                    break;
                }
            }
            if (matchingEntry == null) {
                SurveyEntry surveyEntry = new SurveyEntry(reference.surveyId, reference.surveyVersion);
                surveyEntry.fromServer = false;
                surveyEntries.add(surveyEntry);
            }
        }

        Resources resources = context.getResources();
        // Two resource-configured survey ids are treated as reserved: local copies of them are not
        // matched against the server, only noted through sbf.
        int reservedSurveyId = resources.getInteger(R.integer.reserved_survey_id);

        Resources resources1 = context.getResources();
        int reservedLinkSurveyId = resources1.getInteger(R.integer.reserved_link_survey_id);
        Question surveyrecord;
        Question[] surveys = SurveyStore.loadAllSurveys(context);
        // iss becomes true once any local Available survey matches an entry or any survey download
        // is queued; sbf becomes true when a reserved survey exists locally. Together they decide
        // the final step.
        boolean iss = false;
        boolean sbf = false;

        int surveysLength = surveys.length;

        for (int i = 0; i < surveysLength; ++i) {
            surveyrecord = surveys[i];

            // Reserved surveys are skipped before the state check, so this loop neither deletes
            // nor matches them.
            if (surveyrecord.recordId == (long) reservedSurveyId || surveyrecord.recordId == (long) reservedLinkSurveyId) {
                sbf = true;
                continue;
            }

            // Local surveys match entries by recordId against surveyId and sortOrder against
            // version.
            if (surveyrecord.state == CompletionState.Available) {
                SurveyEntry matchedEntry = null;
                Iterator entryIterator = surveyEntries.iterator();

                while (entryIterator.hasNext()) {
                    SurveyEntry candidate = (SurveyEntry) entryIterator.next();
                    if (candidate.surveyId == surveyrecord.recordId && candidate.version == surveyrecord.sortOrder) {
                        matchedEntry = candidate;
                        break;
                    }
                }

                // An Available survey that no entry asks for at this version is deleted.
                if (matchedEntry == null) {
                    JobTarget deleteTarget = new JobTarget(surveyrecord.recordId, surveyrecord.sortOrder);
                    // 4: DeleteSurvey
                    profileJobList.add(new ProfileJob(4, deleteTarget));
                } else if (surveyrecord.state == CompletionState.Available) {
                    // Removing the matched entry keeps the already-installed survey out of the
                    // download loop below.
                    surveyEntries.remove(matchedEntry);
                    iss = true;
                }
            } else {
                // A local survey in any other state is deleted. Its entry is not removed, so if
                // the server still lists it or a baseline needs it, a download job follows later
                // in the list and replaces it.
                JobTarget deleteTarget = new JobTarget(surveyrecord.recordId, surveyrecord.sortOrder);
                profileJobList.add(new ProfileJob(4, deleteTarget));
            }
        }

        int sesize = surveyEntries.size();
        // Entries left here are survey versions with no Available local copy.
        for (int i = 0; i < sesize; ++i) {
            SurveyEntry remainingEntry = surveyEntries.get(i);

            // 1: DownloadSurveyRunnable, 2: DownloadSurveyAsset
            int jobType = remainingEntry.fromServer ? 1 : 2;

            profileJobList.add(new ProfileJob(jobType, remainingEntry));
            // Any queued download makes the final step delete the reserved surveys rather than
            // queue job type 6.
            iss = true;
        }

        // Stored baselines are read from the same table insertBaseline writes, where questionId
        // holds the baseline id and optionId its survey id. The cursor is closed as soon as the
        // rows are read.
        Holder handlerobj = SurveyDatabase.queryTable(context, "VKJNAAVFFF",
                EventTable.allColumns, null, null, 0, null, false);
        ArrayList baselineAnswers = SurveyDatabase.readLogs(handlerobj);
        handlerobj.close();

        Answer answer;
        int baselineAnswersSize = baselineAnswers.size();

        for (int i = 0; i < baselineAnswersSize; ++i) {
            answer = (Answer) baselineAnswers.get(i);
            long baselineid = answer.questionId;

            BaselineRef baselineref = null;
            Iterator iteratorba = baselineRefs.iterator();

            // Linear search over the remaining references by baseline id only; the survey id is
            // not compared.
            while (true) {
                if (!iteratorba.hasNext()) {
                    break;
                }

                baselineRef = (BaselineRef) iteratorba.next();
                if (baselineRef.baselineId == baselineid) {
                    baselineref = baselineRef;
                    break;
                }
            }

            // A stored baseline with no matching reference is deleted only when its done flag is
            // false, and the DeleteBaseline job carries both ids from the stored row. One with
            // done true gets no job and stays in place.
            if (baselineref == null && !answer.done) {
                BaselineRef staleBaseline = new BaselineRef();
                staleBaseline.baselineId = answer.questionId;
                staleBaseline.surveyId = answer.optionId;
                // 5: DeleteBaseline
                profileJobList.add(new ProfileJob(5, staleBaseline));
                continue;
            }

            // Consuming the matched reference stops it being downloaded again. When baselineref is
            // null here (an unmatched baseline with done true), remove finds no null element and
            // changes nothing.
            baselineRefs.remove(baselineref);
        }

        int baselineRefsSize = baselineRefs.size();
        // References left are baselines the server assigns that are not stored locally.
        for (int i = 0; i < baselineRefsSize; ++i) {
            // 3: DownloadBaseline
            ProfileJob downloadJob = new ProfileJob(3, baselineRefs.get(i));
            profileJobList.add(downloadJob);
        }

        // With iss and sbf both true, both reserved ids are deleted at version 0. With neither
        // true, one type 6 job with no targets is added. If only sbf is true, nothing is added, so
        // the reserved survey stays installed.
        if (iss) {
            if (sbf) {
                JobTarget target = new JobTarget((long) reservedLinkSurveyId, 0);
                profileJobList.add(new ProfileJob(4, target));

                JobTarget sure = new JobTarget((long) reservedSurveyId, 0);
                profileJobList.add(new ProfileJob(4, sure));
            }
        } else if (!sbf) {
            // 6: InstallDemoSurvey
            ProfileJob installJob = new ProfileJob();
            installJob.jobType = 6;
            installJob.survey = null;
            installJob.baseline = null;
            profileJobList.add(installJob);
        }

        return profileJobList;
    }

    /**
     * Stores a downloaded baseline as one row in the baseline table, then one row per screen
     * result in the results table, each keyed by the new baseline row id. The baseline id goes in
     * questionId and its survey id in optionId, which is the layout buildProfileJobs reads back.
     * SQLException and a -1 row id both become SurveyException code 6. No transaction is opened
     * here, so a failure on a later result leaves the rows already written. Returns the Answer
     * with id set to the new row id.
     */
    public static Answer insertBaseline(Context context, BaselineModel baseline) throws SurveyException {
        Answer answer = new Answer(0, "", 0,
                "", null, false);
        ApiV2JsonBaseline.Json_ApiV2_ResultBaselineModel resultbaseline = ((BaselineResultAdapter) baseline).model;
        answer.questionId = resultbaseline.id;
        answer.optionId = resultbaseline.surveyId;
        answer.value = resultbaseline.baselineIdentifier;
        answer.text = resultbaseline.baselineName;
        ContentValues contentValues = SurveyDatabase.toAnswerValues(answer);
        long newRowId;
        try {
            newRowId = SurveyDatabase.getWritableDb(context)
                    .insertOrThrow("VKJNAAVFFF", null, contentValues);
        } catch (SQLException e) {
            throw new SurveyException(6, e);
        }
        if (newRowId == -1) {
            throw new SurveyException("Insert returned invalid identitiy value", 6);
        }
        answer.id = newRowId;
        ArrayList baselineresults = ((BaselineResultAdapter) baseline).results;
        int baselineresultssize = baselineresults.size();
        for (int i = 0; i < baselineresultssize; ++i) {
            BaselineResultModel barm = (BaselineResultModel) baselineresults.get(i);
            Long eventId = answer.id;
            ApiV2JsonBaseline.Json_ApiV2_ScreenResultBaselineModel screenresultbaseline = ((BaselineResultHolder) barm).baseline;
            long answerRowId = eventId;
            String screenCustomIdentifier = screenresultbaseline.screenCustomIdentifier;
            String questionCustomIdentifier = screenresultbaseline.questionCustomIdentifier;
            String surveyAssetId = screenresultbaseline.answerCustomIdentifier;
            String answerText = screenresultbaseline.screenResultAnswerText;
            Long loopIteration = screenresultbaseline.loopIteration;

            ContentValues data = new ContentValues();
            // The answer row id links each result row to the baseline row inserted above.
            SurveyDatabase.putRequiredLong(data, FolderColumns.answerIdColumn, answerRowId);
            SurveyDatabase.putRequiredString(data, FolderColumns.screenCustomIdColumn, screenCustomIdentifier);
            SurveyDatabase.putString(data, FolderColumns.questionCustomIdColumn, questionCustomIdentifier);
            SurveyDatabase.putString(data, FolderColumns.answerCustomIdColumn, surveyAssetId);
            SurveyDatabase.putString(data, FolderColumns.answerTextColumn, answerText);
            SurveyDatabase.putLong(data, FolderColumns.loopIterationColumn, loopIteration);
            long id;
            try {
                id = SurveyDatabase.getWritableDb(context).insertOrThrow("QQBKAFFMSI", null, data);
            } catch (SQLException e2) {
                throw new SurveyException(6, e2);
            }
            if (id == -1) {
                throw new SurveyException("Insert returned invalid identitiy value", 6);
            }
        }
        return answer;
    }

    /**
     * Logs the list between fixed header and footer lines, one line per job as "[index] " followed
     * by describe, counting from 0 in iteration order. A job whose type describe cannot name
     * throws NullPointerException out of this method.
     */
    public static void logJobList(ArrayList profilejobs) {
        DiagnosticsLogger.logDebug(ProfileJobs.class, "------ Profile Job List ------");

        int i = 0;

        Iterator iterator = profilejobs.iterator();

        while (iterator.hasNext()) {
            ProfileJob job = (ProfileJob) iterator.next();

            String desc = job.describe();
            StringBuilder str = new StringBuilder();
            str.append('[');
            str.append(i);
            i++;
            str.append("] ");

            str.append(desc);
            DiagnosticsLogger.logDebug(ProfileJobs.class, str.toString());
        }

        DiagnosticsLogger.logDebug(ProfileJobs.class, "------------------------------");
    }

    /**
     * Requires result to be null and throws IllegalStateException otherwise; the state is cleared
     * before prepared is set, and the same instance is returned.
     */
    public static SurveyState markPrepared(SurveyState surveyState) {
        if (surveyState.result != null) {
            throw new IllegalStateException();
        }
        surveyState.clear();
        surveyState.prepared = true;
        return surveyState;
    }

    /**
     * Resolves through the AppCompat drawable manager singleton rather than through Resources.
     */
    public static Drawable getDrawable(Context c, int resid) {
        return AppCompatDrawableManager.get().getDrawable(c, resid);
    }

    /**
     * Captures the view's text-measurement settings. On API 28 and up they are read from the view
     * in one call. Below that, the paint is copied into a new TextPaint, break strategy and
     * hyphenation frequency come from the view on API 23 and up and stay 0 below, and a text
     * direction heuristic is derived from the view.
     */
    public static TextLayoutParams createTextParams(TextView host) {
        if (Build.VERSION.SDK_INT >= 28) {
            return new TextLayoutParams(TextViewApi29.getTextMetricsParams(host));
        }
        TextPaint paint = new TextPaint(host.getPaint());
        int breakStrategy = 0;
        int hyphenationFrequency = 0;
        if (Build.VERSION.SDK_INT >= 23) {
            breakStrategy = 1;
            hyphenationFrequency = 1;
        }
        TextDirectionHeuristic textDir = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        if (Build.VERSION.SDK_INT >= 23) {
            breakStrategy = TextViewApi26.getBreakStrategy(host);
            hyphenationFrequency = TextViewApi26.getHyphenationFrequency(host);
        }
        // Password fields are always measured left to right.
        if (host.getTransformationMethod() instanceof PasswordTransformationMethod) {
            textDir = TextDirectionHeuristics.LTR;
        } else if (Build.VERSION.SDK_INT < 28 || (host.getInputType() & 15) != 3) {
            boolean defaultIsRtl = false;
            if (TextViewApi17.getLayoutDirection(host) == 1) {
                defaultIsRtl = true;
            }
            // Values follow View's TEXT_DIRECTION constants: 2 any-RTL, 3 LTR, 4 RTL, 5 locale, 6
            // first-strong-LTR (the default already set), 7 first-strong-RTL. Any other value,
            // such as inherit or first-strong, picks first-strong with its fallback side taken
            // from the layout direction, RTL when that is 1.
            switch (TextViewApi17.getTextDirection(host)) {
                case 2:
                    textDir = TextDirectionHeuristics.ANYRTL_LTR;
                    break;
                case 3:
                    textDir = TextDirectionHeuristics.LTR;
                    break;
                case 4:
                    textDir = TextDirectionHeuristics.RTL;
                    break;
                case 5:
                    textDir = TextDirectionHeuristics.LOCALE;
                    break;
                case 6:
                    break;
                case 7:
                    textDir = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    break;
                default:
                    if (defaultIsRtl) {
                        textDir = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                        break;
                    }
                    break;
            }
        } else {
            byte directionality = Character.getDirectionality(TextViewApi29.getDigitStrings(DecimalFormatSymbolsCompat.getDecimalFormatSymbols(TextViewApi17.getTextLocale(host)))[0].codePointAt(0));
            textDir = (directionality == 1 || directionality == 2) ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
        }
        return new TextLayoutParams(paint, textDir, breakStrategy, hyphenationFrequency);
    }

    /**
     * Returns an immutable one-element list; the element may be null, and only the list itself is
     * checked for null.
     */
    public static List singleton(Object o) {
        List singletonList = Collections.singletonList(o);
        Checks.checkNotNullValue(singletonList, "singletonList(element)");
        return singletonList;
    }

    /**
     * Sets top padding so the first baseline sits heightPx below the view's top. ascent is
     * negative, so padding is heightPx + ascent: heightPx 40 with ascent -30 gives 10. When
     * heightPx does not exceed the ascent's size, padding is left unchanged. top replaces ascent
     * when the view includes font padding.
     */
    public static void setFirstLineTopSpacing(TextView textView, int heightPx) {
        WorkerUtils.checkNonNegative(heightPx);
        if (Build.VERSION.SDK_INT >= 28) {
            // On API 28 and up the platform places the first baseline directly, so no padding
            // arithmetic is needed.
            TextViewApi29.setFirstBaselineToTopHeight(textView, heightPx);
            return;
        }
        int ascent;
        final Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
        if (textView.getIncludeFontPadding()) {
            ascent = fontMetricsInt.top;
        } else {
            ascent = fontMetricsInt.ascent;
        }
        if (heightPx > Math.abs(ascent)) {
            textView.setPadding(textView.getPaddingLeft(), heightPx + ascent, textView.getPaddingRight(), textView.getPaddingBottom());
        }
    }

    /**
     * Does for the bottom what setFirstLineTopSpacing does for the top: it sets bottom padding so
     * the last baseline sits n pixels above the view's bottom. descent is positive, so the padding
     * is n - descent: n 20 with descent 8 gives 12. bottom replaces descent when font padding is
     * included. Padding is left unchanged when n does not exceed the descent, and no platform
     * shortcut is used on any API level.
     */
    public static void setLastLineBottomSpacing(TextView textView, final int n) {
        WorkerUtils.checkNonNegative(n);
        int descent;
        final Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
        if (textView.getIncludeFontPadding()) {
            descent = fontMetricsInt.bottom;
        } else {
            descent = fontMetricsInt.descent;
        }
        if (n > Math.abs(descent)) {
            textView.setPadding(
                    textView.getPaddingLeft(), textView.getPaddingTop(),
                    textView.getPaddingRight(), n - descent
            );
        }
    }

    /**
     * The single-argument setTextAppearance exists from API 23; older releases need the overload
     * that takes a context.
     */
    public static void setTextAppearanceCompat(TextView textView, int resid) {
        if (Build.VERSION.SDK_INT >= 23) {
            textView.setTextAppearance(resid);
        } else {
            textView.setTextAppearance(textView.getContext(), resid);
        }
    }

    /**
     * Returns the callback as unwrapped by TextViewCompat, undoing wrapCallback.
     */
    public static ActionMode.Callback unwrapCallback(ActionMode.Callback callback) {
        return TextViewCompat.unwrapCustomSelectionActionModeCallback(callback);
    }

    /**
     * TextViewCompat takes the view first, so the arguments are passed in swapped order.
     */
    public static ActionMode.Callback wrapCallback(ActionMode.Callback callback, TextView textView) {
        return TextViewCompat.wrapCustomSelectionActionModeCallback(textView, callback);
    }
}
