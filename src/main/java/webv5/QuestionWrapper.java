/*
 * Maps a WebV5 question onto SurveyRef, taking the description from QuestionText and the id from
 * QuestionId. Type and name have no source in the model and return null.
 */
package webv5;

import app.view.SurveyRef;

import com.teltaria.engine.net.service.model.json.WebV5JsonSurvey;

public final class QuestionWrapper implements SurveyRef {
    public WebV5JsonSurvey.Json_WebV5_Question question;

    @Override
    public final String getDescription() {
        return this.question.QuestionText;
    }

    @Override
    public final String getType() {
        return null;
    }

    @Override
    public final long getId() {
        return this.question.QuestionId;
    }

    @Override
    public final String getName() {
        return null;
    }
}
