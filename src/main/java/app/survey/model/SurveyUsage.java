package app.survey.model;

/**
 * One survey version as the device reports it in its profile request: whether the version is
 * stored on the device, and how many finished results it holds.
 */
public final class SurveyUsage {
    public final long surveyId;
    public final long version;
    public final boolean local;
    public final int count;

    public SurveyUsage(long surveyId, long version, boolean local, int count) {
        this.surveyId = surveyId;
        this.version = version;
        this.local = local;
        this.count = count;
    }
}
