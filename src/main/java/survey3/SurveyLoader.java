/*
 * Installs a bundled demo survey from the app's assets into local storage, plus small helpers for
 * settings queries, URL encoding, theme attributes and motion-easing interpolators. loadSurvey
 * picks the survey id from an integer resource and deletes any stored copy of that survey. It then
 * parses the survey, flow and theme JSON assets with Gson and saves them together as a new survey.
 * It then stores each asset the survey refers to: its text asset, result hints, image settings,
 * answer values and device images. Background and lock-screen images are scaled to the screen
 * before storing. When a step after the save throws, the survey is deleted with its dependents
 * before the error propagates, and the state is set to Available only at the very end.
 */
package survey3;

import app.dialog.CachedBitmap;
import app.dialog.ScreenUtils;
import app.diagnostics.DiagnosticsLogger;
import app.font.BaselineStore;
import app.font.SurveyStore;
import app.survey.SurveyUtils;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.db.DeviceConfig;
import app.survey.db.GenreColumns;
import app.survey.db.SurveyDatabase;
import app.survey.export.SurveyException;
import app.survey.job.Formatter2;
import app.survey.job.ProfileJobs;
import app.survey.model.CompletionState;
import app.survey.model.ImageMetadata;
import app.survey.model.Question;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.model.SurveyProperty;
import app.survey.model.SurveySetting;
import app.survey.model.SurveySettingRegistry;
import settings.Holder;
import survey2.SurveyHelper;
import webv5.SurveyConfigWrapper;
import work.runtime.FlowLauncher;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.teltaria.engine.net.service.model.json.WebV5JsonSurvey;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class SurveyLoader {
    /**
     * Selects the rows for node's server id whose setting name matches, case-insensitively, either
     * the background or the lock-screen image key, each found by reverse lookup in settingsByName.
     * The cursor is closed in finally even when readPhotos throws.
     */
    public static SurveyProperty[] queryImageUrls(Context context, Question node) throws SurveyException {
        Holder cursor = SurveyDatabase.queryTable(context, "IXHCHSYJHZ", GenreColumns.allColumns, "GZORYNPTGA=? AND (LHBKDWFNZQ COLLATE nocase =? OR LHBKDWFNZQ COLLATE nocase =?)", new String[]{String.valueOf(node.serverId), (String) SurveyStore.findKeyByValue(SurveySettingRegistry.settingsByName, SurveySetting.BackgroundImageUrl), (String) SurveyStore.findKeyByValue(SurveySettingRegistry.settingsByName, SurveySetting.LockScreenImageUrl)}, 0L, null, false);
        try {
            SurveyProperty[] buildArray = SurveyDatabase.readPhotos(cursor);
            return buildArray;
        } finally {
            cursor.close();
        }
    }

    public static SurveyProperty queryRecord(Context context, DeviceConfig record, SurveySetting setting) {
        // Limited to one row and ordered by the given column, with a case-insensitive match on the
        // setting's key. Returns null when nothing matches, and closes the cursor on both paths.
        Holder listResult = SurveyDatabase.queryTable(context, "IXHCHSYJHZ", GenreColumns.allColumns, "GZORYNPTGA=? AND LHBKDWFNZQ=? COLLATE NOCASE", new String[]{String.valueOf(record.serverId), (String) SurveyStore.findKeyByValue(SurveySettingRegistry.settingsByName, setting)}, 1L, "MEYOZRHPDI", false);
        if (listResult.isEmpty()) {
            listResult.close();
            return null;
        }
        listResult.moveFirst();
        SurveyProperty entity = SurveyDatabase.readOption(listResult);
        listResult.close();
        return entity;
    }

    public static String urlEncode(String str) {
        try {
            // URLEncoder applies form encoding, so a space becomes '+'. Uri.encode is used only if
            // the charset name is rejected, and it encodes a space as %20 instead.
            return URLEncoder.encode(str, kotlin.text.Charsets.UTF_8.name());
        } catch (UnsupportedEncodingException ignored) {
            return Uri.encode(str);
        }
    }

    public static float parseControlPoint(int index, String[] components) {
        // Throws NumberFormatException for text that is not a number. The bounds 0 and 1 are
        // inclusive, so "0.4" passes and "1.2" throws.
        float value = Float.parseFloat(components[index]);
        if (value < 0.0f || value > 1.0f) {
            throw new IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: " + value);
        }
        return value;
    }

    public static Question loadSurvey(Context context, boolean fromInstaller) throws SurveyException {
        long surveyId = fromInstaller
                ? context.getResources().getInteger(com.teltaria.engine.R.integer.demoSurveyId)
                : context.getResources().getInteger(com.teltaria.engine.R.integer.demoSurveyWebId);
        DeviceConfig storageManager = SurveyStore.findSurvey(context, surveyId);
        // Removes the copy left by an earlier install, so the saved survey below starts with no
        // leftover records.
        if (storageManager != null) {
            SurveyStore.deleteSurveyCascade(context, storageManager);
        }
        String insertSurveyJsonPath = "demosurvey/" + String.valueOf(surveyId) + "-survey.json";
        String path = "demosurvey/" + String.valueOf(surveyId) + "-surveyflow.json";
        String themePath = "demosurvey/" + String.valueOf(surveyId) + "-surveytheme.json";
        InputStreamReader reader;
        try {
            reader = new InputStreamReader(context.getAssets().open(insertSurveyJsonPath));
        } catch (Exception e) {
            throw new SurveyException(11, e);
        }
        Gson gson = new GsonBuilder().create();
        WebV5JsonSurvey.Json_WebV5_GetSurveyResponse response;
        try {
            // On a parse error the reader is closed before the error is wrapped in
            // SurveyException. IOExceptions from close are ignored here and after a successful
            // parse. The flow and theme files below follow the same pattern.
            response = gson.fromJson(reader, TypeToken.get(WebV5JsonSurvey.Json_WebV5_GetSurveyResponse.class));
        } catch (com.google.gson.JsonParseException e) {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
            throw new SurveyException(11, e);
        }
        try {
            reader.close();
        } catch (IOException ignored) {
        }
        InputStreamReader flowReader;
        try {
            flowReader = new InputStreamReader(context.getAssets().open(path));
        } catch (Exception e) {
            throw new SurveyException(11, e);
        }
        WebV5JsonSurvey.Json_WebV5_GetSurveyFlowResponse flowResponse;
        try {
            flowResponse = gson.fromJson(flowReader, TypeToken.get(WebV5JsonSurvey.Json_WebV5_GetSurveyFlowResponse.class));
        } catch (com.google.gson.JsonParseException e) {
            try {
                flowReader.close();
            } catch (IOException ignored) {
            }
            throw new SurveyException(11, e);
        }
        try {
            flowReader.close();
        } catch (IOException ignored) {
        }
        InputStreamReader themeReader;
        try {
            themeReader = new InputStreamReader(context.getAssets().open(themePath));
        } catch (Exception e) {
            throw new SurveyException(11, e);
        }
        WebV5JsonSurvey.Json_WebV5_GetSurveyThemeResponse themeResponse;
        try {
            themeResponse = gson.fromJson(themeReader, TypeToken.get(WebV5JsonSurvey.Json_WebV5_GetSurveyThemeResponse.class));
        } catch (com.google.gson.JsonParseException e) {
            try {
                themeReader.close();
            } catch (IOException ignored) {
            }
            throw new SurveyException(11, e);
        }
        try {
            themeReader.close();
        } catch (IOException ignored) {
        }
        SurveyConfigWrapper surveyDownload = new SurveyConfigWrapper(response.d, flowResponse.d, themeResponse.d);
        // From here on, each failure in the download, query and update steps deletes the saved
        // survey before rethrowing, so a half-filled survey does not stay in storage.
        Question position = SurveyUtils.saveSurvey(context, surveyDownload);
        // The survey's own text names an asset to store.
        if (position.hasText()) {
            try {
                downloadAsset(context, position.text, position);
            } catch (SurveyException e) {
                SurveyStore.deleteSurveyCascade(context, position);
                throw e;
            }
        }
        Question2[] results = SurveyAlarmScheduler.loadResultsBySurvey(context, position);
        int length = results.length;
        int i = 0;
        while (i < length) {
            Question2 result = results[i];
            // Each result hint names an asset to store under the same survey.
            if (result.hasHint()) {
                try {
                    downloadAsset(context, result.hint, position);
                } catch (SurveyException e) {
                    SurveyStore.deleteSurveyCascade(context, position);
                    throw e;
                }
            }
            i += 1;
        }
        SurveyProperty[] imageUrls;
        try {
            imageUrls = queryImageUrls(context, position);
        } catch (SurveyException e) {
            SurveyStore.deleteSurveyCascade(context, position);
            throw e;
        }
        // progress is tracked in sixths of each list
        if (imageUrls.length > 0) {
            int step = imageUrls.length / 6;
            int index = 0;
            int progress = 0;
            while (index < imageUrls.length) {
                SurveyProperty property = imageUrls[index];
                // Rows for other settings are copied unchanged. Background and lock-screen images
                // are scaled to the usable and full screen widths before storing, and the
                // temporary copy is deleted afterwards.
                if ((property.getSetting() != SurveySetting.BackgroundImageUrl) && (property.getSetting() != SurveySetting.LockScreenImageUrl)) {
                    try {
                        downloadAsset(context, property.value, position);
                    } catch (SurveyException e) {
                        SurveyStore.deleteSurveyCascade(context, position);
                        throw e;
                    }
                } else {
                    int usableWidth = ScreenUtils.getUsableWidth(context);
                    int screenWidth = ScreenUtils.getScreenWidth(context);
                    try {
                        String imageName = property.value;
                        // As in downloadAsset, an image already stored for this survey is skipped,
                        // so it is not copied or scaled again.
                        if (com.teltaria.engine.surveyscreen.ScreenFactory.findResource(context, imageName, position) == null) {
                            CachedBitmap image = copyAssetToFile(context, imageName);
                            image.scaleTo(context, usableWidth, screenWidth);
                            SurveyHelper.uploadImage(context, position, imageName, image);
                            image.delete();
                        }
                    } catch (SurveyException e) {
                        SurveyStore.deleteSurveyCascade(context, position);
                        throw e;
                    }
                }
                try {
                    if ((step > 0) && (index > 0) && ((index / step) > progress)) {
                        progress = index / step;
                    }
                    index += 1;
                } catch (Exception e) {
                    SurveyStore.deleteSurveyCascade(context, position);
                    throw new SurveyException(11, e);
                }
            }
        }
        QuestionProperty[] answers;
        try {
            // The value of each answer property names an asset file in the demo folder.
            answers = SurveyUtils.loadAnswers(context, position);
        } catch (SurveyException e) {
            SurveyStore.deleteSurveyCascade(context, position);
            throw e;
        }
        if (answers.length > 0) {
            int step = answers.length / 6;
            int index = 0;
            int progress = 0;
            while (index < answers.length) {
                try {
                    downloadAsset(context, answers[index].value, position);
                } catch (SurveyException e) {
                    SurveyStore.deleteSurveyCascade(context, position);
                    throw e;
                }
                try {
                    if ((step > 0) && (index > 0) && ((index / step) > progress)) {
                        progress = index / step;
                    }
                    index++;
                } catch (Exception e) {
                    SurveyStore.deleteSurveyCascade(context, position);
                    throw new SurveyException(11, e);
                }
            }
        }
        ImageMetadata[] images;
        try {
            // The label of each device image names the asset to store.
            images = ProfileJobs.loadAssetsForDevice(context, position);
        } catch (SurveyException e) {
            SurveyStore.deleteSurveyCascade(context, position);
            throw e;
        }
        if (images.length > 0) {
            int step = images.length / 6;
            int index = 0;
            int progress = 0;
            while (index < images.length) {
                try {
                    downloadAsset(context, images[index].label, position);
                } catch (SurveyException e) {
                    SurveyStore.deleteSurveyCascade(context, position);
                    throw e;
                }
                try {
                    if ((step > 0) && (index > 0) && ((index / step) > progress)) {
                        progress = index / step;
                    }
                    index++;
                } catch (Exception e) {
                    SurveyStore.deleteSurveyCascade(context, position);
                    throw new SurveyException(11, e);
                }
            }
        }
        // Set only after every asset has been stored. If persisting the new state fails, the whole
        // survey is deleted.
        position.state = CompletionState.Available;
        try {
            SurveyStore.updateSurvey(context, position);
            return position;
        } catch (Exception e) {
            SurveyStore.deleteSurveyCascade(context, position);
            throw new SurveyException(11, e);
        }
    }

    public static boolean isFunctionCall(String str, String str2) {
        // For example, ("cubic-bezier(0.2,0,0,1)", "cubic-bezier") is true, while a bare
        // "cubic-bezier" or text without the closing parenthesis is false.
        return (str.startsWith(str2 + "(")) && (str.endsWith(")"));
    }

    public static com.google.common.util.concurrent.ListenableFuture launchFlow(kotlin.coroutines.CoroutineContext engineContext, kotlin.jvm.functions.Function2 launchFlow) {
        Formatter2.validate("start", 1);
        // Wraps engineContext and the launchFlow block in a FlowLauncher with argument 1, hands it
        // to runLoader, and returns the future that call gives.
        return BaselineStore.runLoader(new FlowLauncher(engineContext, 1, launchFlow));
    }

    public static CachedBitmap copyAssetToFile(Context context, String assetName) throws SurveyException {
        InputStream inputStream;
        try {
            // Asset names are resolved inside the demosurvey folder, the same folder the JSON
            // files come from.
            inputStream = context.getAssets().open("demosurvey/" + assetName);
        } catch (IOException e) {
            throw new SurveyException(11, e);
        }
        CachedBitmap file = new CachedBitmap();
        OutputStream outputStream;
        try {
            // If the output cannot be opened, the input is closed and the temporary file is
            // deleted before the original exception is rethrown.
            outputStream = file.openOutputStream(context);
        } catch (SurveyException e) {
            try {
                inputStream.close();
            } catch (IOException e1) {
                DiagnosticsLogger.logThrowable(CachedBitmap.class, e1);
            }
            file.delete();
            throw e;
        }
        byte[] buffer = new byte[4096];
        try {
            // Copies in 4 KB chunks until read returns -1 at the end of the asset.
            for (; ; ) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            try {
                inputStream.close();
                outputStream.close();
            } catch (IOException e1) {
                DiagnosticsLogger.logThrowable(CachedBitmap.class, e1);
            }
            throw new SurveyException(11, e);
        }
        // After a complete copy, failures while closing are only logged, and the file is still
        // returned.
        try {
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            DiagnosticsLogger.logThrowable(CachedBitmap.class, e);
        }
        return file;
    }

    public static void downloadAsset(Context context, String assetName, Question survey) throws SurveyException {
        // An asset already stored for this survey is left alone, so repeated references to the
        // same name are copied only once.
        if (com.teltaria.engine.surveyscreen.ScreenFactory.findResource(context, assetName, survey) != null) {
            return;
        }
        CachedBitmap file = copyAssetToFile(context, assetName);
        SurveyHelper.uploadImage(context, survey, assetName, file);
        file.delete();
    }

    public static int resolveIntAttr(Context context, int attrId, int defaultValue) {
        TypedValue value = com.teltaria.engine.surveyscreen.ScreenFactory.resolveThemeAttribute(context, attrId);
        // Only decimal integer values (TypedValue.TYPE_INT_DEC, 16) are used. An unresolved
        // attribute or any other type, such as a hex integer or a dimension, gives defaultValue.
        return (value == null) || (value.type != 16) ? defaultValue : value.data;
    }

    public static TimeInterpolator resolveInterpolator(Context context, int easingThemeAttrId, Interpolator fallbackInterpolator) {
        final TypedValue easingType = new TypedValue();
        // With resolveRefs true, references are followed to their final value. An attribute that
        // is missing from the theme returns the fallback.
        if (!context.getTheme().resolveAttribute(easingThemeAttrId, easingType, true)) {
            return fallbackInterpolator;
        }
        // A reference to an interpolator resource also resolves to a string value holding its file
        // path, so it passes this check and is loaded by resourceId below.
        if (easingType.type != TypedValue.TYPE_STRING) {
            throw new IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.");
        }
        String easingTypeStr = String.valueOf(easingType.string);
        boolean isCubicBezier = isFunctionCall(easingTypeStr, "cubic-bezier");
        boolean isPath = isFunctionCall(easingTypeStr, "path");
        if (!isCubicBezier && !isPath) {
            return AnimationUtils.loadInterpolator(context, easingType.resourceId);
        }
        if (isCubicBezier) {
            // Strips "cubic-bezier(" and the closing ")" and splits on commas. "cubic-bezier(0.3,
            // 0, 0.8, 0.15)" gives four parts, and Float.parseFloat ignores the spaces around
            // them.
            String[] bezierPoints = easingTypeStr.substring("cubic-bezier".length() + 1, easingTypeStr.length() - 1).split(",");
            if (bezierPoints.length != 4) {
                throw new IllegalArgumentException("Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " + bezierPoints.length);
            }
            // The four values are x1, y1, x2, y2 in order, and parseControlPoint limits each one,
            // including the y values, to the range 0 to 1.
            return PathInterpolatorCompat.create(parseControlPoint(0, bezierPoints), parseControlPoint(1, bezierPoints), parseControlPoint(2, bezierPoints), parseControlPoint(3, bezierPoints));
        } else if (isPath) {
            // The text between "path(" and the final ")" is passed unchanged to
            // createPathFromString.
            return PathInterpolatorCompat.create(BaselineStore.createPathFromString(easingTypeStr.substring("path".length() + 1, easingTypeStr.length() - 1)));
        } else {
            throw new IllegalArgumentException("Invalid motion easing type: ".concat(easingTypeStr));
        }
    }
}
