/*
 * Location capture outcomes; SurveyResponse maps codes 0 to 4 onto every constant except
 * Unimplemented.
 */
package app.survey.model;

public enum LocationStatus {
	LocationNotRequired,
	LocationRequiredByDisabled,
	LocationAccuracyNotMet,
	LocationFailed,
	LocationOk,
	Unimplemented
}
