/*
 * Exposes a select list model as an AnswerSet: the id, version and name come from the model, and
 * getAnswerList returns the separately assigned items list, which stays null until set.
 */
package app.survey.data;

import app.view.AnswerSet;

import com.teltaria.engine.net.service.model.json.ApiV2JsonSurvey;

import java.util.ArrayList;

public final class SelectListWrapper implements AnswerSet {

    public ApiV2JsonSurvey.Json_ApiV2_SelectListLegacy selectList;

    public ArrayList items;

    @Override
    public final long getAnswerId() {
        return this.selectList.id;
    }

    @Override
    public final long getBaselineId() {
        return this.selectList.version;
    }

    @Override
    public final String getName() {
        return this.selectList.name;
    }

    @Override
    public final ArrayList getAnswerList() {
        return this.items;
    }

}
