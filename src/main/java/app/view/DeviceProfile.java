package app.view;

import java.util.ArrayList;

/**
 * Device profile from the server: registration, the surveys and baselines the device should hold,
 * and an error message when the server refused the call.
 */
public interface DeviceProfile {
	String getCompanyIdentifier();
	String getDeviceName();
	boolean isRegistered();
	ArrayList getSurveys();
	ArrayList getBaselineReferences();
	String getErrorMessage();
}
