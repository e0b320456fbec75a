/*
 * One reconciliation job: a numeric job type plus either a survey target or a baseline reference,
 * with the typed constructors setting only one of them. The no-argument constructor leaves the
 * type 0 and both targets null for callers to fill in field by field. describe turns a job into a
 * one-line log label.
 */
package app.survey.job;

import mapping.JobTypeMapper;

public final class ProfileJob {

    public int jobType;
    public JobTarget survey;
    public BaselineRef baseline;

    public ProfileJob(int jobType, BaselineRef baseline) {
        this.jobType = jobType;
        this.survey = null;
        this.baseline = baseline;
    }

    public ProfileJob(int jobType, JobTarget survey) {
        this.jobType = jobType;
        this.survey = survey;
        this.baseline = null;
    }

    public ProfileJob() {
    }

    /**
     * Resolves the name through JobTypeMapper.toOrdinal first, then falls back to the raw type
     * codes 1 to 6; any other code throws NullPointerException. The label is the name, a space,
     * then "surveyId.version" when survey is set and the baseline id when baseline is set. A job
     * with neither target that reaches the fallback as type 6 yields "InstallDemoSurvey " with a
     * trailing space.
     */
    public final String describe() {
        StringBuilder builder = new StringBuilder();
        int ordinal = JobTypeMapper.toOrdinal(this.jobType);
        String typeName;
        if (ordinal == 0) {
            typeName = "DownloadSurveyRunnable";
        } else if (ordinal == 1) {
            typeName = "DownloadSurveyAsset";
        } else if (ordinal == 2) {
            typeName = "DownloadBaseline";
        } else if (ordinal == 3) {
            typeName = "DeleteSurvey";
        } else if (ordinal == 4) {
            typeName = "DeleteBaseline";
        } else {
            switch (this.jobType) {
                case 1:
                    typeName = "DownloadSurveyRunnable";
                    break;
                case 2:
                    typeName = "DownloadSurveyAsset";
                    break;
                case 3:
                    typeName = "DownloadBaseline";
                    break;
                case 4:
                    typeName = "DeleteSurvey";
                    break;
                case 5:
                    typeName = "DeleteBaseline";
                    break;
                case 6:
                    typeName = "InstallDemoSurvey";
                    break;
                default:
                    throw new NullPointerException();
            }
        }
        builder.append(typeName).append(" ").append(this.survey != null ? this.survey.surveyId + "." + this.survey.version : "").append(this.baseline != null ? (Object) Long.valueOf(this.baseline.baselineId) : "");
        return builder.toString();
    }
}
