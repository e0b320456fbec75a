package app.session;

import app.controller.ActivityHolder2;
import app.controller.ResumeDialogRunnable;
import app.controller.SurveyDriver;
import com.teltaria.engine.activity.SurveyActivity;

/**
 * What a survey view needs once it has switched into sight: the driver that built it, the activity
 * and its holder, and the runnable to post when the build is done (the resume prompt on a first
 * load, otherwise null).
 */
public final class LogSession {
    public SurveyDriver driver;
    public SurveyActivity activity;
    public ActivityHolder2 host;
    public ResumeDialogRunnable callback;
}
