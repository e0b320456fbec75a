/*
 * Exposes a WebV5 answer through the Answer interface. Id, text, image URL and order are read
 * straight from the JSON model, and attributes the model lacks return null. The transitions list
 * must be set before getFlowToScreenId, which scans it for a target screen.
 */
package webv5;

import app.view.Answer;

import com.teltaria.engine.net.service.model.json.WebV5JsonSurvey;

import java.util.List;

public final class AnswerWrapper implements Answer {
    public WebV5JsonSurvey.Json_WebV5_Answer answer;
    public List transitions;

    @Override
    public final String getCustomAttribute() {
        return null;
    }

    @Override
    public final long getId() {
        return this.answer.AnswerId;
    }

    @Override
    public final String getText() {
        return this.answer.AnswerText;
    }

    @Override
    public final String getImageUrl() {
        return this.answer.AnswerImageUrl;
    }

    @Override
    public final String getCustomIdentifier() {
        return null;
    }

    @Override
    public final Long getFlowToScreenId() {
        // Returns the ScreenIdTo of the first transition that holds a "value" node whose NodeValue
        // equals this answer's AnswerId. For example, answer 7 and a transition to screen 12
        // holding a value node of 7 yields 12. When no node matches, it returns null.
        for (WebV5JsonSurvey.Json_WebV5_Transition json_WebV5_Transition : (List<WebV5JsonSurvey.Json_WebV5_Transition>) this.transitions) {
            for (WebV5JsonSurvey.Json_WebV5_Node json_WebV5_Node : json_WebV5_Transition.Nodes) {
                if (json_WebV5_Node.NodeTypeRefCode.compareTo("value") == 0 && json_WebV5_Node.NodeValue == this.answer.AnswerId) {
                    return json_WebV5_Transition.ScreenIdTo;
                }
            }
        }
        return null;
    }

    @Override
    public final long getOrder() {
        return this.answer.AnswerOrder;
    }

    @Override
    public final Float getScore() {
        return null;
    }
}
