/*
 * Manages the app's SQLite files on Android. It builds and upgrades two different schemas through
 * SQLiteOpenHelper callbacks, hands out one shared helper for the engine database, and handles
 * side files around it. The constructor that is used sets variant, and onCreate and onUpgrade
 * switch on it: the four-argument constructor always leads to the engine schema code, and the
 * name-only constructor always leads to the legacy upgrade chain. The shared helper lives in the
 * static instance field, which getInstance fills lazily and recreateDatabase closes, clears and
 * refills after deleting the database file. cleanupOldDatabase works separately on a backup file
 * and uses a stamp file, so deleting the backup takes at least two calls more than a week apart.
 */
package app.survey.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.R;
import app.dialog.AppUtils;
import app.diagnostics.DiagnosticsLogger;
import app.font.SurveyStore;
import app.http.TaggedHolder;
import app.results.SurveyQueries;
import work.runtime.WorkSpecDao;
import app.survey.export.SurveyException;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Opens one of two SQLite schemas through SQLiteOpenHelper. The engine database (variant 0,
 * "teltaria.engine.db", version 22) is shared through getInstance. The legacy database (variant
 * 1, version 24) is opened under a name the caller passes. Creation and upgrade happen when the
 * framework first opens the file, not in a constructor.
 */
public final class SurveyDatabaseHelper extends SQLiteOpenHelper {

    // Selects which schema onCreate/onUpgrade manage: 0 for the engine database, otherwise the legacy one
    public final int variant;

    /**
     * Returns the path in Android's database directory for a file named after the database_name
     * string resource plus ".db". The file is neither created nor checked here.
     */
    public static File getDatabaseFile(Context context) {
        return context.getDatabasePath(context.getString(R.string.database_name) + ".db");
    }

    /**
     * Sets variant to 0 whatever name and version are passed, so any helper built through this
     * constructor creates and upgrades the engine schema. getInstance calls it with the fixed
     * engine file name and version 22.
     */
    public SurveyDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        variant = 0;
    }

    /**
     * Returns a "dbres" folder under the app's private files directory and creates it on first
     * use. mkdir makes only that one level, with getFilesDir supplying the parent. Its result is
     * not checked, so the returned File is the same whether or not creation succeeded.
     */
    public static File getResourceDirectory(Context context) {
        File resourceDir = new File(context.getFilesDir(), "dbres");
        if (!resourceDir.exists()) {
            resourceDir.mkdir();
        }
        return resourceDir;
    }

    private final void initSchema(SQLiteDatabase db) {
    }

    /**
     * The shared engine helper. getInstance fills it only when it is null, and recreateDatabase
     * closes it and sets it back to null. Both hold the class monitor while touching it.
     */
    public static SurveyDatabaseHelper instance;
    /**
     * Target schema version for the engine database. Raising it needs a matching case in the
     * variant 0 upgrade switch, because a version with no case there only advances the counter and
     * leaves the schema unchanged.
     */
    private static final int DATABASE_VERSION_CURRENT = 22;

    /**
     * The backup lives in the files directory rather than the database directory and is named
     * after database_name with ".db.bak". cleanupOldDatabase watches this file and adds ".stamp"
     * to the same name for its deletion marker.
     */
    public static File getDatabaseBackupFile(Context context) {
        return new File(context.getFilesDir(), context.getString(R.string.database_name) + ".db.bak");
    }

    // Stamps the old backup database once the master database has no results, and deletes it a week after the stamp
    public static void cleanupOldDatabase(Context context) throws SurveyException {
        // Nothing happens unless the backup exists, so once it has been deleted every further call
        // returns straight away.
        File oldDatabase = getDatabaseBackupFile(context);
        File oldDatabase2;
        if (oldDatabase.exists()) {
            DiagnosticsLogger.logAction(SurveyDatabaseHelper.class, "Performing database cleanup: Old database file exists");
            // Whether the stamp file exists decides the phase. If it is absent, the master
            // database still has to be checked. If it is present, a deletion countdown has already
            // started.
            oldDatabase2 = new File(context.getFilesDir(), context.getString(R.string.database_name) + ".db.bak.stamp");
            if (oldDatabase2.exists()) {
                DiagnosticsLogger.logTechnical(SurveyDatabaseHelper.class, "Old database cleanup: Delete stamp file exists");
                try {
                    // The stamp holds text written by SurveyStore.formatTimestamp in the other
                    // branch and read back here with parseTimestamp. If reading or parsing fails,
                    // the catch below logs the error and keeps both files, so the next call tries
                    // again.
                    Timestamp checkTime = SurveyStore.parseTimestamp(AppUtils.readFileText(oldDatabase2));
                    Timestamp now = SurveyStore.currentTimestamp();
                    long seconds = 1000L;
                    // Timestamp times are in milliseconds, so the difference is divided by 1000 to
                    // get whole seconds. Example: a stamp written ten days ago gives 864000
                    // seconds.
                    seconds = (now.getTime() - checkTime.getTime()) / seconds;
                    // 604800 seconds is seven days (7 × 24 × 3600). The ten-day example passes
                    // this check. A stamp three days old gives 259200 and takes the else branch,
                    // which leaves both files for a later call.
                    if (seconds > 604800L) {
                        DiagnosticsLogger.logTechnical(SurveyDatabaseHelper.class, "Old database cleanup: Cleaning up old database. Stamp time has passed.");
                        // When the testing boolean resource is true, the backup itself is kept but
                        // the stamp is still removed. The next call then finds no stamp, counts
                        // results again and may write a fresh stamp.
                        if (!context.getResources().getBoolean(R.bool.testing)) {
                            oldDatabase.delete();
                        }
                        oldDatabase2.delete();
                    } else {
                        DiagnosticsLogger.logTechnical(SurveyDatabaseHelper.class, "Old database cleanup: Cleanup aborted. Stamp to recent = " + seconds);
                    }
                } catch (Exception ex) {
                    DiagnosticsLogger.logThrowable(SurveyDatabaseHelper.class, ex);
                }
            } else {
                try {
                    // Only a count of zero starts the countdown; any other count writes no stamp.
                    // The week is therefore measured from the first call that finds no eligible
                    // results, not from when the backup was made.
                    long numberResults = WorkSpecDao.countEligibleWorkSpecs(context);
                    if (numberResults == 0) {
                        DiagnosticsLogger.logTechnical(SurveyDatabaseHelper.class, "Old database cleanup: No results in master database. Stamping old database for deletion.");
                        // Writes the current time as text, which the stamp branch later parses. A
                        // SurveyException from counting or writing is logged and swallowed, so the
                        // method returns normally and the next call repeats this check.
                        AppUtils.writeFileText(oldDatabase2, SurveyStore.formatTimestamp(SurveyStore.currentTimestamp()));
                    } else {
                        DiagnosticsLogger.logTechnical(SurveyDatabaseHelper.class, "Old database cleanup: Results still exist in master database");
                    }
                } catch (SurveyException e) {
                    DiagnosticsLogger.logAppException(SurveyDatabaseHelper.class, e);
                }
            }
        }
    }

    /**
     * Throws away the engine database file and builds a new shared helper. The early return means
     * that when there is no file, nothing is reset and instance is left as it is.
     */
    public static void recreateDatabase(Context context) {
        DiagnosticsLogger.logAction(SurveyDatabaseHelper.class, "Recreating database");

        File databaseFile = context.getDatabasePath("teltaria.engine.db");
        if (!databaseFile.exists()) return;

        // Closing and clearing happen under the class monitor, the same lock the synchronized
        // static getInstance takes. This stops another thread from receiving the old helper
        // between the close and the reset to null.
        synchronized (SurveyDatabaseHelper.class) {
            if (SurveyDatabaseHelper.instance != null)  {
                SurveyDatabaseHelper.instance.close();
                SurveyDatabaseHelper.instance = null;
            }
        }
        // The file is deleted only after the old helper is closed and no longer reachable through
        // instance. getInstance then builds a new helper. Because SQLiteOpenHelper opens lazily,
        // the file is recreated through onCreate only when a database is first requested from that
        // helper.
        databaseFile.delete();
        getInstance(context);
    }

    /**
     * Builds the engine helper on the first call and returns the same object afterwards. Building
     * the helper does not open the file, so the log line reports the target version, not a
     * finished upgrade. Creation or upgrade happens on the first getWritableDatabase or
     * getReadableDatabase call.
     */
    public synchronized static SurveyDatabaseHelper getInstance(Context context) {
        if (SurveyDatabaseHelper.instance == null) {
            SurveyDatabaseHelper helper = new SurveyDatabaseHelper(context, "teltaria.engine.db", null, DATABASE_VERSION_CURRENT);
            DiagnosticsLogger.logAction(SurveyDatabaseHelper.class, "Database version " + DATABASE_VERSION_CURRENT + " ready.");
            SurveyDatabaseHelper.instance = helper;
        }

        return SurveyDatabaseHelper.instance;
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no schema version yet, and then records
     * the constructor's version. A new engine database therefore goes straight to version 22
     * without running onUpgrade, so every column an upgrade step adds must also be in the column
     * set used for its table here. Only variant 0 has a branch; any other variant runs no
     * statements.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        switch (variant) {
    case 0:
        {
                DiagnosticsLogger.logAction(SurveyDatabaseHelper.class, "Creating new database version " + DATABASE_VERSION_CURRENT);
                // Each statement pairs a table holder with a column class and lets
                // SurveyDatabase.buildCreateTableSql produce the CREATE TABLE text. The pairings
                // match those used by the upgrade steps, for example responseTable with
                // SongColumns and locationTable with CounterColumns. A new table needs the same
                // pairing in both places.
                db.execSQL(SurveyDatabase.buildCreateTableSql(SettingKeys.storageKey, DeviceColumns.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.transitionTable, SurveyColumns.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.syncTable, GenreColumns.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(ThumbnailMapper.thumbnailTable, ThumbnailColumns.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.responseTable, SongColumns.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.settingTable, PlaylistColumns.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.optionTable, ContactTable.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.answerRecordTable, AnswerColumns.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.photoTable, LyricsColumns.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.surveyRecordTable, AccountTable.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.surveyTable, PhotoTable.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.userTable, ResponseColumns.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.skipRuleTable, HistoryColumns.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.answerTable, ScreenColumns.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(MediaMapper.tableName, MediaColumns.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.locationTable, CounterColumns.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.imageTable, PlaylistSongColumns.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.pageTable, EventTable.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.ruleTable, FolderColumns.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.logTable, AlbumColumns.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.sectionTable, TrackTable.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.questionTable, ItemTable.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.conditionTable, ChunkTable.allColumns));
                db.execSQL(SurveyDatabase.buildCreateTableSql(SurveyDatabase.projectTable, LocationColumns.allColumns));
                // createAllTables and createIndexes run after the explicit tables. onUpgrade makes
                // the same two calls at its end, so both paths finish with the same follow-up
                // work.
                SurveyDatabase.createAllTables(db);
                SurveyDatabase.createIndexes(db);
                break;
        }
    }
    }

    /**
     * The framework calls this when the stored version is lower than the one given to the
     * constructor, and runs it inside a transaction. Any exception that escapes rolls back every
     * step done in this call, and the stored version stays as it was.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (variant) {
            case 0:
                DiagnosticsLogger.logAction(SurveyDatabaseHelper.class, "Updating database from version " + Integer.toString(oldVersion) + " to " + Integer.toString(newVersion));
                // ov is the version the schema has reached so far. Each case applies the single
                // step from ov to ov+1 and then increments ov. Example: an upgrade from 20 to 22
                // runs case 20 (attemptsColumn), then case 21 (textColumnW), and leaves the loop
                // at 22.
                int ov = oldVersion;
                int nv = newVersion;
                while (ov < nv) {
                    // Short local names for the table holders the steps use. They are read again
                    // on each pass but always refer to the same static fields.
                    TaggedHolder loc = SurveyDatabase.locationTable;
                    TaggedHolder cond = SurveyDatabase.conditionTable;
                    TaggedHolder cnt = SurveyDatabase.logTable;
                    TaggedHolder syn = SurveyDatabase.sectionTable;
                    TaggedHolder ans = SurveyDatabase.optionTable;
                    TaggedHolder ars = SurveyDatabase.answerTable;
                    TaggedHolder qu = SurveyDatabase.questionTable;
                    TaggedHolder arr = SurveyDatabase.answerRecordTable;
                    TaggedHolder ht = SurveyDatabase.skipRuleTable;
                    TaggedHolder st = SurveyDatabase.transitionTable;
                    TaggedHolder us = SurveyDatabase.userTable;
                    TaggedHolder res = SurveyDatabase.responseTable;
                    // The switch picks a case by value, so the order of the cases in the source
                    // does not matter. Steps always apply in ascending order because ov rises by
                    // one per pass. The default branch covers versions with no step, such as 0,
                    // and simply moves on.
                    switch (ov) {
                        default:
                            ov++;
                            break;
                        // Step 15 to 16 adds deviceIdColumn and fills it from sizeColumn. Rows
                        // whose sizeColumn is NULL are skipped and keep whatever the new column
                        // defaults to.
                        case 15: {
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 16");
                            SurveyDatabase.addColumn(db, res, SongColumns.deviceIdColumn);
                            StringBuilder sb = new StringBuilder();
                            sb.append("SELECT ");
                            sb.append(SongColumns.idColumn);
                            sb.append(",");
                            sb.append(SongColumns.sizeColumn);
                            sb.append(" FROM ");
                            sb.append(res);
                            sb.append(" WHERE ");
                            sb.append(SongColumns.sizeColumn);
                            sb.append(" IS NOT NULL");
                            Cursor data = db.rawQuery(sb.toString(), null);
                            // The count check keeps the do-while from reading an empty cursor,
                            // where moveToFirst finds no row and getLong would have nothing to
                            // read.
                            if (data.getCount() > 0) {
                                data.moveToFirst();
                                ArrayList<RangePair> items = new ArrayList<RangePair>();
                                do {
                                    // first carries the row id and second carries the copied
                                    // sizeColumn value. Both are read with getLong, so the value
                                    // is copied as an integer. Example: a row with id 7 and
                                    // sizeColumn 1500 gives "UPDATE … SET deviceIdColumn = 1500
                                    // WHERE idColumn = 7".
                                    RangePair pair = new RangePair();
                                    pair.first = data.getLong(0);
                                    pair.second = data.getLong(1);
                                    items.add(pair);
                                } while (data.moveToNext());
                                // The cursor is closed before the UPDATE loop, after every row has
                                // been copied into items. No write to the response table happens
                                // while its query is still being stepped through.
                                data.close();
                                for (RangePair pair: items) {
                                    // Runs one UPDATE per collected row, with both numbers written
                                    // into the SQL text by String.valueOf. They are longs from
                                    // getLong, so the text holds plain digits.
                                    db.execSQL("UPDATE " + res + " SET " +
                                            SongColumns.deviceIdColumn + " = " +
                                            String.valueOf(pair.second) +
                                            " WHERE " +
                                            SongColumns.idColumn + " = " +
                                            String.valueOf(pair.first));
                                }
                            } else {
                                data.close();
                            }
                            ov++;
                            break;
                        }
                        case 13: {
                            // Step 13 to 14 only adds columns. They are spread over the response,
                            // option, answer record, user, skip rule and answer tables, and no
                            // data is moved.
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 14");
                            SurveyDatabase.addColumn(db, res, SongColumns.ownerIdColumn);
                            SurveyDatabase.addColumn(db, ans, ContactTable.fifthColumn);
                            SurveyDatabase.addColumn(db, arr, AnswerColumns.textColumnI);
                            SurveyDatabase.addColumn(db, us, ResponseColumns.defaultEmptyTextColumnQ);
                            SurveyDatabase.addColumn(db, us, ResponseColumns.textColumnR);
                            SurveyDatabase.addColumn(db, us, ResponseColumns.textColumnS);
                            SurveyDatabase.addColumn(db, ht, HistoryColumns.codeColumn);
                            SurveyDatabase.addColumn(db, ht, HistoryColumns.titleColumn);
                            SurveyDatabase.addColumn(db, ht, HistoryColumns.descriptionColumn);
                            SurveyDatabase.addColumn(db, ht, HistoryColumns.referenceColumn);
                            SurveyDatabase.addColumn(db, ars, ScreenColumns.textColumnI);
                            SurveyDatabase.addColumn(db, ars, ScreenColumns.textColumnJ);
                            SurveyDatabase.addColumn(db, ars, ScreenColumns.textColumnK);
                            SurveyDatabase.addColumn(db, ars, ScreenColumns.textColumnL);
                            SurveyDatabase.addColumn(db, ars, ScreenColumns.textColumnM);
                            SurveyDatabase.addColumn(db, ars, ScreenColumns.textColumnN);
                            ov++;
                            break;
                        }
                        case 1: {
                            // Step 1 to 2 adds three response columns and creates the location
                            // table for the first time.
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 02");
                            SurveyDatabase.addColumn(db, res, SongColumns.rankColumn);
                            SurveyDatabase.addColumn(db, res, SongColumns.sizeColumn);
                            SurveyDatabase.addColumn(db, res, SongColumns.countColumn);
                            // createTable gets the column class's insertColumns set here, while
                            // onCreate uses allColumns for the same table. Step 5 to 6 later adds
                            // optionalTargetIdColumn to this table.
                            SurveyDatabase.createTable(db, loc, CounterColumns.insertColumns);
                            ov++;
                            break;
                        }
                        case 2: {
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 03");
                            SurveyDatabase.addColumn(db, ht, HistoryColumns.scoreColumn);
                            SurveyDatabase.createTable(db, SurveyDatabase.imageTable, PlaylistSongColumns.insertColumns);
                            ov++;
                            break;
                        }
                        case 3: {
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 04");
                            SurveyDatabase.addColumn(db, res, SongColumns.uuidColumn);
                            SurveyDatabase.addColumn(db, ans, ContactTable.fourthColumn);
                            SurveyDatabase.addColumn(db, arr, AnswerColumns.textColumnH);
                            ov++;
                            break;
                        }
                        case 4: {
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 05");
                            SurveyDatabase.addColumn(db, us, ResponseColumns.textColumnO);
                            SurveyDatabase.createTable(db, SurveyDatabase.pageTable, EventTable.insertColumns);
                            SurveyDatabase.createTable(db, SurveyDatabase.ruleTable, FolderColumns.insertColumns);
                            ov++;
                            break;
                        }
                        case 5: {
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 06");
                            SurveyDatabase.addColumn(db, loc, CounterColumns.optionalTargetIdColumn);
                            ov++;
                            break;
                        }
                        case 6: {
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 07");
                            SurveyDatabase.addColumn(db, us, ResponseColumns.intColumnP);
                            ov++;
                            break;
                        }
                        case 7:
                            // Step 7 to 8 changes nothing and behaves exactly like the default
                            // branch.
                            ov++;
                            break;
                        case 8: {
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 09");
                            SurveyDatabase.createTable(db, SurveyDatabase.photoTable, LyricsColumns.insertColumns);
                            ov++;
                            break;
                        }
                        case 9: {
                            // Step 9 to 10 creates four tables. Steps 10 to 11 and 11 to 12 then
                            // add columns to three of them, which works because the loop always
                            // runs this step first.
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 10");
                            SurveyDatabase.createTable(db, cnt, AlbumColumns.basicColumns);
                            SurveyDatabase.createTable(db, syn, TrackTable.insertColumns);
                            SurveyDatabase.createTable(db, qu, ItemTable.insertColumns);
                            SurveyDatabase.createTable(db, cond, ChunkTable.insertColumns);
                            ov++;
                            break;
                        }
                        case 10: {
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 11");
                            SurveyDatabase.addColumn(db, cond, ChunkTable.thirdColumn);
                            SurveyDatabase.addColumn(db, qu, ItemTable.ninthColumn);
                            ov++;
                            break;
                        }
                        case 11: {
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 12");
                            SurveyDatabase.addColumn(db, cnt, AlbumColumns.countColumn);
                            SurveyDatabase.addColumn(db, qu, ItemTable.tenthColumn);
                            SurveyDatabase.addColumn(db, qu, ItemTable.eleventhColumn);
                            ov++;
                            break;
                        }
                        case 12: {
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 13");
                            SurveyDatabase.addColumn(db, syn, TrackTable.fifthColumn);
                            // cascadeUpdateParents is the only call in the engine chain whose
                            // exception is caught. A failure is logged and the loop goes on with
                            // the new column in place. A failure in any other engine step leaves
                            // onUpgrade and rolls the transaction back.
                            try {
                                SurveyDatabase.cascadeUpdateParents(db);
                            } catch (Exception ex) {
                                DiagnosticsLogger.logThrowable(SurveyDatabase.class, ex);
                                ex.printStackTrace();
                            }
                            ov++;
                            break;
                        }
                        case 14: {
                            // Step 14 to 15 adds three columns to the transition table and two to
                            // the user table.
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 15");
                            SurveyDatabase.addColumn(db, st, SurveyColumns.textColumnS);
                            SurveyDatabase.addColumn(db, st, SurveyColumns.textColumnT);
                            SurveyDatabase.addColumn(db, st, SurveyColumns.intColumnU);
                            SurveyDatabase.addColumn(db, us, ResponseColumns.intColumnT);
                            SurveyDatabase.addColumn(db, us, ResponseColumns.textColumnU);
                            ov++;
                            break;
                        }
                        case 16:
                            // Step 16 to 17 creates the project table from allColumnsCopy and adds
                            // two response columns.
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 17");
                            SurveyDatabase.createTable(db, SurveyDatabase.projectTable, LocationColumns.allColumnsCopy);
                            SurveyDatabase.addColumn(db, res, SongColumns.hashColumn);
                            SurveyDatabase.addColumn(db, res, SongColumns.commentColumn);
                            ov++;
                            break;
                        case 17:
                            // Steps 17 to 22 each add one or two columns and move no data. The
                            // last of them, case 21, brings the file to version 22, the value of
                            // DATABASE_VERSION_CURRENT.
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 18");
                            SurveyDatabase.addColumn(db, arr, AnswerColumns.realColumnJ);
                            SurveyDatabase.addColumn(db, ars, ScreenColumns.defaultZeroRealColumnO);
                            ov++;
                            break;
                        case 18:
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 19");
                            SurveyDatabase.addColumn(db, ht, HistoryColumns.sortOrderColumn);
                            ov++;
                            break;
                        case 19:
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 20");
                            SurveyDatabase.addColumn(db, st, SurveyColumns.textColumnV);
                            ov++;
                            break;
                        case 20:
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 21");
                            SurveyDatabase.addColumn(db, res, SongColumns.attemptsColumn);
                            ov++;
                            break;
                        case 21:
                            DiagnosticsLogger.logAction(SurveyDatabase.class, "Performing database update 22");
                            SurveyDatabase.addColumn(db, st, SurveyColumns.textColumnW);
                            ov++;
                            break;

                    }
                }
                // Runs after the loop on every engine upgrade, whatever steps ran. The listed
                // triggers are dropped before createAllTables runs again.
                db.execSQL(SurveyTriggers.dropTriggerSql);
                db.execSQL(SongTriggers.dropTriggerSql);
                db.execSQL(CleanupTriggers.dropTriggerSql);
                db.execSQL(DeleteTriggers.dropTriggerSql);
                db.execSQL(HistoryTriggers.dropTriggerSql);
                db.execSQL(EventCleanupTriggers.dropTriggerSql);
                db.execSQL(AlbumTriggers.dropTriggerSql);
                db.execSQL(ChunkCleanupTriggers.dropTriggerSql);
                SurveyDatabase.createAllTables(db);
                // Each DROP INDEX uses IF EXISTS, so it succeeds whether or not that index was
                // ever created on this file, and createIndexes then runs.
                db.execSQL("DROP INDEX IF EXISTS ix_A001");
                db.execSQL("DROP INDEX IF EXISTS ix_AR001");
                db.execSQL("DROP INDEX IF EXISTS ix_SR001");
                db.execSQL("DROP INDEX IF EXISTS ix_condition");
                db.execSQL("DROP INDEX IF EXISTS ix_CSX001");
                db.execSQL("DROP INDEX IF EXISTS ix_CX001");
                SurveyDatabase.createIndexes(db);
                break;
            // Any variant other than 0 runs the legacy chain. Example from 22 to 24: case 22 adds
            // surveyState to Survey, case 23 adds enableAutoNext to SystemState, and i stops at
            // 24.
            default:
                Log.i("DBUpgrade", "Upgrading DB from version " + oldVersion + " to " + newVersion);

                int i = oldVersion;
                // SQLiteOpenHelper calls onUpgrade only when oldVersion is below newVersion, so i
                // climbs until it equals newVersion and each step from oldVersion to newVersion -
                // 1 runs once. A value with an empty case, such as 10, or with no case at all,
                // such as 0, just advances.
                while (i != newVersion) {
                    switch (i) {
                        case 1:
                            // Most legacy steps rethrow SQLiteException as it is and wrap any
                            // other exception in a new SQLiteException. A failure therefore leaves
                            // onUpgrade as one exception type, and the framework's transaction
                            // rolls back the whole upgrade.
                            try {
                                db.execSQL("ALTER TABLE ResultSet ADD COLUMN guid NVARCHAR(255) NOT NULL DEFAULT '';");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }
                            break;
                        case 2:
                            // Step 2 to 3 is handed to SurveyQueries.upgradeDatabase without the
                            // wrapping try, so its exceptions leave onUpgrade unchanged.
                            SurveyQueries.upgradeDatabase(db);
                            break;
                        case 3:
                            try {
                                db.execSQL("ALTER TABLE Answer ADD COLUMN imageUrl NVARCHAR(255) DEFAULT '';");
                                // Step 3 to 4 adds imageUrl to Answer and creates SurveyResource,
                                // whose rows belong to a survey through survey_id.
                                db.execSQL("CREATE TABLE SurveyResource (_id INTEGER PRIMARY KEY," +
                                        "url NVARCHAR(255) NOT NULL," +
                                        "refCode NVARCHAR(255) NOT NULL," +
                                        "object BLOB NULL," +
                                        "survey_id INTEGER NOT NULL" +
                                        ");");

                                // CREATE TRIGGER fails if a trigger with that name already exists,
                                // so every redefinition of survey_cleanup (steps 3, 4 and 19)
                                // drops the old one first. Each new definition replaces the whole
                                // list of child tables, so it has to repeat every table from the
                                // earlier versions.
                                db.execSQL("DROP TRIGGER IF EXISTS survey_cleanup;");
                                db.execSQL("CREATE TRIGGER survey_cleanup DELETE ON Survey " +
                                        "BEGIN DELETE FROM Transition WHERE survey_id = old._id;" +
                                        "DELETE FROM Screen WHERE survey_id = old._id;" +
                                        "DELETE FROM SurveyOption WHERE survey_id = old._id;" +
                                        "DELETE FROM SurveyResource WHERE survey_id = old._id;" +
                                        "END");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }
                            break;
                        case 4:

                            try {
                                // Step 4 to 5 adds is_incomplete with default 0, so existing
                                // SurveyResult rows read as 0. It also adds Theme to
                                // survey_cleanup.
                                db.execSQL("ALTER TABLE SurveyResult ADD COLUMN is_incomplete INTEGER NOT NULL DEFAULT 0;");

                                db.execSQL("DROP TRIGGER IF EXISTS survey_cleanup;");
                                db.execSQL("CREATE TRIGGER survey_cleanup DELETE ON Survey " +
                                        "BEGIN DELETE FROM Transition WHERE survey_id = old._id;" +
                                        "DELETE FROM Screen WHERE survey_id = old._id;" +
                                        "DELETE FROM SurveyOption WHERE survey_id = old._id;" +
                                        "DELETE FROM SurveyResource WHERE survey_id = old._id;" +
                                        "DELETE FROM Theme WHERE survey_id = old._id;" +
                                        "END");

                                // Remove themes whose survey no longer exists
                                Cursor c = db.rawQuery("SELECT Theme._id AS x_theme_id, Survey._id AS x_survey_id FROM Theme LEFT JOIN Survey ON Survey._id=Theme.survey_id WHERE x_survey_id IS NULL", null);
                                // The LEFT JOIN keeps every Theme row and leaves the survey side
                                // NULL where no Survey has that survey_id. Those rows are deleted
                                // one at a time by id. The new trigger could never remove them,
                                // because their survey is already gone.
                                if (c != null){
                                    if (c.getCount() > 0) {
                                        c.moveToFirst();
                                        // The loop ends after the last row has been handled,
                                        // because isLast is checked before moving on.
                                        do {
                                            long themeId = c.getLong(c.getColumnIndex("x_theme_id"));
                                            db.execSQL("DELETE FROM Theme WHERE _id=" + String.valueOf(themeId));
                                        }
                                        while (c.isLast()==false && c.moveToNext());
                                    }
                                    c.close();
                                }
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }
                            break;
                        case 5:

                            try {
                                // Step 5 to 6 creates SystemState. Later steps add many columns to
                                // it, and step 11 to 12 rebuilds it.
                                db.execSQL("CREATE TABLE SystemState (_id INTEGER PRIMARY KEY," +
                                        "defaultState INTEGER NOT NULL DEFAULT 0," +
                                        "showAdminOnStartup INTEGER NOT NULL DEFAULT 0," +
                                        "deviceUUID NVARCHAR(255)," +
                                        "deviceName NVARCHAR(255)," +
                                        "deviceAuthenticated INTEGER NOT NULL DEFAULT 0," +
                                        "companyIdentifier NVARCHAR(255)," +
                                        "companyPin NVARCHAR(255)," +
                                        "currentSurvey_id INTEGER," +
                                        "activeSurveyScreen_id INTEGER," +
                                        "surveyAutoUploadValue INTEGER," +
                                        "surveyAutoUploadOverridable INTEGER NOT NULL DEFAULT 0," +
                                        "surveyAutoUploadOverrideValue INTEGER," +
                                        "featureGPSCaptureMode INTEGER NOT NULL DEFAULT 0," +
                                        "kioskModeEnabled INTEGER NOT NULL DEFAULT 0," +
                                        "kioskModeInactivitySecs INTEGER," +
                                        "kioskModeWarningSecs INTEGER," +
                                        "kioskModeOverridable INTEGER NOT NULL DEFAULT 0," +
                                        "kioskModeOverrideInactivitySecs INTEGER," +
                                        "kioskModeOverrideWarningSecs INTEGER," +
                                        "kioskModeSavePartialResponse INTEGER NOT NULL DEFAULT 0," +
                                        "currentLocale NVARCHAR(255)," +
                                        "surveyUpdateRequired INTEGER NOT NULL DEFAULT 0" +
                                        ");");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }
                            break;
                        case 6:

                            try {
                                // Step 6 to 7: existing Result rows get content_type 'text/plain'.
                                // The value_object and serverConnectionId columns are also new in
                                // this step.
                                db.execSQL("ALTER TABLE Result ADD COLUMN content_type NVARCHAR(255) NOT NULL DEFAULT 'text/plain';");
                                db.execSQL("ALTER TABLE Result ADD COLUMN value_object BLOB NULL;");
                                db.execSQL("ALTER TABLE SystemState ADD COLUMN serverConnectionId INTEGER NOT NULL DEFAULT 0;");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }

                            break;
                        case 7:
                            try {
                                // Step 7 to 8 adds the same value_object column that step 6 to 7
                                // adds. On a file that went through step 6 to 7, the ALTER fails
                                // as a duplicate column. The catch lets this step finish, so the
                                // loop goes on to step 8.
                                db.execSQL("ALTER TABLE Result ADD COLUMN value_object BLOB NULL;");
                            }
                            catch (Exception ex) {
                                // Failure is ignored here
                            }
                            break;
                        case 8:

                            try {
                                db.execSQL("ALTER TABLE SystemState ADD COLUMN showQuickSurveySwitch INTEGER NOT NULL DEFAULT 0;");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }

                            break;
                        case 9:

                            try {
                                db.execSQL("ALTER TABLE SystemState ADD COLUMN hideAdminOnPurchased INTEGER NOT NULL DEFAULT 1;");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }

                            break;
                        case 10:

                            // Step 10 to 11 changes nothing, but the version still advances.
                            break;
                        case 11:
                            try {

                                // SQLite's ALTER TABLE cannot change a column's default. Step 11
                                // to 12 therefore rebuilds SystemState: rename it, create the new
                                // layout, copy the rows, and drop the old table.
                                db.execSQL("ALTER TABLE SystemState RENAME TO SystemState_old;");
                                db.execSQL("CREATE TABLE SystemState (_id INTEGER PRIMARY KEY," +
                                                "defaultState INTEGER NOT NULL DEFAULT 0," +
                                                "showAdminOnStartup INTEGER NOT NULL DEFAULT 1," + //note default was 0
                                                "deviceUUID NVARCHAR(255)," +
                                                "deviceName NVARCHAR(255)," +
                                                "deviceAuthenticated INTEGER NOT NULL DEFAULT 0," +
                                                "companyIdentifier NVARCHAR(255)," +
                                                "companyPin NVARCHAR(255)," +
                                                "currentSurvey_id INTEGER," +
                                                "activeSurveyScreen_id INTEGER," +
                                                "currentLocale NVARCHAR(255)," +
                                                "surveyUpdateRequired INTEGER NOT NULL DEFAULT 0," +
                                                "serverConnectionId INTEGER NOT NULL DEFAULT 0," +
                                                "showQuickSurveySwitch INTEGER NOT NULL DEFAULT 0," +
                                                "hideAdminOnPurchased INTEGER NOT NULL DEFAULT 1" +
                                                ");"
                                );
                                // The copy names fifteen columns, and all of them must exist in
                                // the old table. serverConnectionId, showQuickSurveySwitch and
                                // hideAdminOnPurchased come from steps 6, 8 and 9. Step 5 columns
                                // not listed here, such as the kiosk, auto-upload and
                                // featureGPSCaptureMode settings, are not in the new table. Copied
                                // rows keep their own showAdminOnStartup values even though the
                                // default is now 1.
                                db.execSQL("INSERT INTO SystemState(_id, defaultState, showAdminOnStartup, deviceUUID, deviceName, deviceAuthenticated, companyIdentifier, companyPin, currentSurvey_id, activeSurveyScreen_id, currentLocale, surveyUpdateRequired, serverConnectionId, showQuickSurveySwitch, hideAdminOnPurchased)" +
                                        " SELECT _id, defaultState, showAdminOnStartup, deviceUUID, deviceName, deviceAuthenticated, companyIdentifier, companyPin, currentSurvey_id, activeSurveyScreen_id, currentLocale, surveyUpdateRequired, serverConnectionId, showQuickSurveySwitch, hideAdminOnPurchased" +
                                        " FROM SystemState_old;");
                                // The drop comes last, after every earlier statement has
                                // succeeded. An earlier failure rolls back with the transaction,
                                // which also undoes the rename.
                                db.execSQL("DROP TABLE SystemState_old;");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }

                            break;
                        case 12:
                            try {
                                // Steps 12, 13, 14 and 16 each only add integer SystemState
                                // columns with default 0, so existing rows read as 0.
                                db.execSQL("ALTER TABLE SystemState ADD COLUMN hideSurveyStartScreen INTEGER NOT NULL DEFAULT 0;");
                                db.execSQL("ALTER TABLE SystemState ADD COLUMN showFlashingNextButton INTEGER NOT NULL DEFAULT 0;");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }
                            break;
                        case 13:
                            try {
                                db.execSQL("ALTER TABLE SystemState ADD COLUMN gpsLocationRequired INTEGER NOT NULL DEFAULT 0;");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }
                            break;
                        case 14:
                            try {
                                db.execSQL("ALTER TABLE SystemState ADD COLUMN deviceTypeOverride INTEGER NOT NULL DEFAULT 0;");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }
                            break;
                        case 15:
                            try {
                                // Step 15 to 16 changes the value 1 to -1 in three override
                                // columns of Survey. Rows holding any other value are left
                                // untouched.
                                db.execSQL("UPDATE Survey SET app_override_autoupload = -1 WHERE app_override_autoupload = 1;");
                                db.execSQL("UPDATE Survey SET app_override_kioskinactivity = -1 WHERE app_override_kioskinactivity = 1;");
                                db.execSQL("UPDATE Survey SET app_override_kioskwarning = -1 WHERE app_override_kioskwarning = 1;");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }
                            break;
                        case 16:
                            try {
                                db.execSQL("ALTER TABLE SystemState ADD COLUMN landscapeMode INTEGER NOT NULL DEFAULT 0;");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }
                            break;
                        case 17:
                            try {
                                // Step 17 to 18 adds QuestionNumber to Screen, and existing
                                // screens get 0.
                                db.execSQL("ALTER TABLE Screen ADD COLUMN QuestionNumber INTEGER NOT NULL DEFAULT 0;");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }
                            break;
                        case 18:
                            try {
                                // Step 18 to 19 creates SelectList and SelectListItem, each with
                                // an index on _id. It also adds a trigger on SelectList that
                                // deletes the matching items by selectList_id.
                                db.execSQL("CREATE TABLE SelectList (_id INTEGER PRIMARY KEY," +
                                        "selectListID INTEGER NOT NULL," +
                                        "survey_id INTEGER NOT NULL," +
                                        "version INTEGER NOT NULL," +
                                        "name NVARCHAR(255) NOT NULL" +
                                        ");");
                                db.execSQL("CREATE INDEX SelectList_id_idx ON SelectList(_id);");

                                db.execSQL("CREATE TRIGGER selectlist_cleanup DELETE ON SelectList " +
                                        "BEGIN DELETE FROM SelectListItem WHERE selectList_id = old._id;" +
                                        "END");

                                db.execSQL("CREATE TABLE SelectListItem (_id INTEGER PRIMARY KEY," +
                                        "selectList_id INTEGER," +
                                        "selectListItem_id INTEGER," +
                                        "name NVARCHAR(255) NOT NULL" +
                                        ");");
                                db.execSQL("CREATE INDEX SelectListItem_id_idx ON SelectListItem(_id);");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }
                            break;
                        case 19:
                            try {
                                db.execSQL("DROP TRIGGER IF EXISTS survey_cleanup;");
                                // Step 19 to 20 adds SelectList to survey_cleanup. Deleting a
                                // Survey now removes its SelectList rows, and the step 18 trigger
                                // then clears their items.
                                db.execSQL("CREATE TRIGGER survey_cleanup DELETE ON Survey " +
                                        "BEGIN DELETE FROM Transition WHERE survey_id = old._id;" +
                                        "DELETE FROM Screen WHERE survey_id = old._id;" +
                                        "DELETE FROM SurveyOption WHERE survey_id = old._id;" +
                                        "DELETE FROM SelectList WHERE survey_id = old._id;" +
                                        "DELETE FROM SurveyResource WHERE survey_id = old._id;" +
                                        "DELETE FROM Theme WHERE survey_id = old._id;END");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }
                            break;
                        case 20:
                            try {
                                // Step 20 to 21 gives existing SystemState rows a camera width of
                                // 640 and a height of 480.
                                db.execSQL("ALTER TABLE SystemState ADD COLUMN cameraResWidth INTEGER NOT NULL DEFAULT 640;");
                                db.execSQL("ALTER TABLE SystemState ADD COLUMN cameraResHeight INTEGER NOT NULL DEFAULT 480;");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }
                            break;
                        case 21:
                            try {
                                db.execSQL("ALTER TABLE SystemState ADD COLUMN cameraFacing INTEGER NOT NULL DEFAULT 0;");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }
                            break;
                        case 22:
                            try {
                                // Step 22 to 23 gives existing Survey rows a surveyState of 1.
                                db.execSQL("ALTER TABLE Survey ADD COLUMN surveyState INTEGER NOT NULL DEFAULT 1;");
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }
                            break;
                        case 23:
                            try {
                                // Step 23 to 24 is the last step, matching the version 24 that the
                                // name-only constructor passes.
                                db.execSQL("ALTER TABLE SystemState ADD COLUMN enableAutoNext INTEGER NOT NULL DEFAULT 0;");
                                break;
                            }
                            catch (SQLiteException se) {
                                throw se;
                            }
                            catch (Exception ex) {
                                throw new SQLiteException(ex.toString());
                            }
                    }
                    ++i;
                }
                break;
        }
    }

    /**
     * Legacy constructor: the caller picks the file name, the version is fixed at 24 and no cursor
     * factory is used. Variant 1 sends onCreate and onUpgrade to their non-engine branches.
     */
    public SurveyDatabaseHelper(Context context, String name) {
        super(context, name, null, 24);
        variant = 1;
    }
}
