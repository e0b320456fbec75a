/*
 * Empty abstract class that inherits everything from BaseSurveyUtils and adds nothing.
 */
package survey;

public abstract class SurveyHelper extends BaseSurveyUtils {

}
