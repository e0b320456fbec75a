package app.results;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.support.EndpointTypedArrayShadow;
import app.support.StubServerFixture;
import app.survey.db.SurveyDatabaseHelper;

/** Upload of the results an old database still holds (the launch screen's legacy upload). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EndpointTypedArrayShadow.class)
public class LegacyUploadWorkerTest {
    private StubServerFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new StubServerFixture();
        EndpointTypedArrayShadow.use(fx.server.getBaseUrl());
    }

    @After
    public void tearDown() {
        fx.stop();
        EndpointTypedArrayShadow.use(null);
    }

    private static void table(SQLiteDatabase db, String name, String[] columns, Object... row) {
        db.execSQL("CREATE TABLE " + name + " (" + columns[0] + " INTEGER PRIMARY KEY, "
                + String.join(", ", java.util.Arrays.copyOfRange(columns, 1, columns.length)) + ")");
        ContentValues values = new ContentValues();
        for (int i = 0; i < row.length; i++) {
            if (row[i] instanceof Integer) {
                values.put(columns[i], (Integer) row[i]);
            } else {
                values.put(columns[i], (String) row[i]);
            }
        }
        db.insertOrThrow(name, null, values);
    }

    /** The old database: its device row (server profile 1) and one finished result with one answer. */
    private SurveyDatabaseHelper oldDatabase() {
        SurveyDatabaseHelper helper = new SurveyDatabaseHelper(fx.context, "surveydata.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        table(db, "SystemState", SurveyQueries.SYSTEM_STATE_COLUMNS, 1, 1, 0, "old-device", "Old", 1, "c", "1234", 1, 0, "en", 0, 1);
        table(db, "SurveyResult", SurveyResultQueries.surveyResultColumns,
                7, 1, 1, 0, "2020-01-02 10:00:00", "2020-01-02 10:05:00", 0, 0, 0, 0, 0, 1, "guid-7", 0);
        table(db, "ScreenResult", SurveyQueries.SCREEN_RESULT_COLUMNS, 1, 7, 3, "2020-01-02 10:01:00", 1);
        table(db, "Result", SurveyResultQueries.resultColumns, 1, 1, 4, -1, "fine", 1, "text/plain");
        return helper;
    }

    @Test
    public void oldResultsAreUploadedAndDeleted() throws Exception {
        SurveyDatabaseHelper old = oldDatabase();

        StubServerFixture.Outcome outcome = StubServerFixture.run(new LegacyUploadWorker(fx.context));

        assertEquals(outcome.toString(), "success", outcome.kind);
        assertEquals(outcome.message, 1, fx.server.getResults().size());
        assertEquals("/ServicesV5/UploadResults", fx.server.getResults().get(0).route);
        assertEquals(Long.valueOf(1), fx.server.getResults().get(0).surveyId);
        assertEquals(0, SurveyResultQueries.loadCompletedResultIds(old).length);
    }
}
