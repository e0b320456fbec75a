/*
 * Static helpers for a survey app that write a downloaded survey into SQLite tables, read stored
 * question properties back, keep per-alarm state in one SharedPreferences file, convert integer
 * codes and serialized byte arrays into WorkManager and network types, and wrap View calls that
 * may be missing at some API levels. saveSurvey drives the write path. It inserts the survey row,
 * hands each question to saveQuestion, which recurses through child questions, and hands each
 * rule's condition tree to saveConditionSet, which recurses through nested sets. Every child row
 * is keyed by the row id its parent received just before. The alarm-preference methods are static
 * synchronized, so they share the class lock and build their keys through alarmKey, while the View
 * helpers cache reflective lookups and support flags in static fields shared by all instances.
 */
package app.survey;

import app.diagnostics.DiagnosticsLogger;
import app.dialog.SettingsStore;
import app.font.SurveyStore;
import app.http.TaggedHolder;
import app.survey.alarm.SurveyAlarm;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.data.ConditionAdapter;
import app.survey.data.ConditionSetAdapter;
import app.survey.data.RuleAdapter;
import app.survey.db.ItemTable;
import app.survey.db.TrackTable;
import app.survey.db.InsertBatch;
import app.survey.db.PlaylistColumns;
import app.survey.db.AlbumColumns;
import app.survey.db.LocationColumns;
import app.survey.db.SongColumns;
import app.survey.db.SurveyDatabase;
import app.dispatch.ActionDispatcher;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.model.AnswerKind;
import app.survey.model.ConditionGroup;
import app.survey.model.Link;
import app.survey.model.Question;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.model.QuestionType;
import app.survey.model.Rule;
import app.survey.model.SyncRecord;
import app.survey.model.Validation;
import app.survey.model.SettingKey;
import app.survey.model.SettingRegistry;
import app.view.Answer;
import app.view.Condition;
import app.view.ConditionSet;
import app.view.SurveyData;
import app.view.AnswerSet;
import app.view.SurveyRef;
import app.view.SurveyConfig;
import app.sync.SyncHelper;
import settings.Holder;

import com.teltaria.engine.net.service.model.json.ApiV2JsonSurvey;

import androidx.work.Constraints;
import androidx.work.WorkInfo;

import kotlin.NoWhenBranchMatchedException;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Matrix;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SurveyUtils {
    /**
     * Looked up at most once by setFrame. It stays null when View declares no setFrame(int, int,
     * int, int), and in that case setFrame does nothing.
     */
    public static Method setFrameMethod;
    public static boolean setFrameResolved;
    /**
     * Cached mViewFlags field used by setTransitionVisibility. It is null if the lookup failed,
     * and viewFlagsResolved then stops any retry.
     */
    public static Field viewFlagsField;
    public static boolean viewFlagsResolved;

    /**
     * Each flag starts true and is cleared the first time the matching View method throws
     * NoSuchMethodError. Later calls then go straight to the fallback, or do nothing for the
     * matrix transforms.
     */
    public static boolean transitionAlphaSupported = true;
    public static boolean transformGlobalSupported = true;
    public static boolean transformLocalSupported = true;

    /**
     * commit writes synchronously, and the synchronized modifier orders this write with the other
     * preference methods; hasAlarms reads the same key.
     */
    public static synchronized void setHasAlarms(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("has-alarms", value).commit();
    }

    /**
     * Stored under a fixed key in the shared alarm preferences; no method in this class reads it
     * back.
     */
    public static synchronized void setMaintenanceTime(Context context, long value) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putLong("maintenancetime-last", value).commit();
    }

    /**
     * The six states map to their ordinals, ENQUEUED 0 to CANCELLED 5.
     */
    public static final int toStateCode(WorkInfo.State state) {
        Intrinsics.checkNotNullParameter(state, "state");
        // Because the switch is on the ordinal, the returned code follows the enum's declaration
        // order rather than the constant names.
        switch(state.ordinal()) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Reads an int count and that many transport ints, then a second count and that many
     * capability ints. For example, the ints 1, A, 2, B, C give transport A and capabilities B and
     * C, so the bytes must list transports first.
     */
    public static final NetworkRequest deserializeRanges(byte[] bytes) {
        try {
            Intrinsics.checkNotNullParameter(bytes, "bytes");
            // Below API 28, or for an empty array, nothing is read and null is returned.
            if (Build.VERSION.SDK_INT >= 28 && bytes.length != 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                NetworkRequest request;
                try {
                    ObjectInputStream objInput = new ObjectInputStream(bais);
                    try {
                        // A negative count makes the array allocation throw
                        // NegativeArraySizeException, which sneakyThrow passes on unchanged.
                        int count = objInput.readInt();
                        int[] numbers = new int[count];
                        for (int index = 0; index < count; index++) {
                            numbers[index] = objInput.readInt();
                        }

                        int priorityCount = objInput.readInt();
                        int[] priorities = new int[priorityCount];
                        for (int index = 0; index < priorityCount; index++) {
                            priorities[index] = objInput.readInt();
                        }

                        // The second list read is passed as capabilities and the first as
                        // transports, matching buildNetworkRequest's parameter order.
                        request = buildNetworkRequest(priorities, numbers);
                    } catch (Throwable throwable) {
                        // closeFinally closes the stream while keeping the first throwable as the
                        // primary one, which is then rethrown; on success the stream is closed
                        // after the try.
                        CloseableKt.closeFinally(objInput, throwable);
                        throw throwable;
                    }
                    objInput.close();
                } catch (Throwable throwable) {
                    CloseableKt.closeFinally(bais, throwable);
                    throw throwable;
                }
                bais.close();
                return request;
            }
            return null;
        } catch (Throwable thrown) {
            // Every failure, including a checked IOException from the stream, leaves the method
            // undeclared through sneakyThrow instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A network request with the given capabilities and transport types. A capability the
     * platform rejects is skipped.
     */
    private static NetworkRequest buildNetworkRequest(int[] capabilities, int[] transports) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        for (int capability : capabilities) {
            try {
                builder.addCapability(capability);
            } catch (IllegalArgumentException e) {
                Log.w("SurveyUtils", "Ignoring adding capability '" + capability + "'", e);
            }
        }
        for (int transport : transports) {
            // Transport types are added without a catch, unlike capabilities, so any exception
            // from addTransportType reaches the caller.
            builder.addTransportType(transport);
        }
        return builder.build();
    }

    /**
     * Returns every property row stored for the given question, matched on its id through the
     * where clause that buildWhereClause makes from PlaylistColumns.nameColumn. Failures other
     * than SurveyException leave unchecked through sneakyThrow.
     */
    public static QuestionProperty[] loadQuestions(Context context, Question2 surveyItem) throws SurveyException {
        try {
            WorkRequestBuilder[] cols = PlaylistColumns.allColumns;
            WorkRequestBuilder[] where = new WorkRequestBuilder[]{PlaylistColumns.nameColumn};
            String[] whereArgs = new String[]{String.valueOf(surveyItem.id)};
            // Unlike loadSurveyValue, this call passes a limit of 0 and no order column.
            Holder cursor = SurveyDatabase.queryTable(context, "WOJAJAAYHJ", cols, SurveyDatabase.buildWhereClause(where), whereArgs, 0L, (String)null, false);

            QuestionProperty[] answers;
            try {
                // readAnswerRecords consumes the whole cursor; the cursor is closed after a normal
                // return.
                answers = SurveyDatabase.readAnswerRecords(cursor);
            } catch (Throwable throwable) {
                // Only a database error releases the cursor before propagating
                if (throwable instanceof SurveyException) {
                    cursor.close();
                }
                throw throwable;
            }
            cursor.close();

            return answers;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the image-URL properties of every question row in the survey. The property table is
     * joined to the response table on the response id matching the property row's TSFRCSDMNR
     * column, then filtered by survey id and property name. surveyItem.serverId is the same value
     * saveSurvey binds as the survey key in its child rows.
     */
    public static QuestionProperty[] loadAnswers(Context context, Question surveyItem) throws SurveyException {
        StringBuilder builder = new StringBuilder();
        TaggedHolder tableHolder = SurveyDatabase.settingTable;
        String settingTableName = String.valueOf(tableHolder);
        tableHolder = SurveyDatabase.responseTable;
        String responseTableName = String.valueOf(tableHolder);
        String responsePrefix = String.valueOf(tableHolder);
        String responseIdName = String.valueOf(SongColumns.idColumn);
        String settingPrefix = String.valueOf(SurveyDatabase.settingTable);
        // With table names S and R and id column I, this builds "S INNER JOIN R ON (R.I =
        // S.TSFRCSDMNR)". responseTableName and responsePrefix come from the same holder, so both
        // sides name the same table.
        String table = builder.append(settingTableName).append(" INNER JOIN ").append(responseTableName).append(" ON (").append(responsePrefix).append(".").append(responseIdName).append(" = ").append(settingPrefix).append(".TSFRCSDMNR)").toString();
        builder = new StringBuilder();
        tableHolder = SurveyDatabase.responseTable;
        // Columns are qualified because both joined tables are in the query, and COLLATE nocase
        // makes the property-name comparison case-insensitive.
        String where = builder.append(tableHolder).append(".").append(SongColumns.surveyIdColumn).append("=? AND ").append(SurveyDatabase.settingTable).append(".TIPBXPPLZN COLLATE nocase =?").toString();
        WorkRequestBuilder[] cols = PlaylistColumns.allColumns;
        // The property name is found by reverse lookup in SettingRegistry.settingsByName, so
        // whatever name is registered there for AnswerKind.ImageURL decides which rows match.
        String[] whereArgs = new String[]{String.valueOf(surveyItem.serverId), (String)SurveyStore.findKeyByValue(SettingRegistry.settingsByName, AnswerKind.ImageURL)};
        Holder cursor = SurveyDatabase.queryTable(context, table, cols, where, whereArgs, 0L, "HWZLVATPEG", false);

        QuestionProperty[] records;
        try {
            records = SurveyDatabase.readAnswerRecords(cursor);
        } catch (Throwable throwable) {
            // Only a database error releases the cursor before propagating
            if (throwable instanceof SurveyException) {
                cursor.close();
            }
            throw throwable;
        }
        cursor.close();

        return records;
    }

    /**
     * Returns one property of a question, or null when no row matches. The where clause matches
     * the question id and the name registered for answerKind, ignoring case; the limit of 1 and
     * the order column pick a single row when several share that name.
     */
    public static QuestionProperty loadSurveyValue(Context context, Question2 surveyItem, AnswerKind answerKind) {
        WorkRequestBuilder[] cols = PlaylistColumns.allColumns;
        String where = "TSFRCSDMNR=? AND TIPBXPPLZN=? COLLATE NOCASE";
        // The same reverse lookup as in loadAnswers turns answerKind into the stored property
        // name.
        String[] whereArgs = new String[]{String.valueOf(surveyItem.id), (String)SurveyStore.findKeyByValue(SettingRegistry.settingsByName, answerKind)};
        Holder cursor = SurveyDatabase.queryTable(context, "WOJAJAAYHJ", cols, where, whereArgs, 1L, "HWZLVATPEG", false);
        if (cursor.isEmpty()) {
            cursor.close();
            return null;
        } else {
            // The cursor is moved onto the first row before readPhoto reads from it.
            cursor.moveFirst();
            QuestionProperty blob = SurveyDatabase.readPhoto(cursor);
            cursor.close();
            return blob;
        }
    }

    /**
     * Writes a whole survey config and returns the saved Question. The survey row goes in first,
     * so that its serverId can key the extra-data rows, questions, rules and links written after
     * it. Insert failures surface as SurveyException with code 6.
     */
    public static Question saveSurvey(Context context, SurveyConfig survey) throws SurveyException {
        Question item = new Question();
        // The survey's own id goes to recordId; serverId receives the row id from insertSurvey.
        item.recordId = survey.getLocalId();
        String title = survey.getTitle();
        // A null title or token is stored as an empty string, so those fields are never null when
        // written.
        if (title == null) {
            item.code = "";
        } else {
            item.code = title;
        }
        item.position = survey.getCreatedAt();
        // required (the unpublished flag) is always the inverse of readOnly (published).
        item.required = !survey.isPublished();
        item.sortOrder = survey.getBaselineId();
        item.readOnly = survey.isPublished();
        item.visible = survey.isFinished();
        String token = survey.getToken();
        if (token == null) {
            item.text = "";
        } else {
            item.text = token;
        }
        item.hidden = survey.isActive();
        item.minValue = survey.getQuestionCount();
        item.maxValue = survey.getPageCount();
        item.multiSelect = survey.isRequired();
        item.allowOther = survey.isAdminMode();
        item.hint = survey.getSurveyLocale();
        item.help = survey.getDescription();
        item.limit = survey.getSurveyId();
        item.extra = survey.getStatus();
        // Every later step reads item.serverId, so the insert must come before them.
        SurveyStore.insertSurvey(context, item);

        // Each map entry becomes one row in batch 6, with parameter 1 the survey's serverId, 2 the
        // key and 3 the value. An empty map opens no batch, and keys and values are cast to
        // String.
        if (!survey.getExtraData().isEmpty()) {
            InsertBatch batch = new InsertBatch(6);
            batch.begin(context);
            for (Map.Entry entry : (Set<Map.Entry>) survey.getExtraData().entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                batch.bindLong(1, item.serverId);
                batch.bindString(key, 2);
                batch.bindString(value, 3);
                batch.insertRow();
            }
            batch.commit();
            batch.close();
        }

        // Top-level questions start with no parent, loop or section; saveQuestion passes these
        // down to nested questions.
        ArrayList questions = survey.getQuestions();
        int questionCount = questions.size();
        for (int index = 0; index < questionCount; index++) {
            saveQuestion(context, (SurveyData) questions.get(index), item, null, null, null);
        }

        // Each rule is inserted directly into its table with the rule model's own id and the
        // survey's serverId. A null action type, value or title becomes 0 or an empty string.
        for (Object ruleData : survey.getAnswers()) {
            RuleAdapter ruleAdapter = (RuleAdapter) ruleData;
            long ruleServerId = ruleAdapter.model.id;
            Long surveyLocalId = item.serverId;
            // Fields left null or 0 by the constructor are overwritten from the model below,
            // before any column is written.
            Validation rule = new Validation(ruleServerId, surveyLocalId, null, null, null, 0, "", "", 0L);
            ApiV2JsonSurvey.Json_ApiV2_RuleModel model = ruleAdapter.model;
            rule.optionId = model.screenId;
            rule.minId = model.questionId;
            rule.maxId = model.answerId;
            Integer ruleActionTypeId = model.ruleActionTypeId;
            if (ruleActionTypeId == null) {
                rule.actionCode = 0;
            } else {
                rule.actionCode = ruleActionTypeId;
            }
            String actionValue = model.actionValue;
            if (actionValue == null) {
                rule.message = "";
            } else {
                rule.message = actionValue;
            }
            String actionTitle = model.actionTitle;
            if (actionTitle == null) {
                rule.title = "";
            } else {
                rule.title = actionTitle;
            }
            rule.delay = model.order;
            ContentValues values = new ContentValues();
            SurveyDatabase.putLong(values, AlbumColumns.artistIdColumn, ruleServerId);
            SurveyDatabase.putLong(values, AlbumColumns.yearColumn, surveyLocalId);
            SurveyDatabase.putLong(values, AlbumColumns.trackColumn, rule.optionId);
            SurveyDatabase.putLong(values, AlbumColumns.durationColumn, rule.minId);
            SurveyDatabase.putLong(values, AlbumColumns.sizeColumn, rule.maxId);
            SurveyDatabase.putRequiredInt(values, AlbumColumns.dateColumn, rule.actionCode);
            SurveyDatabase.putString(values, AlbumColumns.nameColumn, rule.message);
            SurveyDatabase.putLong(values, AlbumColumns.countColumn, rule.delay);
            SurveyDatabase.putString(values, AlbumColumns.coverColumn, rule.title);
            long rowId;
            try {
                rowId = SurveyDatabase.getWritableDb(context).insertOrThrow("BMZSVLBBTV", null, values);
            } catch (SQLException e) {
                throw new SurveyException(6, e);
            }
            // insertOrThrow reports failure by throwing, which the catch maps to code 6; the -1
            // check covers a failed insert reported without an exception.
            if (rowId == -1L) {
                throw new SurveyException("Insert returned invalid identitiy value", 6);
            }
            // rule.id must be set before the condition tree is saved, because every group and
            // condition in it copies this id.
            rule.id = rowId;
            ConditionSetAdapter conditionSet = ruleAdapter.conditionSet;
            if (conditionSet != null) {
                // The rule is passed both as the parent rule and as the owner, so each top-level
                // group hangs on it and every nested row records its row id.
                saveConditionSet(context, conditionSet, rule, null, rule);
            }
        }

        // Each page becomes a Link record, saved through SyncHelper before its answer rows so that
        // link.id exists to key them.
        ArrayList links = survey.getPages();
        int linkCount = links.size();
        int index = 0;
        while (index < linkCount) {
            Object element = links.get(index);
            index++;
            AnswerSet linkData = (AnswerSet) element;
            Link link = new Link(item);
            link.fromId = linkData.getAnswerId();
            link.position = linkData.getBaselineId();
            link.label = linkData.getName() == null ? "" : linkData.getName();
            SyncHelper.saveRecord(context, link);
            if (!linkData.getAnswerList().isEmpty()) {
                InsertBatch batch = new InsertBatch(2);
                batch.begin(context);
                ArrayList values = linkData.getAnswerList();
                int valueCount = values.size();
                int valueIndex = 0;
                while (valueIndex < valueCount) {
                    Object value = values.get(valueIndex);
                    valueIndex++;
                    // Answer strings are trimmed. Batch 2 binds 0 as parameter 1, the link id as 2
                    // and the text as 3, one row per string.
                    String trimmed = ((String) value).trim();
                    batch.bindLong(1, 0L);
                    batch.bindLong(2, link.id);
                    batch.bindString(trimmed, 3);
                    batch.insertRow();
                }
                batch.commit();
                batch.close();
            }
        }
        return item;
    }

    /**
     * Inserts one condition group and then, depth first, its nested groups and conditions. With
     * rule set, the group hangs directly on that rule; with rule null it hangs on parentGroup, and
     * a null parentGroup returns without writing anything. ownerRule must already have its row id.
     */
    public static void saveConditionSet(Context context, ConditionSet conditionSet, Validation rule, ConditionGroup parentGroup, Validation ownerRule) throws SurveyException {
        ConditionGroup group;
        if (rule != null) {
            long serverId = ((ConditionSetAdapter) conditionSet).conditionSet.id;
            Long ruleId = rule.id;
            long ownerRuleId = ruleId;
            group = new ConditionGroup(serverId, ruleId, null, ownerRuleId);
        } else {
            // Only nested calls reach this branch, and ownerRule is dereferenced here, so it must
            // be non-null.
            if (parentGroup == null) {
                return;
            }
            long serverId = ((ConditionSetAdapter) conditionSet).conditionSet.id;
            Long parentId = parentGroup.id;
            long ownerRuleId = ownerRule.id;
            group = new ConditionGroup(serverId, null, parentId, ownerRuleId);
        }
        ConditionSetAdapter adapter = (ConditionSetAdapter) conditionSet;
        // A null operator is stored as mode 0.
        Integer ruleOperatorId = adapter.conditionSet.ruleOperatorId;
        if (ruleOperatorId == null) {
            group.mode = 0;
        } else {
            group.mode = ruleOperatorId;
        }
        ContentValues values = new ContentValues();
        SurveyDatabase.putLong(values, TrackTable.firstColumn, group.ruleId);
        SurveyDatabase.putLong(values, TrackTable.secondColumn, group.startId);
        SurveyDatabase.putLong(values, TrackTable.thirdColumn, group.endId);
        SurveyDatabase.putRequiredInt(values, TrackTable.fourthColumn, group.mode);
        SurveyDatabase.putLong(values, TrackTable.fifthColumn, group.order);
        long rowId;
        try {
            // The group row is inserted before any child, so group.id exists when nested groups
            // take it as their parent and conditions take it as their group id.
            rowId = SurveyDatabase.getWritableDb(context).insertOrThrow("NHYDEBFVLS", null, values);
        } catch (SQLException e) {
            throw new SurveyException(6, e);
        }
        if (rowId == -1L) {
            throw new SurveyException("Insert returned invalid identitiy value", 6);
        }
        group.id = rowId;

        // Nested condition sets hang below this group
        ArrayList children = adapter.conditionSets;
        int childCount = children.size();
        int childIndex = 0;
        while (childIndex < childCount) {
            Object child = children.get(childIndex);
            childIndex++;
            // Nested sets pass a null rule and this group as parent, so they take the second
            // branch above and keep the same ownerRule.
            saveConditionSet(context, (ConditionSet) child, null, group, ownerRule);
        }

        ArrayList conditions = adapter.conditions;
        int conditionCount = conditions.size();
        int conditionIndex = 0;
        while (conditionIndex < conditionCount) {
            Object element = conditions.get(conditionIndex);
            conditionIndex++;
            Condition condition = (Condition) element;
            ApiV2JsonSurvey.Json_ApiV2_ConditionModel model = ((ConditionAdapter) condition).model;
            long serverId = model.id;
            long screenId = model.screenId;
            Long groupId = group.id;
            long groupIdValue = groupId;
            Long ruleId = ownerRule.id;
            long ruleIdValue = ruleId;
            // A null comparator becomes 0, a null value an empty string and a null includes false,
            // while value2 may stay null.
            Rule ruleCondition = new Rule(serverId, groupIdValue, screenId, null, null, 0, "", ruleIdValue, false, false, null);
            ruleCondition.skipToId = model.questionId;
            ruleCondition.answerId = model.answerId;
            Integer ruleComparatorId = model.ruleComparatorId;
            if (ruleComparatorId == null) {
                ruleCondition.operatorCode = 0;
            } else {
                ruleCondition.operatorCode = ruleComparatorId;
            }
            String value = model.value;
            if (value == null) {
                ruleCondition.value = "";
            } else {
                ruleCondition.value = value;
            }
            ruleCondition.label = model.value2;
            ruleCondition.negated = model.negate;
            Boolean includes = model.includes;
            ruleCondition.required = includes == null ? false : includes.booleanValue();
            ContentValues conditionValues = new ContentValues();
            SurveyDatabase.putLong(conditionValues, ItemTable.firstColumn, serverId);
            SurveyDatabase.putLong(conditionValues, ItemTable.secondColumn, groupId);
            SurveyDatabase.putLong(conditionValues, ItemTable.thirdColumn, screenId);
            SurveyDatabase.putLong(conditionValues, ItemTable.fourthColumn, ruleCondition.skipToId);
            SurveyDatabase.putLong(conditionValues, ItemTable.fifthColumn, ruleCondition.answerId);
            SurveyDatabase.putRequiredInt(conditionValues, ItemTable.sixthColumn, ruleCondition.operatorCode);
            SurveyDatabase.putString(conditionValues, ItemTable.seventhColumn, ruleCondition.value);
            SurveyDatabase.putLong(conditionValues, ItemTable.eighthColumn, ruleId);
            SurveyDatabase.putString(conditionValues, ItemTable.ninthColumn, ruleCondition.label);
            // The two booleans are put under literal column names rather than through the
            // SurveyDatabase helpers.
            conditionValues.put("IOADSNVSDJ", Boolean.valueOf(ruleCondition.negated));
            conditionValues.put("VSVKJNKJNS", Boolean.valueOf(ruleCondition.required));
            long conditionRowId;
            try {
                conditionRowId = SurveyDatabase.getWritableDb(context).insertOrThrow("ZTHHCRCFZH", null, conditionValues);
            } catch (SQLException e) {
                throw new SurveyException(6, e);
            }
            if (conditionRowId == -1L) {
                throw new SurveyException("Insert returned invalid identitiy value", 6);
            }
            // The row id is set only on this local object, which is not returned or kept.
            ruleCondition.id = conditionRowId;
        }
    }

    /**
     * Saves one question and all rows below it, then recurses into its child questions. Without a
     * parent the question is built from the survey alone; with one, it takes parent.id and the
     * survey's serverId. loopId and sectionId come from the caller and are replaced for children
     * when this question is a loop or section container.
     */
    public static void saveQuestion(Context context, SurveyData data, Question survey, Question2 parent, Long loopId, Long sectionId) throws SurveyException {
        Question2 question;
        if (parent == null) {
            question = new Question2(survey);
        } else {
            long surveyLocalId = survey.serverId;
            Long parentId = parent.id;
            // Defaults are placeholders; the fields that matter are filled from data below before
            // the insert.
            question = new Question2(0L, surveyLocalId, 0L, "", "", "", false, 0L, null, "", parentId, null, null, "", null, null, null,
                    "", "");
        }
        question.surveyId = data.getLocalId();
        question.sectionId = data.getVersion();
        question.typeName = data.getEmail();
        String title = data.getToken();
        if (title == null) {
            question.description = "";
        } else {
            question.description = title;
        }
        question.required = data.isComplete();
        String code = data.getLanguage();
        if (code == null) {
            question.placeholder = "";
        } else {
            question.placeholder = code;
        }
        String name = data.getUserId();
        if (name == null) {
            question.tag = "";
        } else {
            question.tag = name;
        }
        String defaultValue = data.getTitle();
        if (defaultValue == null) {
            question.defaultValue = "";
        } else {
            question.defaultValue = defaultValue;
        }
        question.minValue = data.getBaselineId();
        question.maxValue = data.getParentId();
        // decimals holds the enclosing loop id, and is null outside any loop.
        question.decimals = loopId;
        question.order = data.getCreatedAt();
        question.extra = data.getStatus();
        question.parentId = data.getSurveyId();
        if ((question.title = data.getSubtitle()) == null) {
            question.title = "";
        }
        // A screen without an image has no image URL; the column takes no NULL.
        question.hint = data.getLocale() == null ? "" : data.getLocale();
        // The rows written below are keyed by question.id, so the question is inserted first.
        SurveyAlarmScheduler.insertResult(context, question);

        if (data.getUrl() != null) {
            String[] lines;
            try {
                // The URL text is split on runs of CR and LF, one row per line: "a\r\nb" gives
                // rows "a" and "b". A leading line break yields an empty first line, and an empty
                // string yields one empty row.
                lines = data.getUrl().split("[\\r\\n]+");
            } catch (Exception e) {
                lines = new String[0];
            }
            // Batch 5 binds the question id as parameter 1 and the line as 2.
            InsertBatch batch = new InsertBatch(5);
            batch.begin(context);
            for (String line : lines) {
                batch.bindLong(1, question.id);
                batch.bindString(line, 2);
                batch.insertRow();
            }
            batch.commit();
            batch.close();
        }

        if (!data.getExtraData().isEmpty()) {
            // Extra data goes to batch 4 as question id, key and value, one row per entry.
            InsertBatch batch = new InsertBatch(4);
            batch.begin(context);
            for (Map.Entry entry : (Set<Map.Entry>) data.getExtraData().entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                batch.bindLong(1, question.id);
                batch.bindString(key, 2);
                batch.bindString(value, 3);
                batch.insertRow();
            }
            batch.commit();
            batch.close();
        }

        if (!data.getPages().isEmpty()) {
            // Each answer binds nine parameters in batch 0: id, question id, order, text, image
            // URL (empty when null), flow-to screen id, custom identifier and attribute (NULL when
            // null), and score.
            InsertBatch batch = new InsertBatch(0);
            batch.begin(context);
            ArrayList answers = data.getPages();
            int answerCount = answers.size();
            int answerIndex = 0;
            while (answerIndex < answerCount) {
                Object element = answers.get(answerIndex);
                answerIndex++;
                Answer answer = (Answer) element;
                long answerId = answer.getId();
                long order = answer.getOrder();
                String text = answer.getText();
                String answerCode = answer.getImageUrl();
                Long linkedId = answer.getFlowToScreenId();
                String image = answer.getCustomIdentifier();
                String color = answer.getCustomAttribute();
                Float score = answer.getScore();
                batch.bindLong(1, answerId);
                batch.bindLong(2, question.id);
                batch.bindLong(3, order);
                batch.bindString(text, 4);
                if (answerCode == null) {
                    batch.bindString("", 5);
                } else {
                    batch.bindString(answerCode, 5);
                }
                if (linkedId == null) {
                    batch.bindNull(6);
                } else {
                    batch.bindLong(6, linkedId);
                }
                if (image == null) {
                    batch.bindNull(7);
                } else {
                    batch.bindString(image, 7);
                }
                if (color == null) {
                    batch.bindNull(8);
                } else {
                    batch.bindString(color, 8);
                }
                // A null score is stored as 0.0. The statement is bound directly here, so this
                // code checks transactionOpen itself and throws code 6 if begin did not open a
                // transaction.
                if (score == null) {
                    if (!batch.transactionOpen) {
                        throw new SurveyException("Not in transaction", 6);
                    }
                    batch.sqLiteStatement.bindDouble(9, 0.0F);
                } else {
                    float scoreValue = score;
                    if (!batch.transactionOpen) {
                        throw new SurveyException("Not in transaction", 6);
                    }
                    batch.sqLiteStatement.bindDouble(9, scoreValue);
                }
                batch.insertRow();
            }
            batch.commit();
            batch.close();
        }

        if (!data.getAnswers().isEmpty()) {
            // Batch 3 stores each reference with its id, the question id and its description; type
            // and name become NULL when missing.
            InsertBatch batch = new InsertBatch(3);
            batch.begin(context);
            ArrayList entries = data.getAnswers();
            int entryCount = entries.size();
            int entryIndex = 0;
            while (entryIndex < entryCount) {
                Object element = entries.get(entryIndex);
                entryIndex++;
                SurveyRef entry = (SurveyRef) element;
                long entryId = entry.getId();
                String text = entry.getDescription();
                String value = entry.getType();
                String description = entry.getName();
                batch.bindLong(1, entryId);
                batch.bindLong(2, question.id);
                batch.bindString(text, 3);
                if (value == null) {
                    batch.bindNull(4);
                } else {
                    batch.bindString(value, 4);
                }
                if (description == null) {
                    batch.bindNull(5);
                } else {
                    batch.bindString(description, 5);
                }
                batch.insertRow();
            }
            batch.commit();
            batch.close();
        }

        // Children of a loop container belong to that loop
        Long childLoopId = question.getType() == QuestionType.LoopContainer ? Long.valueOf(question.surveyId) : loopId;
        QuestionType type = question.getType();
        Long firstChildId = null;
        SyncRecord section;
        Long childSectionId;
        // A section container gets its own record before its children are saved. The record holds
        // the survey serverId, the question's server id, its title and color, and the enclosing
        // loop and section; its first and last child ids are filled in afterwards.
        if (type == QuestionType.SectionContainer) {
            QuestionProperty colorProperty = loadSurveyValue(context, question, AnswerKind.Color);
            // loadSurveyValue reads the property rows already stored for this question; without a
            // Color row the color is "#000000".
            String color = colorProperty != null ? colorProperty.value : "#000000";
            long questionServerId = question.surveyId;
            String label = question.title;
            long surveyLocalId = survey.serverId;
            section = new SyncRecord();
            section.serverId = null;
            section.recordId = surveyLocalId;
            section.updatedAt = questionServerId;
            section.key = label;
            section.value = color;
            section.surveyId = null;
            section.questionId = null;
            section.responseId = loopId;
            section.optionId = sectionId;
            ContentValues values = SurveyDatabase.toSyncRecordValues(section);
            long rowId;
            try {
                // The insert leaves the first and last child ids null; they are known only after
                // the children below are saved.
                rowId = SurveyDatabase.getWritableDb(context).insertOrThrow("OINVDSVDVD", null, values);
            } catch (SQLException e) {
                throw new SurveyException(6, e);
            }
            if (rowId == -1L) {
                throw new SurveyException("Insert returned invalid identitiy value", 6);
            }
            section.serverId = rowId;
            // Children of a section take this question's server id as their section id; otherwise
            // they inherit sectionId unchanged.
            childSectionId = question.surveyId;
        } else {
            childSectionId = sectionId;
            section = null;
        }

        Long lastChildId;
        if (!data.getQuestions().isEmpty()) {
            ArrayList children = data.getQuestions();
            int childCount = children.size();
            lastChildId = null;
            int childIndex = 0;
            while (childIndex < childCount) {
                Object element = children.get(childIndex);
                childIndex++;
                SurveyData child = (SurveyData) element;
                // Only direct children count. For children with local ids 40, 41 and 42,
                // firstChildId becomes 40 and lastChildId 42, and grandchildren do not change the
                // range; with no children both stay null.
                if (firstChildId == null) {
                    firstChildId = child.getLocalId();
                }
                lastChildId = child.getLocalId();
                // Children are saved depth first, before the section row below is updated.
                saveQuestion(context, child, survey, question, childLoopId, childSectionId);
            }
        } else {
            lastChildId = null;
        }

        // A section records the range of questions it contains
        if (section != null) {
            section.surveyId = firstChildId;
            section.questionId = lastChildId;
            ContentValues values = SurveyDatabase.toSyncRecordValues(section);
            // The record is found again through the row id stored in section.serverId after the
            // insert.
            WorkRequestBuilder[] whereColumns = {LocationColumns.rowIdColumn};
            String[] whereArgs = {String.valueOf(section.serverId)};
            String where = SurveyDatabase.buildWhereClause(whereColumns);
            try {
                SurveyDatabase.getWritableDb(context).update("OINVDSVDVD", values, where, whereArgs);
            } catch (Exception e) {
                // An update failure uses code 7, while insert failures use code 6.
                throw new SurveyException(7, e);
            }
        }
    }

    /**
     * Reads content-URI triggers as an int count, then a UTF string URI and a descendants boolean
     * for each trigger. An empty array gives an empty set, and the LinkedHashSet keeps the order
     * they were read in.
     */
    public static final LinkedHashSet readContentUriTriggers(byte[] bytes) {
        try {
            Intrinsics.checkNotNullParameter(bytes, "bytes");
            LinkedHashSet set = new LinkedHashSet<>();
            if (bytes.length != 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                try {
                    try {
                        ObjectInputStream objInput = new ObjectInputStream(bais);
                        try {
                            int count = objInput.readInt();
                            for (int index = 0; index < count; index++) {
                                Uri uri = Uri.parse(objInput.readUTF());
                                boolean descendants = objInput.readBoolean();
                                Intrinsics.checkNotNullExpressionValue(uri, "uri");
                                set.add(new Constraints.ContentUriTrigger(uri, descendants));
                            }
                        } catch (Throwable throwable) {
                            CloseableKt.closeFinally(objInput, throwable);
                            throw throwable;
                        }
                        objInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Throwable throwable) {
                    CloseableKt.closeFinally(bais, throwable);
                    throw throwable;
                }
                bais.close();
            }
            return set;
        } catch (Throwable thrown) {
            // Any other throwable leaves unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Deletes every "ai-" preference whose survey id and alarm index match none of the given
     * alarms, leaving other keys alone. For example, "ai-12-3-skip" survives only if some alarm
     * has surveyId 12 and alarmId 3.
     */
    public static synchronized void removeStaleAlarmPrefs(Context context, ArrayList alarms) {
        SharedPreferences prefs = getPrefs(context);
        Map<String, ?> all = prefs.getAll();
        SharedPreferences.Editor editor = prefs.edit();
        keys: for (String key : all.keySet()) {
            if (key.startsWith("ai-")) {
                // Splitting alarmKey's format on "-" puts the survey id at index 1 and the alarm
                // index at index 2; the suffix is not compared.
                String[] parts = key.split("-");
                long surveyId = Long.parseLong(parts[1]);
                long alarmIndex = Long.parseLong(parts[2]);
                int alarmCount = alarms.size();
                int index = 0;
                while (index < alarmCount) {
                    Object element = alarms.get(index);
                    index++;
                    SurveyAlarm alarm = (SurveyAlarm) element;
                    // The labelled continue keeps the key as soon as one alarm matches, so the
                    // remove is reached only when none did.
                    if (alarm.surveyId == surveyId && alarm.alarmId == alarmIndex) {
                        continue keys;
                    }
                }
                // Removals go through one editor while iterating the getAll map, and all of them
                // are committed together below.
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /**
     * Returns the code stored for this alarm or, on the first call, takes the next one from a
     * shared counter. The counter starts from 90000, so the first alarm gets 90001 and the next
     * 90002, and later calls for the same alarm return the stored value.
     */
    public static synchronized int getResponseCode(Context context, long surveyId, int alarmIndex) {
        SharedPreferences prefs = getPrefs(context);
        int code = prefs.getInt(alarmKey(surveyId, alarmIndex, "scheduled"), 0);
        if (code == 0) {
            int next = prefs.getInt("responsecode-last", 90000) + 1;
            prefs.edit().putInt("responsecode-last", next).commit();
            code = prefs.getInt("responsecode-last", 0);
            // The counter is re-read after the commit. A 0 here means it was not stored, and the
            // code is returned without being saved for the alarm.
            if (code == 0) {
                DiagnosticsLogger.logWarning(SurveyUtils.class, "Response code not saving.");
                return code;
            }
            // Saving the code under this alarm's key makes later calls take the first branch's
            // skip.
            prefs.edit().putInt(alarmKey(surveyId, alarmIndex, "scheduled"), code).commit();
        }
        return code;
    }

    /**
     * Builds keys such as "ai-12-3-scheduled" for survey 12, alarm 3; the other alarm methods and
     * removeStaleAlarmPrefs depend on this layout.
     */
    public static String alarmKey(long surveyId, int alarmIndex, String suffix) {
        return String.format("ai-%d-%d-%s", Long.valueOf(surveyId), Integer.valueOf(alarmIndex), suffix);
    }

    /**
     * All alarm preferences live in the "dsalarm-pref" file; mode 0 is Context.MODE_PRIVATE.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("dsalarm-pref", 0);
    }

    public static synchronized boolean isSkipped(Context context, long surveyId, int alarmIndex) {
        return getPrefs(context).getBoolean(alarmKey(surveyId, alarmIndex, "skip"), false);
    }

    /**
     * Returns the stored repeat count only when the stored millis equal the given time, otherwise
     * 0. With r_millis 5000 and r_count 2, a call with 5000 gives 2 and one with 6000 gives 0.
     */
    public static synchronized int getRepeatCount(Context context, long surveyId, int alarmIndex, long millis) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs.getLong(alarmKey(surveyId, alarmIndex, "r_millis"), 0L) == millis) {
            return prefs.getInt(alarmKey(surveyId, alarmIndex, "r_count"), 0);
        }
        return 0;
    }

    /**
     * Reads the device name through the context held by the shared Holder instance, so
     * ensureInitialized runs first; a missing setting reads as an empty string.
     */
    public static String getDeviceName() throws SurveyException {
        Holder.ensureInitialized();
        ActionDispatcher provider = (ActionDispatcher) Holder.getInstance().source;
        return SettingsStore.getString((Context) provider.target, SettingKey.DeviceName, "");
    }

    /**
     * Opens the same file as getPrefs directly; returns false when setHasAlarms was never called.
     */
    public static synchronized boolean hasAlarms(Context context) {
        return context.getSharedPreferences("dsalarm-pref", 0).getBoolean("has-alarms", false);
    }

    /**
     * Maps stored code 0 to 1 and 1 to 2; any other code throws IllegalArgumentException.
     */
    public static final int backoffPolicyFromCode(int code) {
        if (code != 0) {
            if (code != 1) {
                throw new IllegalArgumentException("Could not convert " + code + " to BackoffPolicy");
            }
            return 2;
        }
        return 1;
    }

    /**
     * Maps codes 0 to 4 onto 1 to 5. Code 5 maps to 6 only from API 30; below that it throws like
     * any unknown code.
     */
    public static final int networkTypeFromCode(int code) {
        if (code != 0) {
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (Build.VERSION.SDK_INT < 30 || code != 5) {
                                throw new IllegalArgumentException("Could not convert " + code + " to NetworkType");
                            }
                            return 6;
                        }
                        return 5;
                    }
                    return 4;
                }
                return 3;
            }
            return 2;
        }
        return 1;
    }

    /**
     * Same shape as backoffPolicyFromCode: 0 gives 1, 1 gives 2, and anything else throws.
     */
    public static final int outOfQuotaPolicyFromCode(int code) {
        if (code != 0) {
            if (code != 1) {
                throw new IllegalArgumentException("Could not convert " + code + " to OutOfQuotaPolicy");
            }
            return 2;
        }
        return 1;
    }

    /**
     * Maps codes 0 to 5 onto 1 to 6, each result one more than its code; other codes throw.
     */
    public static final int stateFromCode(int code) {
        if (code != 0) {
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (code != 5) {
                                throw new IllegalArgumentException("Could not convert " + code + " to State");
                            }
                            return 6;
                        }
                        return 5;
                    }
                    return 4;
                }
                return 3;
            }
            return 2;
        }
        return 1;
    }

    /**
     * ensureInitialized must run first, because the provider's context is taken from the shared
     * instance.
     */
    public static boolean isDeviceAuthenticated() throws SurveyException {
        Holder.ensureInitialized();
        ActionDispatcher provider = (ActionDispatcher) Holder.getInstance().source;
        return SettingsStore.getBoolean((Context) provider.target, SettingKey.DeviceAuthenticated, false);
    }

    /**
     * Written under the "skip" key that isSkipped reads.
     */
    public static synchronized void setSkipped(Context context, long surveyId, int alarmIndex, boolean value) {
        getPrefs(context).edit().putBoolean(alarmKey(surveyId, alarmIndex, "skip"), value).commit();
    }

    /**
     * initDeviceIdentifiers runs again after the flag is stored; setDeviceName does the same,
     * while the company setters do not.
     */
    public static void setDeviceAuthenticated(Context context, boolean value) throws SurveyException {
        Holder.ensureInitialized();
        SettingsStore.putBoolean(context, SettingKey.DeviceAuthenticated, value);
        SurveyEngine.getInstance(context).initDeviceIdentifiers();
    }

    /**
     * Only the setting is written; no identifiers are rebuilt.
     */
    public static void setCompanyIdentifier(Context context, String value) throws SurveyException {
        Holder.ensureInitialized();
        SettingsStore.putString(context, SettingKey.CompanyIdentifier, value);
    }

    public static void setCompanyPassword(Context context, String value) throws SurveyException {
        Holder.ensureInitialized();
        SettingsStore.putString(context, SettingKey.CompanyPassword, value);
    }

    public static void setDeviceName(Context context, String value) throws SurveyException {
        Holder.ensureInitialized();
        SettingsStore.putString(context, SettingKey.DeviceName, value);
        SurveyEngine.getInstance(context).initDeviceIdentifiers();
    }

    /**
     * Calls View's declared setFrame through reflection. The lookup runs once, and
     * setFrameResolved is set even when it fails, so a missing method is never searched for again
     * and later calls do nothing.
     */
    public void setFrame(View view, int left, int top, int right, int bottom) {
        if (!setFrameResolved) {
            try {
                Class<?>[] parameterTypes = new Class[4];
                parameterTypes[0] = int.class;
                parameterTypes[1] = int.class;
                parameterTypes[2] = int.class;
                parameterTypes[3] = int.class;
                setFrameMethod = View.class.getDeclaredMethod("setFrame", parameterTypes);
                setFrameMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.i("ViewUtilsBase", "Failed to retrieve setFrame method", e);
            }
            setFrameResolved = true;
        }
        Method method = setFrameMethod;
        if (method != null) {
            try {
                method.invoke(view, left, top, right, bottom);
            } catch (IllegalAccessException e) {
                // ignored: the frame simply stays unchanged
            } catch (InvocationTargetException e) {
                // An exception thrown inside setFrame is rethrown unchecked with its original
                // cause.
                throw new RuntimeException(e.getCause());
            }
        }
    }

    /**
     * Uses setTransitionAlpha until the first NoSuchMethodError, then sets the ordinary alpha on
     * that call and every later one.
     */
    public void setTransitionAlpha(View view, float alpha) {
        if (transitionAlphaSupported) {
            try {
                view.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError e) {
                transitionAlphaSupported = false;
            }
        }
        view.setAlpha(alpha);
    }

    /**
     * Writes the visibility straight into the private mViewFlags field, found once by reflection;
     * if the field is missing, the call does nothing.
     */
    public void setTransitionVisibility(View view, int visibility) {
        if (!viewFlagsResolved) {
            try {
                viewFlagsField = View.class.getDeclaredField("mViewFlags");
                viewFlagsField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.i("ViewUtilsBase", "fetchViewFlagsField: ");
            }
            viewFlagsResolved = true;
        }
        Field field = viewFlagsField;
        if (field != null) {
            try {
                // ~0xc clears bits 2 and 3 before visibility is OR-ed in: flags 0x17 with
                // visibility 8 give (0x17 & ~0xc) | 8 = 0x1b.
                int flags = field.getInt(view);
                // Replace only the visibility bits of the view flags
                viewFlagsField.setInt(view, visibility | flags & ~0xc);
            } catch (IllegalAccessException e) {
                // ignored: the visibility simply stays unchanged
            }
        }
    }

    /**
     * Once transformMatrixToGlobal throws NoSuchMethodError, this call and later ones leave the
     * matrix unchanged; there is no fallback.
     */
    public void transformMatrixToGlobal(View view, Matrix matrix) {
        if (transformGlobalSupported) {
            try {
                view.transformMatrixToGlobal(matrix);
            } catch (NoSuchMethodError e) {
                transformGlobalSupported = false;
            }
        }
    }

    /**
     * Same as transformMatrixToGlobal, with its own flag.
     */
    public void transformMatrixToLocal(View view, Matrix matrix) {
        if (transformLocalSupported) {
            try {
                view.transformMatrixToLocal(matrix);
            } catch (NoSuchMethodError e) {
                transformLocalSupported = false;
            }
        }
    }

    /**
     * Shares transitionAlphaSupported with setTransitionAlpha, so a failure in either one switches
     * both to the plain alpha.
     */
    public float getTransitionAlpha(View view) {
        if (transitionAlphaSupported) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError e) {
                transitionAlphaSupported = false;
            }
        }
        return view.getAlpha();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the original throwable, checked or not, is thrown as
        // is. The RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
