/*
 * Empty abstract layer that only inherits the static helpers of SurveyUtils.
 */
package survey;

public abstract class BaseSurveyUtils extends SurveyUtils {
}
