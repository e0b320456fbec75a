/*
 * Adapts a WebV5 screen to SurveyData by mapping interface getters onto screen fields, whose names
 * often differ. Two values are derived by searching related data. themeSettings must be set before
 * getLocale and transitions before getSurveyId, because both iterate them. The answer, element,
 * link and attribute collections are built beforehand and returned as they are. Getters with no
 * matching screen value return null or an empty string.
 */
package webv5;

import app.view.SurveyData;

import com.teltaria.engine.net.service.model.json.WebV5JsonSurvey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ScreenWrapper implements SurveyData {
    public WebV5JsonSurvey.Json_WebV5_Screen screen;
    public WebV5JsonSurvey.Json_WebV5_GetSurveyThemeResult themeSettings;
    public List transitions;
    public ArrayList screenAnswers;
    public ArrayList screenElements;
    public ArrayList screenLinks;
    public HashMap screenAttributes;

    @Override
    public final String getSubtitle() {
        return this.screen.ScreenText;
    }

    @Override
    public final String getLanguage() {
        return null;
    }

    @Override
    public final String getEmail() {
        return this.screen.ScreenTypeRefCode;
    }

    @Override
    public final String getLocale() {
        // Looks for theme classes whose ThemeClassId matches the screen's and returns the first
        // attribute value of the first "informationimage" element that has a non-empty Attributes
        // list. For example, a matching class holding an informationimage element whose first
        // attribute value is "a.png" yields "a.png". If nothing matches, it returns null.
        for (WebV5JsonSurvey.Json_WebV5_ThemeClass json_WebV5_ThemeClass : this.themeSettings.ThemeClasses) {
            if (json_WebV5_ThemeClass.ThemeClassId == this.screen.ThemeClassId) {
                Iterator it2 = json_WebV5_ThemeClass.Elements.iterator();
                while (it2.hasNext()) {
                    WebV5JsonSurvey.Json_WebV5_Element json_WebV5_Element = (WebV5JsonSurvey.Json_WebV5_Element) it2.next();
                    if (json_WebV5_Element.ElementRefCode.compareTo("informationimage") == 0 && json_WebV5_Element.Attributes != null && !json_WebV5_Element.Attributes.isEmpty()) {
                        return json_WebV5_Element.Attributes.get(0).AttributeValue;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final String getUrl() {
        return null;
    }

    @Override
    public final String getUserId() {
        return "";
    }

    @Override
    public final Long getParentId() {
        return null;
    }

    @Override
    public final Long getSurveyId() {
        // Among transitions leaving this screen, returns the ScreenIdTo of the first one that
        // holds any node whose type is not "value". For example, a transition from screen 5 to 9
        // whose node is not "value" yields 9, even if an earlier transition from 5 held only value
        // nodes. If there is no such transition, it returns null.
        for (WebV5JsonSurvey.Json_WebV5_Transition json_WebV5_Transition : (List<WebV5JsonSurvey.Json_WebV5_Transition>) this.transitions) {
            if (json_WebV5_Transition.ScreenIdFrom == this.screen.ScreenId) {
                for (WebV5JsonSurvey.Json_WebV5_Node json_WebV5_Node : json_WebV5_Transition.Nodes) {
                    if (json_WebV5_Node.NodeTypeRefCode.compareTo("value") != 0) {
                        return json_WebV5_Transition.ScreenIdTo;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final boolean isComplete() {
        return this.screen.NextScreenIsLinked;
    }

    @Override
    public final String getToken() {
        return this.screen.ScreenInstruction;
    }

    @Override
    public final HashMap getExtraData() {
        return this.screenAttributes;
    }

    @Override
    public final ArrayList getQuestions() {
        // Getters and fields cross over here: getQuestions returns screenLinks, getAnswers returns
        // screenElements and getPages returns screenAnswers. A change must follow the field, not
        // the getter's name.
        return this.screenLinks;
    }

    @Override
    public final String getStatus() {
        return null;
    }

    @Override
    public final ArrayList getAnswers() {
        return this.screenElements;
    }

    @Override
    public final ArrayList getPages() {
        return this.screenAnswers;
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final long getCreatedAt() {
        // getCreatedAt returns the screen's ScreenIdNext value.
        return this.screen.ScreenIdNext;
    }

    @Override
    public final long getLocalId() {
        return this.screen.ScreenId;
    }

    @Override
    public final Long getBaselineId() {
        return null;
    }

    @Override
    public final long getVersion() {
        // QuestionNumber is widened to long.
        return (long) this.screen.QuestionNumber;
    }
}
