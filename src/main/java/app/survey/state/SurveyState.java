package app.survey.state;

/**
 * A reusable state that is prepared before use and then carries a result. clear drops the result
 * and the prepared flag, so the state can be prepared again (ProfileJobs.markPrepared).
 */
public class SurveyState {

    public Object result;

    public boolean prepared;

    public void clear() {
        this.result = null;
        this.prepared = false;
    }
}
