/*
 * Presents a WebV5 device-profile result as a DeviceProfile. Scalar values are read from the held
 * result, while the survey and baseline lists are built beforehand by WebV5ApiService.execute.
 */
package webv5;

import app.view.DeviceProfile;

import com.teltaria.engine.net.service.model.json.WebV5JsonDevice;

import java.util.ArrayList;

public final class DeviceProfileWrapper implements DeviceProfile {
    public WebV5JsonDevice.Json_WebV5_GetDeviceProfileResult result;
    public ArrayList surveys;
    public ArrayList extraItems;

    @Override
    public final String getCompanyIdentifier() {
        return this.result.CompanyIdentifier;
    }

    @Override
    public final ArrayList getSurveys() {
        return this.surveys;
    }

    @Override
    public final ArrayList getBaselineReferences() {
        // WebV5ApiService.execute sets extraItems to a new empty list, so this returns no baseline
        // references for profiles built there.
        return this.extraItems;
    }

    @Override
    public final boolean isRegistered() {
        return this.result.DeviceIsRegistered;
    }

    @Override
    public final String getDeviceName() {
        return this.result.DeviceName;
    }

    @Override
    public final String getErrorMessage() {
        return this.result.ErrorMessage;
    }
}
