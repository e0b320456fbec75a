/*
 * Plain pair of a raw item list and an Option, without behavior.
 */
package surveyresult;

import java.util.ArrayList;

import app.survey.model.Option;

public final class SurveyResultHolder {
    public ArrayList items;
    public Option survey;
}
