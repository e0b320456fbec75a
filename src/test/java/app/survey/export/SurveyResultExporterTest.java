package app.survey.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.survey.db.SurveyDatabaseHelper;
import settings.Holder;

@RunWith(RobolectricTestRunner.class)
public class SurveyResultExporterTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SurveyDatabaseHelper.instance = null;
        SurveyEngine.instance = null;
        Holder.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurveyEngine.getInstance(activity);
    }

    @After
    public void tearDown() {
        if (SurveyDatabaseHelper.instance != null) SurveyDatabaseHelper.instance.close();
        SurveyDatabaseHelper.instance = null;
        SurveyEngine.instance = null;
        Holder.reset();
    }

    private String titleFor(SurveyException exception) {
        SurveyResultExporter.showErrorDialog(activity, exception, v -> { });
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String title = String.valueOf(shadowOf(dialog).getTitle());
        dialog.dismiss();
        return title;
    }

    @Test
    public void errorDialogTitleFollowsTheExceptionCode() {
        assertEquals(activity.getString(com.teltaria.engine.R.string.connection_error_title),
                titleFor(new SurveyException(1, new IOException("timed out"))));
        assertEquals(activity.getString(com.teltaria.engine.R.string.attention_title),
                titleFor(new SurveyException("Insert failed", 6)));
    }

    @Test
    public void errorDialogDetailsNameTheCodeAndTheCause() {
        SurveyResultExporter.showErrorDialog(activity, new SurveyException(7, new IllegalStateException("no table")), v -> { });
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextView details = dialog.findViewById(com.teltaria.engine.R.id.error_dialog_details);
        String text = details.getText().toString();
        assertTrue(text, text.contains("DATABASEREADERROR"));
        assertTrue(text, text.contains("no table"));
        assertTrue(text, text.contains("DeviceName: Not Authenticated"));
    }
}
