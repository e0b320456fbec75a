package app.view;

/**
 * Device profile request that the device details and survey usages are written into.
 */
public interface ProfileRequest {
	void setDeviceIdentifier(String id);
	void setDeviceName(String name);
	void setDeviceType(String type);
	void setDeviceOS(String os);
	void setDefaultLocale();
	void setDefaultLanguage();
	void setApplicationVersionNumber(String version);
	void addSurveyState(long surveyId, long surveyVersion, boolean onDevice, int resultCount);
}
