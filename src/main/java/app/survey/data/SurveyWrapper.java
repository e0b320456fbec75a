/*
 * Presents a survey model as SurveyConfig, mostly returning fields under interface names that
 * differ from them and supplying defaults where the model leaves values null. Kiosk-mode settings
 * are read through kioskMode and fall back to false or 0 when either the kiosk block or the single
 * setting is null. The three lists are assigned from outside and returned as they are.
 */
package app.survey.data;

import app.view.SurveyConfig;

import com.teltaria.engine.net.service.model.json.ApiV2JsonSurvey;

import java.util.ArrayList;
import java.util.HashMap;

public final class SurveyWrapper implements SurveyConfig {

    public ApiV2JsonSurvey.Json_ApiV2_SurveyModel survey;

    /**
     * Returned by getAnswers.
     */
    public ArrayList rootScreens;

    /**
     * Returned by getQuestions.
     */
    public ArrayList screens;

    /**
     * Returned by getPages.
     */
    public ArrayList questions;

    @Override
    public final long getLocalId() {
        return this.survey.id;
    }

    @Override
    public final long getBaselineId() {
        return this.survey.version;
    }

    @Override
    public final String getTitle() {
        return this.survey.name;
    }

    @Override
    public final boolean isActive() {
        ApiV2JsonSurvey.Json_ApiV2_KioskModeModel kiosk = 
            this.survey.kioskMode;
        return kiosk == null ? false : kiosk.enabled;
    }

    @Override
    public final String getSurveyLocale() {
        return this.survey.dsusEndpoint;
    }

    @Override
    public final Integer getSurveyId() {
        return this.survey.dsusApiVersion;
    }

    @Override
    public final HashMap getExtraData() {
        return this.survey.options;
    }

    @Override
    public final ArrayList getQuestions() {
        return this.screens;
    }

    /**
     * Null and empty survey data both come back as null, so callers see one "no data" value; for
     * example "" yields null.
     */
    @Override
    public final String getStatus() {
        ApiV2JsonSurvey.Json_ApiV2_SurveyModel n = this.survey;
        if (n.surveyData == null)
            return null;
        if (n.surveyData.length() == 0)
            return null;
        return n.surveyData;
    }

    @Override
    public final String getToken() {
        return this.survey.footerImageUrl;
    }

    /**
     * Always false, whatever the model holds.
     */
    @Override
    public final boolean isFinished() {
        return false;
    }

    @Override
    public final ArrayList getAnswers() {
        return this.rootScreens;
    }

    @Override
    public final ArrayList getPages() {
        return this.questions;
    }

    /**
     * Returns the idle-timeout warning seconds, for example 30 when set to 30, and 0 when the
     * kiosk block or the value is missing.
     */
    @Override
    public final int getPageCount() {
        ApiV2JsonSurvey.Json_ApiV2_KioskModeModel kiosk = 
            this.survey.kioskMode;
        if (kiosk != null) {
            Integer warn = kiosk.idleTimeoutWarningSeconds;
            if (warn != null)
                return warn;
        }
        return 0;
    }

    @Override
    public final boolean isAdminMode() {
        ApiV2JsonSurvey.Json_ApiV2_KioskModeModel kiosk = 
            this.survey.kioskMode;
        if (kiosk != null) {
            Boolean save = kiosk.savePartialResponsesOnIdleTimeout;
            if (save != null)
                return save;
        }
        return false;
    }

    /**
     * Only the presence of publishedDate counts; its value is never read.
     */
    @Override
    public final boolean isPublished() {
        Object pub = this.survey.publishedDate;
        return !(pub == null);
    }

    /**
     * Returns the idle inactivity seconds, or 0 when the kiosk block or the value is missing, same
     * as getPageCount.
     */
    @Override
    public final int getQuestionCount() {
        ApiV2JsonSurvey.Json_ApiV2_KioskModeModel kiosk = 
            this.survey.kioskMode;
        if (kiosk != null) {
            Integer tto = kiosk.idleTimeoutInactivitySeconds;
            if (tto != null)
                return tto;
        }
        return 0;
    }

    /**
     * Unboxes screenIdFirst with null mapped to 0.
     */
    @Override
    public final long getCreatedAt() {
        Long first = this.survey.screenIdFirst;
        return first == null ? 0 : first;
    }

    @Override
    public final String getDescription() {
        return this.survey.dsusApiKey;
    }

    @Override
    public final boolean isRequired() {
        ApiV2JsonSurvey.Json_ApiV2_KioskModeModel kiosk = 
            this.survey.kioskMode;
        if (kiosk != null) {
            Boolean timeout = kiosk.allowDeviceToOverrideIdleTimeout;
            if (timeout != null)
                return timeout;
        }
        return false;
    }

}
