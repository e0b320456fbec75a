/*
 * Carries one baseline screen result model, exposed as a BaselineResultModel through its public
 * field.
 */
package app.survey.data;

import app.view.BaselineResultModel;

import com.teltaria.engine.net.service.model.json.ApiV2JsonBaseline;

public final class BaselineResultHolder
    implements BaselineResultModel {

    public ApiV2JsonBaseline.Json_ApiV2_ScreenResultBaselineModel baseline;

}
