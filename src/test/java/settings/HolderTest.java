package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.teltaria.engine.R;

import app.dialog.SettingsStore;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.SurveyEngine;
import app.survey.model.SettingKey;
import app.view.SurveyHelper;
import survey.SurveyUtils;

@RunWith(RobolectricTestRunner.class)
public class HolderTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SurveyDatabaseHelper.instance = null;
        SurveyEngine.instance = null;
        Holder.reset();
    }

    @After
    public void tearDown() {
        if (SurveyDatabaseHelper.instance != null) SurveyDatabaseHelper.instance.close();
        SurveyDatabaseHelper.instance = null;
        SurveyEngine.instance = null;
        Holder.reset();
    }

    @Test
    public void freshInstallGetsTheDefaultSettingsAndTheServerProfiles() throws Exception {
        // A name kept by an older install in the preferences is carried over.
        context.getSharedPreferences("teltaRiaConfig", Context.MODE_PRIVATE).edit().putString("DeviceName", "Front desk").commit();
        SurveyEngine.getInstance(context);
        Resources res = context.getResources();

        assertTrue(SurveyUtils.getDeviceUuid().startsWith("xxxx_"));
        assertEquals("Front desk", app.survey.SurveyUtils.getDeviceName());
        assertFalse(app.survey.SurveyUtils.isDeviceAuthenticated());
        assertEquals(res.getInteger(R.integer.default_server_connection), SurveyUtils.getServerConnectionId());
        assertEquals(640, SurveyUtils.getCameraResWidth(true));
        assertEquals(480, SurveyUtils.getCameraResHeight(true));
        assertEquals(1024, SurveyUtils.getCameraResWidth(false));
        assertFalse(SurveyUtils.isDeviceTypeOverride());
        assertFalse(SurveyUtils.isLandscapeMode(context));
        assertEquals(0L, SurveyHelper.getCurrentSurveyId());
        assertFalse(SurveyHelper.isShowQuickSurveySwitch());
        assertEquals(res.getBoolean(R.bool.default_hide_start_screen), SurveyHelper.isHideSurveyStartScreen());
        assertEquals(res.getBoolean(R.bool.default_auto_finish_screen), SurveyHelper.isAutoSurveyFinishScreen());
        assertTrue(SettingsStore.getBoolean(context, SettingKey.ShowAdminOnStartup, false));
        assertTrue(SettingsStore.getBoolean(context, SettingKey.HideAdminOnPurchased, false));

        // One profile per entry of R.array.communication_endpoint; the active one follows the stored id.
        TypedArray endpoints = res.obtainTypedArray(R.array.communication_endpoint);
        ChoiceItem[] profiles = (ChoiceItem[]) Holder.getInstance().payload;
        assertEquals(endpoints.length(), profiles.length);
        TypedArray first = res.obtainTypedArray(endpoints.getResourceId(0, 0));
        assertEquals(first.getString(5), profiles[0].serviceUrl);
        first.recycle();
        endpoints.recycle();
        SurveyUtils.setServerConnectionId(context, profiles.length + 3);
        assertEquals(profiles[profiles.length - 1], SurveyUtils.getActiveServerConfig());
    }

    @Test
    public void settingsReadersFailWhileTheManagerIsNotReady() {
        try {
            SurveyHelper.isShowQuickSurveySwitch();
            throw new AssertionError("no exception");
        } catch (app.survey.export.SurveyException e) {
            assertEquals(11, e.code);
        }
    }
}
