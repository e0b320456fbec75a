package survey2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.SettingsStore;
import app.support.StubServerFixture;
import app.survey.export.SurveyEngine;
import app.survey.model.SettingKey;

/** The profile call (SyncScheduler's pass): local registration follows the server's. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSyncTest {
    private StubServerFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new StubServerFixture();
    }

    @After
    public void tearDown() {
        fx.stop();
    }

    private SyncScheduler syncOnce() throws Exception {
        SyncScheduler scheduler = (SyncScheduler) SurveyEngine.getInstance(fx.context).configHolder;
        scheduler.startSync(fx.context, true);
        for (int i = 0; i < 200 && scheduler.running; i++) {
            Thread.sleep(50);
        }
        assertFalse(scheduler.running);
        return scheduler;
    }

    @Test
    public void webApiProfileRestoresTheRegistrationTheServerHolds() throws Exception {
        fx.useProfile(0);
        fx.register("Front desk");
        SettingsStore.putBoolean(fx.context, SettingKey.DeviceAuthenticated, false);
        SettingsStore.putString(fx.context, SettingKey.DeviceName, "");

        assertNotNull(syncOnce().lastSync);

        assertTrue(SettingsStore.getBoolean(fx.context, SettingKey.DeviceAuthenticated, false));
        assertEquals("Front desk", SettingsStore.getString(fx.context, SettingKey.DeviceName, ""));
        assertEquals("stub-company", SettingsStore.getString(fx.context, SettingKey.CompanyIdentifier, ""));
    }

    @Test
    public void servicesV5ProfileDropsARegistrationTheServerDoesNotKnow() throws Exception {
        fx.useProfile(1);
        SettingsStore.putBoolean(fx.context, SettingKey.DeviceAuthenticated, true);
        SettingsStore.putString(fx.context, SettingKey.DeviceName, "Gone");

        assertNotNull(syncOnce().lastSync);

        assertFalse(SettingsStore.getBoolean(fx.context, SettingKey.DeviceAuthenticated, true));
        assertEquals("", SettingsStore.getString(fx.context, SettingKey.DeviceName, "x"));
    }
}
