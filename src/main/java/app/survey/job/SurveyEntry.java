/*
 * Survey id and version, flagged by whether the server listed the survey directly.
 */
package app.survey.job;

public final class SurveyEntry extends JobTarget {

    public boolean fromServer;

    public SurveyEntry(long surveyId, long surveyVersion) {
        super(surveyId, surveyVersion);
    }
}
