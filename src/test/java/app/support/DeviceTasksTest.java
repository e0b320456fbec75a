package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.SettingsStore;
import app.survey.model.SettingKey;

/** Register, rename and remove the device against the stand-in server (ServicesV5 calls). */
@RunWith(RobolectricTestRunner.class)
public class DeviceTasksTest {
    private StubServerFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new StubServerFixture();
    }

    @After
    public void tearDown() {
        fx.stop();
    }

    private String uuid() throws Exception {
        return SettingsStore.getString(fx.context, SettingKey.DeviceUUID, "");
    }

    @Test
    public void registeringWithThePinStoresTheDeviceOnBothSides() throws Exception {
        StubServerFixture.Outcome outcome = StubServerFixture.run(new DeviceAuthTask(fx.context, StubServerFixture.PIN, "Tablet 7"));

        assertEquals(outcome.toString(), "success", outcome.kind);
        assertEquals("Tablet 7", fx.server.getDevice(uuid()).deviceName);
        assertEquals("Tablet 7", SettingsStore.getString(fx.context, SettingKey.DeviceName, ""));
        assertEquals(StubServerFixture.PIN, SettingsStore.getString(fx.context, SettingKey.CompanyPassword, ""));
        assertEquals("stub-company", SettingsStore.getString(fx.context, SettingKey.CompanyIdentifier, ""));
        assertTrue(SettingsStore.getBoolean(fx.context, SettingKey.DeviceAuthenticated, false));
    }

    @Test
    public void aWrongPinIsRefusedAndNothingIsStored() throws Exception {
        StubServerFixture.Outcome outcome = StubServerFixture.run(new DeviceAuthTask(fx.context, "9999", "Tablet 7"));

        assertEquals(outcome.toString(), "failure", outcome.kind);
        assertEquals("Invalid PIN", outcome.message);
        assertFalse(fx.server.isRegistered(uuid()));
        assertFalse(SettingsStore.getBoolean(fx.context, SettingKey.DeviceAuthenticated, false));
    }

    @Test
    public void checkedRegistrationFetchesTheProfileAndKeepsTheDevice() throws Exception {
        // Mode 1 sends the PIN it holds; the admin page fills it in before running it.
        DeviceAuthTask task = new DeviceAuthTask(fx.context);
        task.pin = StubServerFixture.PIN;
        task.deviceName = "Kiosk";
        StubServerFixture.Outcome outcome = StubServerFixture.run(task);

        assertEquals(outcome.toString(), "success", outcome.kind);
        assertTrue(fx.server.isRegistered(uuid()));
        assertTrue(SettingsStore.getBoolean(fx.context, SettingKey.DeviceAuthenticated, false));
    }

    @Test
    public void renameAndDeauthoriseReachTheServer() throws Exception {
        fx.register("Old");

        StubServerFixture.Outcome renamed = StubServerFixture.run(new UsernameUpdateTask(fx.context, "New name"));
        assertEquals(renamed.toString(), "success", renamed.kind);
        assertEquals("New name", fx.server.getDevice(uuid()).deviceName);
        assertEquals("New name", SettingsStore.getString(fx.context, SettingKey.DeviceName, ""));

        StubServerFixture.Outcome removed = StubServerFixture.run(new DeauthTask(fx.context));
        assertEquals(removed.toString(), "success", removed.kind);
        assertFalse(fx.server.isRegistered(uuid()));
        assertFalse(SettingsStore.getBoolean(fx.context, SettingKey.DeviceAuthenticated, false));
        assertEquals("", SettingsStore.getString(fx.context, SettingKey.CompanyIdentifier, "x"));
        // The demo survey is installed again.
        assertTrue(app.font.SurveyStore.loadAllSurveys(fx.context).length > 0);
    }
}
