package app.dialog;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void quickSettingLandscapeIsStoredUnderItsKey() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsStore.setQuickSettingLandscape(context, true);
        assertTrue(context.getSharedPreferences("teltaRiaConfig", Context.MODE_PRIVATE).getBoolean("SC_QS_Landscape", false));
    }
}
