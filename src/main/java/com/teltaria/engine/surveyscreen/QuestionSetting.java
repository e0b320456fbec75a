/*
 * Gson TypeToken that captures List<LinkedDropDownItem>, so JSON can be parsed into that generic
 * list type.
 */
package com.teltaria.engine.surveyscreen;

import com.teltaria.engine.net.service.model.json.LinkedDropDownItem;

import java.util.List;

import com.google.gson.reflect.TypeToken;

class QuestionSetting extends TypeToken<List<LinkedDropDownItem>> {
    public QuestionSetting() {
    }
}
