package app.survey.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialog.AppUtils;
import app.dialog.SettingsStore;
import app.font.SurveyStore;
import app.survey.model.SettingKey;

@RunWith(RobolectricTestRunner.class)
public class SurveyDatabaseTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SurveyDatabaseHelper.instance = null;
    }

    @After
    public void tearDown() {
        if (SurveyDatabaseHelper.instance != null) SurveyDatabaseHelper.instance.close();
        SurveyDatabaseHelper.instance = null;
    }

    private static int count(SQLiteDatabase db, String type) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type=?", new String[] {type});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private static boolean hasColumn(SQLiteDatabase db, Object table, Object column) {
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        boolean found = false;
        while (c.moveToNext()) {
            if (c.getString(1).equals(String.valueOf(column))) found = true;
        }
        c.close();
        return found;
    }

    @Test
    public void freshEngineDatabaseHasEveryTableTriggerAndIndex() {
        SQLiteDatabase db = SurveyDatabaseHelper.getInstance(context).getWritableDatabase();
        assertEquals(22, db.getVersion());
        assertTrue(context.getDatabasePath("teltaria.engine.db").exists());
        assertEquals(24, count(db, "table") - (hasTable(db, "android_metadata") ? 1 : 0) - (hasTable(db, "sqlite_sequence") ? 1 : 0));
        assertEquals(8, count(db, "trigger"));
        assertTrue(count(db, "index") >= 6);
        assertTrue(hasColumn(db, SurveyDatabase.transitionTable, SurveyColumns.textColumnW));
    }

    private static boolean hasTable(SQLiteDatabase db, String name) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] {name});
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    @Test
    public void upgradeWalksTheStepsFromAnOlderSchema() {
        SQLiteDatabase db = SurveyDatabaseHelper.getInstance(context).getWritableDatabase();
        // Turn the fresh schema back into version 19: the columns steps 19 to 21 add are taken out.
        db.execSQL(SurveyTriggers.dropTriggerSql);
        db.execSQL(SongTriggers.dropTriggerSql);
        db.execSQL(CleanupTriggers.dropTriggerSql);
        db.execSQL(DeleteTriggers.dropTriggerSql);
        db.execSQL(HistoryTriggers.dropTriggerSql);
        db.execSQL(EventCleanupTriggers.dropTriggerSql);
        db.execSQL(AlbumTriggers.dropTriggerSql);
        db.execSQL(ChunkCleanupTriggers.dropTriggerSql);
        db.execSQL("ALTER TABLE " + SurveyDatabase.transitionTable + " DROP COLUMN " + SurveyColumns.textColumnV);
        db.execSQL("ALTER TABLE " + SurveyDatabase.transitionTable + " DROP COLUMN " + SurveyColumns.textColumnW);
        db.execSQL("ALTER TABLE " + SurveyDatabase.responseTable + " DROP COLUMN " + SongColumns.attemptsColumn);
        db.setVersion(19);
        SurveyDatabaseHelper.instance.close();
        SurveyDatabaseHelper.instance = null;

        db = SurveyDatabaseHelper.getInstance(context).getWritableDatabase();
        assertEquals(22, db.getVersion());
        assertTrue(hasColumn(db, SurveyDatabase.transitionTable, SurveyColumns.textColumnV));
        assertTrue(hasColumn(db, SurveyDatabase.transitionTable, SurveyColumns.textColumnW));
        assertTrue(hasColumn(db, SurveyDatabase.responseTable, SongColumns.attemptsColumn));
        assertEquals(8, count(db, "trigger"));
    }

    @Test
    public void recreateDatabaseStartsFromAnEmptySchema() throws Exception {
        SQLiteDatabase db = SurveyDatabaseHelper.getInstance(context).getWritableDatabase();
        SettingsStore.putString(context, SettingKey.DeviceName, "tablet 7");
        assertEquals("tablet 7", SettingsStore.getString(context, SettingKey.DeviceName, ""));
        SurveyDatabaseHelper.recreateDatabase(context);
        assertEquals("", SettingsStore.getString(context, SettingKey.DeviceName, ""));
    }

    @Test
    public void oldBackupIsStampedWhenNoResultsAndDeletedAWeekLater() throws Exception {
        File backup = SurveyDatabaseHelper.getDatabaseBackupFile(context);
        assertTrue(backup.getName().endsWith(".db.bak"));
        AppUtils.writeFileText(backup, "old");
        File stamp = new File(backup.getPath() + ".stamp");

        SurveyDatabaseHelper.cleanupOldDatabase(context);
        assertTrue(stamp.exists());
        assertTrue(backup.exists());

        // A stamp six days old keeps the backup.
        long day = 24L * 3600 * 1000;
        AppUtils.writeFileText(stamp, SurveyStore.formatTimestamp(new Timestamp(System.currentTimeMillis() - 6 * day)));
        SurveyDatabaseHelper.cleanupOldDatabase(context);
        assertTrue(backup.exists());
        assertTrue(stamp.exists());

        AppUtils.writeFileText(stamp, SurveyStore.formatTimestamp(new Timestamp(System.currentTimeMillis() - 8 * day)));
        SurveyDatabaseHelper.cleanupOldDatabase(context);
        assertFalse(backup.exists());
        assertFalse(stamp.exists());
    }
}
