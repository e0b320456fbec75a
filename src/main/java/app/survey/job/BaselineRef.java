/*
 * Pairs a baseline id with the id of the survey it belongs to, for baseline download and delete
 * jobs.
 */
package app.survey.job;

public final class BaselineRef {

    public long surveyId;
    public long baselineId;
}
