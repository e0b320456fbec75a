package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The surveys the stand-in server serves: a folder holding, per survey id, the three files the
 * app's bundled demo survey uses ({@code <id>-survey.json}, {@code <id>-surveyflow.json},
 * {@code <id>-surveytheme.json}), each a ServicesV5 response ({@code {"d": ...}}). The folder is
 * read on every request, so it serves what it holds at that moment. For the Web API (v2) the
 * three files are turned into one v2 survey model, unless the folder holds that model itself as
 * {@code <id>-apiv2.json}: then that file is served as it is (on its own it makes a Web API
 * survey). {@code baselines.json}, when present, holds the Web API baselines: an array of
 * baseline models as {@code survey/{id}/baseline/{id}} returns them.
 */
final class SurveyFolder {
    private final File dir;

    SurveyFolder(File dir) {
        this.dir = dir;
    }

    File dir() {
        return dir;
    }

    /**
     * Ids that have all three files or, with apiV2, a {@code <id>-apiv2.json}, in ascending
     * order.
     */
    List<Long> surveyIds(boolean apiV2) {
        List<Long> ids = new ArrayList<>();
        if (dir == null) {
            return ids;
        }
        String[] names = dir.list();
        if (names == null) {
            return ids;
        }
        Arrays.sort(names);
        for (String name : names) {
            String suffix = name.endsWith("-survey.json") ? "-survey.json"
                    : apiV2 && name.endsWith("-apiv2.json") ? "-apiv2.json" : null;
            if (suffix == null) {
                continue;
            }
            String idText = name.substring(0, name.length() - suffix.length());
            long id;
            try {
                id = Long.parseLong(idText);
            } catch (NumberFormatException e) {
                continue;
            }
            if (ids.contains(id)) {
                continue;
            }
            if (suffix.equals("-apiv2.json")
                    || file(id, "surveyflow").isFile() && file(id, "surveytheme").isFile()) {
                ids.add(id);
            }
        }
        ids.sort(null);
        return ids;
    }

    private File file(long id, String kind) {
        return new File(dir, id + "-" + kind + ".json");
    }

    /**
     * The ServicesV5 response held in {@code <id>-<kind>.json}, wrapped in {"d": ...} if the file
     * holds the bare result; null when the survey or the file is missing.
     */
    JsonObject response(long id, String kind) throws IOException {
        if (dir == null || !surveyIds(false).contains(id)) {
            return null;
        }
        JsonObject object = read(file(id, kind), false).getAsJsonObject();
        if (object.has("d")) {
            return object;
        }
        JsonObject wrapped = new JsonObject();
        wrapped.add("d", object);
        return wrapped;
    }

    /** The file's JSON, which has to be an object or, with array, an array. */
    private static JsonElement read(File f, boolean array) throws IOException {
        JsonElement parsed = JsonParser.parseString(
                new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        if (array ? !parsed.isJsonArray() : !parsed.isJsonObject()) {
            throw new IOException(f + " does not hold a JSON " + (array ? "array" : "object"));
        }
        return parsed;
    }

    /** The baseline models of {@code baselines.json}; none when the folder has no such file. */
    JsonArray baselines() throws IOException {
        File f = plainFile("baselines.json");
        if (f == null) {
            return new JsonArray();
        }
        return read(f, true).getAsJsonArray();
    }

    /** The survey's version from its {@code -survey.json} (SurveyVersion), 0 when absent. */
    long version(long id) throws IOException {
        JsonObject survey = result(response(id, "survey"));
        return survey == null ? 0 : longOf(survey, "SurveyVersion", 0);
    }

    /** A served file of the folder by plain name (no paths), or null. */
    File plainFile(String name) {
        if (dir == null || name.isEmpty() || name.contains("/") || name.contains("\\")
                || name.startsWith(".")) {
            return null;
        }
        File f = new File(dir, name);
        return f.isFile() ? f : null;
    }

    /**
     * The survey as the Web API's survey model (Json_ApiV2_SurveyModel), built from the three
     * ServicesV5 files with the same readings the app's ServicesV5 wrappers make of them, or as
     * {@code <id>-apiv2.json} holds it; null when the folder does not hold the survey.
     */
    JsonObject apiV2Survey(long id) throws IOException {
        if (dir != null && file(id, "apiv2").isFile()) {
            return read(file(id, "apiv2"), false).getAsJsonObject();
        }
        JsonObject survey = result(response(id, "survey"));
        JsonObject flow = result(response(id, "surveyflow"));
        JsonObject theme = result(response(id, "surveytheme"));
        if (survey == null || flow == null) {
            return null;
        }
        JsonArray transitions = arrayOf(flow, "Transitions");

        JsonObject model = new JsonObject();
        model.addProperty("id", longOf(survey, "SurveyId", id));
        model.addProperty("version", longOf(survey, "SurveyVersion", 0));
        model.addProperty("name", stringOf(survey, "SurveyName"));
        JsonObject options = attributeMap(arrayOf(survey, "Attributes"));
        // The app files the language under its SurveyLanguage setting.
        String language = options.has("SurveyLanguage") && !options.get("SurveyLanguage").isJsonNull()
                ? options.get("SurveyLanguage").getAsString() : "en";
        model.addProperty("language", language);
        if (boolOf(survey, "IsPublished")) {
            model.addProperty("publishedDate", "2000-01-01T00:00:00Z");
        }
        model.addProperty("screenIdFirst", longOf(flow, "ScreenIdFirst", 0));
        model.add("options", options);

        JsonArray screens = new JsonArray();
        for (JsonElement element : arrayOf(flow, "Screens")) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject screen = element.getAsJsonObject();
            long screenId = longOf(screen, "ScreenId", 0);
            JsonObject out = new JsonObject();
            out.addProperty("id", screenId);
            out.addProperty("text", stringOf(screen, "ScreenText"));
            out.addProperty("shortName", "");
            out.addProperty("instructionText", stringOf(screen, "ScreenInstruction"));
            out.addProperty("screenType", stringOf(screen, "ScreenTypeRefCode"));
            out.addProperty("questionNumber", longOf(screen, "QuestionNumber", 0));
            Long flowTo = screenFlowTo(transitions, screenId);
            if (flowTo != null) {
                out.addProperty("flowToScreenId", flowTo);
            }
            out.addProperty("nextScreenId", longOf(screen, "ScreenIdNext", 0));
            out.addProperty("nextScreenIsLinked", boolOf(screen, "NextScreenIsLinked"));
            String image = informationImage(theme, longOf(screen, "ThemeClassId", 0));
            if (image != null) {
                JsonObject imageObject = new JsonObject();
                imageObject.addProperty("url", image);
                out.add("image", imageObject);
            }
            out.add("options", attributeMap(arrayOf(screen, "Attributes")));

            JsonArray questions = new JsonArray();
            for (JsonElement q : arrayOf(screen, "Questions")) {
                if (!q.isJsonObject()) {
                    continue;
                }
                JsonObject question = new JsonObject();
                question.addProperty("id", longOf(q.getAsJsonObject(), "QuestionId", 0));
                question.addProperty("text", stringOf(q.getAsJsonObject(), "QuestionText"));
                questions.add(question);
            }
            out.add("questions", questions);

            JsonArray answers = new JsonArray();
            for (JsonElement a : arrayOf(screen, "Answers")) {
                if (!a.isJsonObject()) {
                    continue;
                }
                JsonObject answer = a.getAsJsonObject();
                long answerId = longOf(answer, "AnswerId", 0);
                JsonObject answerOut = new JsonObject();
                answerOut.addProperty("id", answerId);
                answerOut.addProperty("text", stringOf(answer, "AnswerText"));
                answerOut.addProperty("order", longOf(answer, "AnswerOrder", 0));
                Long answerFlowTo = answerFlowTo(transitions, answerId);
                if (answerFlowTo != null) {
                    answerOut.addProperty("flowToScreenId", answerFlowTo);
                }
                String answerImage = stringOf(answer, "AnswerImageUrl");
                if (answerImage != null) {
                    JsonObject imageObject = new JsonObject();
                    imageObject.addProperty("url", answerImage);
                    answerOut.add("image", imageObject);
                }
                answers.add(answerOut);
            }
            out.add("answers", answers);
            // ServicesV5 screens are flat.
            out.add("screens", new JsonArray());
            screens.add(out);
        }
        model.add("screens", screens);

        JsonArray selectLists = new JsonArray();
        for (JsonElement element : arrayOf(flow, "SelectLists")) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject list = element.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("id", longOf(list, "Id", 0));
            out.addProperty("version", longOf(list, "Version", 0));
            out.addProperty("name", stringOf(list, "Name"));
            JsonArray items = new JsonArray();
            for (JsonElement item : arrayOf(list, "Items")) {
                JsonObject itemOut = new JsonObject();
                itemOut.addProperty("name", item.isJsonNull() ? "" : item.getAsString());
                items.add(itemOut);
            }
            out.add("items", items);
            selectLists.add(out);
        }
        model.add("selectListsLegacy", selectLists);
        // ServicesV5 surveys have no rules.
        model.add("rules", new JsonArray());
        return model;
    }

    /** The first transition from the screen with a node that is not of type "value". */
    private static Long screenFlowTo(JsonArray transitions, long screenId) {
        for (JsonElement element : transitions) {
            JsonObject transition = element.getAsJsonObject();
            if (longOf(transition, "ScreenIdFrom", Long.MIN_VALUE) != screenId) {
                continue;
            }
            for (JsonElement node : arrayOf(transition, "Nodes")) {
                if (!"value".equals(stringOf(node.getAsJsonObject(), "NodeTypeRefCode"))) {
                    return nullableLong(transition, "ScreenIdTo");
                }
            }
        }
        return null;
    }

    /** The first transition with a "value" node whose value is the answer id. */
    private static Long answerFlowTo(JsonArray transitions, long answerId) {
        for (JsonElement element : transitions) {
            JsonObject transition = element.getAsJsonObject();
            for (JsonElement node : arrayOf(transition, "Nodes")) {
                JsonObject n = node.getAsJsonObject();
                if ("value".equals(stringOf(n, "NodeTypeRefCode"))
                        && longOf(n, "NodeValue", Long.MIN_VALUE) == answerId) {
                    return nullableLong(transition, "ScreenIdTo");
                }
            }
        }
        return null;
    }

    /** The first attribute value of the theme class's "informationimage" element. */
    private static String informationImage(JsonObject theme, long themeClassId) {
        if (theme == null) {
            return null;
        }
        for (JsonElement element : arrayOf(theme, "ThemeClasses")) {
            JsonObject themeClass = element.getAsJsonObject();
            if (longOf(themeClass, "ThemeClassId", Long.MIN_VALUE) != themeClassId) {
                continue;
            }
            for (JsonElement e : arrayOf(themeClass, "Elements")) {
                JsonObject el = e.getAsJsonObject();
                JsonArray attributes = arrayOf(el, "Attributes");
                if ("informationimage".equals(stringOf(el, "ElementRefCode")) && attributes.size() > 0) {
                    return stringOf(attributes.get(0).getAsJsonObject(), "AttributeValue");
                }
            }
        }
        return null;
    }

    /** Attributes keyed by AttributeRefCode; a later one with the same code wins. */
    private static JsonObject attributeMap(JsonArray attributes) {
        JsonObject map = new JsonObject();
        for (JsonElement element : attributes) {
            JsonObject attribute = element.getAsJsonObject();
            String code = stringOf(attribute, "AttributeRefCode");
            if (code != null) {
                String value = stringOf(attribute, "AttributeValue");
                map.addProperty(code, value == null ? "" : value);
            }
        }
        return map;
    }

    static JsonObject result(JsonObject response) {
        if (response == null) {
            return null;
        }
        JsonElement d = response.get("d");
        return d != null && d.isJsonObject() ? d.getAsJsonObject() : null;
    }

    static JsonArray arrayOf(JsonObject object, String name) {
        JsonElement e = object == null ? null : object.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String stringOf(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long longOf(JsonObject object, String name, long fallback) {
        JsonElement e = object.get(name);
        return e == null || e.isJsonNull() ? fallback : e.getAsLong();
    }

    private static Long nullableLong(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e == null || e instanceof JsonNull ? null : e.getAsLong();
    }

    static boolean boolOf(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
