package app.survey.job;

/**
 * The survey version a profile job downloads or deletes.
 */
public class JobTarget {

    public final long surveyId;
    public final long version;

    public JobTarget(long surveyId, long version) {
        this.surveyId = surveyId;
        this.version = version;
    }
}
