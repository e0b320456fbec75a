/*
 * Exposes a WebV5 select list as an AnswerSet. The list's Id serves as the answer id and its
 * Version as the baseline id, and items holds the entries built beforehand for getAnswerList.
 */
package webv5;

import app.view.AnswerSet;

import com.teltaria.engine.net.service.model.json.WebV5JsonSurvey;

import java.util.ArrayList;

public final class SelectListWrapper implements AnswerSet {
    public WebV5JsonSurvey.Json_WebV5_SelectList selectList;
    public ArrayList items;

    @Override
    public final long getAnswerId() {
        return this.selectList.Id;
    }

    @Override
    public final long getBaselineId() {
        return this.selectList.Version;
    }

    @Override
    public final String getName() {
        return this.selectList.Name;
    }

    @Override
    public final ArrayList getAnswerList() {
        return this.items;
    }
}
