/*
 * Gathers static helpers for coroutine context arithmetic, CheckableImageButton clickability and
 * tinting, a database read of options, an index-to-ScaleType map and a small persisted settings
 * store. The store keeps a ConfigValue as JSON followed by a CRC32 in a file named "state" in
 * app-private storage. It mirrors that file to a folder on external storage when one is writable.
 * Every getter and setter goes through loadState, which prefers the internal copy, falls back to
 * the external one and otherwise builds defaults. The getters and setters catch and print any
 * exception, so a getter returns 0 or an empty string instead of throwing.
 */
package app.sync;

import com.teltaria.engine.R;

import app.survey.db.ContactTable;
import app.survey.db.SurveyDatabase;


import app.survey.alarm.WorkRequestBuilder;

import app.dialog.AppUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.zip.CRC32;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import app.survey.export.SurveyException;

import app.survey.model.Option;
import app.survey.model.Question2;

import app.font.CompatHelper;
import app.font.FontFileUtil;

import jvm.Checks;

import app.survey.job.Formatter2;

import mapping.JobTypeMapper;

import settings.ConfigValue;
import settings.Holder;

public abstract class StateStore {

    /**
     * Null-checks context, then defers to SyncHelper.plusContext, which returns the element itself
     * when context is EmptyCoroutineContext.INSTANCE and merges the two otherwise.
     */
    public static CoroutineContext plusContext(CoroutineContext.Element contextElement, CoroutineContext context) {
        Checks.checkNotNullParameter(context, "context");
        return SyncHelper.plusContext(contextElement, context);
    }

    /**
     * Removing the element's own key leaves EmptyCoroutineContext.INSTANCE; any other key leaves
     * the element unchanged.
     */
    public static CoroutineContext minusKey(CoroutineContext.Element contextElement, CoroutineContext.Key contextKey) {
        Checks.checkNotNullParameter(contextKey, "key");
        return Checks.areEqual(contextElement.getKey(), contextKey) ? EmptyCoroutineContext.INSTANCE : contextElement;

    }
    /**
     * A click listener already on the button makes it clickable and pressable. The listener
     * argument decides only long-clickability, and only its presence is read. Either one makes the
     * button focusable.
     */
    public static void updateClickable(CheckableImageButton button, View.OnLongClickListener listener) {

        Field cachedField = FontFileUtil.cachedField;
        boolean hasClickCallback = ViewCompat.hasOnClickListeners(button);
        boolean hasLongClickCallback = listener != null;
        boolean hasClickOrLongClickCallback = hasClickCallback || hasLongClickCallback;
        button.setFocusable(hasClickOrLongClickCallback);
        button.setClickable(hasClickCallback);
        button.setPressable(hasClickCallback);
        button.setLongClickable(hasLongClickCallback);
        // 1 marks the button important for accessibility and 2 excludes it, so a button with no
        // callbacks is hidden from accessibility services.
        ViewCompat.setImportantForAccessibility(button, !hasClickOrLongClickCallback ? 2 : 1);
    }

    /**
     * Reads every column of the rows whose secondColumn equals entity.id and turns them into
     * Option values through readNames.
     */
    public static Option[] fetchRecords(Context context, Question2 entity) throws SurveyException {

        WorkRequestBuilder[] columnList = ContactTable.allColumns;
        Holder recordSet = SurveyDatabase.queryTable(context, "YOMIBBIBPZ", columnList,
                SurveyDatabase.buildWhereClause(new WorkRequestBuilder[]{ContactTable.secondColumn }),
                new String[]{String.valueOf(entity.id)}, 0L,
                "RSRRXWYTER", false);
        Option[] result;
        try {
            result = SurveyDatabase.readNames(recordSet);
        } catch (SurveyException e) {
            // The record set is closed on success and also when readNames throws SurveyException,
            // which is then rethrown unchanged.
            recordSet.close();
            throw e;
        }
        recordSet.close();
        return result;

    }

    /**
     * Maps 0 to FIT_XY, 1 to FIT_START, 2 to FIT_CENTER, 3 to FIT_END, 5 to CENTER_CROP and 6 to
     * CENTER_INSIDE. Index 4 and every other value, such as -1 or 7, give CENTER.
     */
    public static ImageView.ScaleType toScaleType(int scaleTypeIndex) {
        switch (scaleTypeIndex) {
            case 0:
                return ImageView.ScaleType.FIT_XY;
            case 1:
                return ImageView.ScaleType.FIT_START;
            case 2:
                return ImageView.ScaleType.FIT_CENTER;
            case 3:
                return ImageView.ScaleType.FIT_END;
            case 4:
            default:
                return ImageView.ScaleType.CENTER;
            case 5:
                return ImageView.ScaleType.CENTER_CROP;
            case 6:
                return ImageView.ScaleType.CENTER_INSIDE;
        }
    }

    /**
     * Applies one resolved color rather than the whole list, so the icon keeps the color for the
     * combined state at this moment. Nothing changes when the button has no drawable or the tint
     * list is null or stateless.
     */
    public static void tintIcon(TextInputLayout textInputLayout, CheckableImageButton checkableImageButton, ColorStateList tintColors) {
        Drawable baseDrawable = checkableImageButton.getDrawable();
        if (checkableImageButton.getDrawable() != null && tintColors != null && tintColors.isStateful()) {
            int[] stateSet1 = textInputLayout.getDrawableState();
            int[] stateSet2 = checkableImageButton.getDrawableState();
            // The layout's states come first and the button's after them. With 3 layout states and
            // 2 button states the copy has length 5, and the button states fill indices 3 and 4.
            int mergedArrayLength = stateSet1.length;
            int[] mergedStateSet = Arrays.copyOf(stateSet1, stateSet1.length + stateSet2.length);
            System.arraycopy(stateSet2, 0, mergedStateSet, mergedArrayLength, stateSet2.length);
            int resolvedColor = tintColors.getColorForState(mergedStateSet, tintColors.getDefaultColor());
            // Wrapping and mutating keeps the tint on this drawable instance, so it does not
            // spread to other drawables sharing the same source.
            Drawable tintedDrawable = CompatHelper.wrapDrawable(baseDrawable).mutate();
            DrawableCompat.setTintList(tintedDrawable, ColorStateList.valueOf(resolvedColor));
            checkableImageButton.setImageDrawable(tintedDrawable);
        }
    }

    /**
     * Unlike tintIcon, this also tints with a stateless list, applying it as is. A stateful list
     * is reduced to the color for the merged layout and button state.
     */
    public static void applyIconTint(TextInputLayout textInputLayout, CheckableImageButton checkableImageButton, ColorStateList tintColors, PorterDuff.Mode tintMode) {
        Drawable baseDrawable = checkableImageButton.getDrawable();
        Drawable tintedDrawable = baseDrawable;
        if (baseDrawable != null) {
            tintedDrawable = CompatHelper.wrapDrawable(baseDrawable).mutate();
            if (tintColors != null && tintColors.isStateful()) {
                int[] stateSet1 = textInputLayout.getDrawableState();
                int[] stateSet2 = checkableImageButton.getDrawableState();
                int mergedArrayLength = stateSet1.length;
                int[] mergedStateSet = Arrays.copyOf(stateSet1, stateSet1.length + stateSet2.length);
                System.arraycopy(stateSet2, 0, mergedStateSet, mergedArrayLength, stateSet2.length);
                int resolvedColor = tintColors.getColorForState(mergedStateSet, tintColors.getDefaultColor());
                DrawableCompat.setTintList(tintedDrawable, ColorStateList.valueOf(resolvedColor));
            } else {
                DrawableCompat.setTintList(tintedDrawable, tintColors);
            }

            // A null mode leaves the drawable's current tint mode in place.
            if (tintMode != null) {
                DrawableCompat.setTintMode(tintedDrawable, tintMode);
            }
        }
        // The image is set only when the wrapper is a different object. With no drawable both
        // sides are null and nothing is set.
        if (checkableImageButton.getDrawable() != tintedDrawable) {
            checkableImageButton.setImageDrawable(tintedDrawable);
        }
    }

    /**
     * Returns the stored limit, or 0 when it is unset or when loading the state throws.
     */
    public static int getStoredCode(Context mainActivity) {
        try {
            ConfigValue state = loadState(mainActivity);
            if (state.limit == null) return 0;
            else return state.limit;

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Updates limit and writes the internal copy first, then the external copy when getStateFile
     * finds a writable folder.
     */
    public static void saveCode(Context mainActivity, int zoneCode) {
        try {
            ConfigValue deviceState = loadState(mainActivity);
            deviceState.limit = zoneCode;
            // The same path loadState reads first, so the next load sees this value.
            File internalFile = new File(mainActivity.getFilesDir(), "state");
            File jsonFile = getStateFile(mainActivity);
            writeStateFile(internalFile, deviceState);
            if (jsonFile != null) {
                writeStateFile(jsonFile, deviceState);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows getStoredCode, but for label, with an empty string as the fallback.
     */
    public static String getStoredString(Context mainActivity) {
        try {
            ConfigValue deviceState = loadState(mainActivity);
            if (deviceState.label == null) return "";
            else return deviceState.label;

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Follows saveCode, but for the label field.
     */
    public static void saveString(Context mainActivity, String name) {
        try {
            ConfigValue deviceState = loadState(mainActivity);
            deviceState.label = name;
            File internalFile = new File(mainActivity.getFilesDir(), "state");
            File jsonFile = getStateFile(mainActivity);
            writeStateFile(internalFile, deviceState);
            if (jsonFile != null) {
                writeStateFile(jsonFile, deviceState);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns only the File object; the file itself may not exist yet. The folder name comes from
     * the folderPrefix string resource, and the folder is created on first use. Gives null when
     * external storage is missing or unwritable, the folder cannot be made, or the folder is not
     * writable.
     */
    public static File getStateFile(Context mainActivity) {
        File sdcard = Environment.getExternalStorageDirectory();
        if ((sdcard != null) && (sdcard.exists()) && (sdcard.canWrite())) {
            sdcard = new File(sdcard, "/" + mainActivity.getString(R.string.folderPrefix));
            if (!sdcard.exists()) {
                boolean result = sdcard.mkdir();
                if (!result) {
                    return null;
                }
            }
            if (!sdcard.canWrite()) {
                return null;
            }
            return new File(sdcard, "state");
        }
        return null;
    }

    /**
     * A valid internal copy wins even when the external copy differs. A valid external copy is
     * written back to internal storage, so later loads skip this fallback.
     */
    public static ConfigValue loadState(Context mainActivity) {
        File internalFile = new File(mainActivity.getFilesDir(), "state");

        File jsonFile = getStateFile(mainActivity);

        // Either the state file on internal storage

        if (internalFile.exists()) {

            // try to parse it

            ConfigValue state = readStateFile(internalFile);
            // Null here means missing, unreadable or failing the checksum, so the external copy is
            // tried next.
            if (state != null) {
                return state;
            }
        }

        // Or another try on external storage

        if (jsonFile != null && jsonFile.exists()) {

            // try to parse that

            ConfigValue stateDump = readStateFile(jsonFile);
            if (stateDump != null) {

                // Try to re-write the state file on internal storage

                writeStateFile(internalFile, stateDump);

                return stateDump;
            }
        }

        Log.i("state", "creating new state files");

        // Or lastly fall back to creating a default version of the state file

        ConfigValue stateDump = new ConfigValue();
        // The defaults take label from a device.identity file in the same external folder when
        // that file has non-empty text. limit stays as new ConfigValue leaves it.
        File sdcard = Environment.getExternalStorageDirectory();
        if ((sdcard != null) && (sdcard.exists()) && (sdcard.canRead())) {
            File systemfolder = new File(sdcard, "/" + mainActivity.getString(R.string.folderPrefix));
            File systemfile = (systemfolder != null) && (systemfolder.exists()) && (systemfolder.canRead()) ? new File(systemfolder, "device.identity") : null;
            if ((systemfile != null) && (systemfile.exists())) {
                String line = AppUtils.readFileText(systemfile);
                if ((line != null) && (line.length() > 0)) {
                    stateDump.label = line;
                }
            }
        }
        // The fresh state is written to both places so the next call finds it.
        writeStateFile(internalFile, stateDump);
        if (jsonFile != null) {
            writeStateFile(jsonFile, stateDump);
        }
        return stateDump;
    }

    /**
     * Returns null, never throws, for any problem: missing file, read error, no separator, empty
     * or non-numeric checksum, CRC32 mismatch or invalid JSON.
     */
    public static ConfigValue readStateFile(File localFile) {
        if (localFile.exists() == false) {
            return null;
        }
        String jsonText;
        try {
            jsonText = AppUtils.readFileText(localFile);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        if (jsonText == null) {
            return null;
        }

        // the file holds the JSON text followed by "|" and its CRC32

        int pos = jsonText.lastIndexOf("|");
        // lastIndexOf keeps a "|" inside the JSON intact. pos must be above 0, so text "|123",
        // with nothing before the separator, and text with no separator both give null.
        if (pos > 0) {

            String storedDigit;
            String textPart;
            try {
                storedDigit = jsonText.substring(pos + 1, jsonText.length());
                textPart = jsonText.substring(0, pos);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            if ((storedDigit == null) || (storedDigit.length() == 0) || (textPart == null) || (textPart.length() == 0)) {
                return null;
            }
            long swapped;
            try {
                // Long.valueOf rejects non-digits, so a suffix such as "12a" gives null.
                swapped = Long.valueOf(storedDigit);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            // getBytes uses the platform default charset, as writeStateFile does, so both sides
            // checksum the same bytes for the same text.
            byte[] bytes = textPart.getBytes();
            long checkSum = -1;
            CRC32 crc = new CRC32();
            crc.update(bytes, 0, bytes.length);
            checkSum = crc.getValue();
            if (checkSum != swapped) {
                Log.e("state", "crc check failed on state file");
                return null;
            }
            jsonText = textPart;
        } else {
            return null;
        }

        // Convert from JSON text to object

        Gson jsonHelper;
        try {
            jsonHelper = new GsonBuilder().create();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        try {
            // Gson fills ConfigValue fields from matching JSON names. A parse error is printed and
            // gives null.
            return jsonHelper.fromJson(jsonText, ConfigValue.class);
        } catch (Exception ex) {
            // log error
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes any old file first, then serializes, checksums and writes. Each failure prints and
     * returns early, so a failure after the delete leaves no file at this path.
     */
    public static void writeStateFile(File localFile, ConfigValue stateDump) {
        try {
            if (localFile.exists()) {
                localFile.delete();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        Gson jsonHelper;
        try {
            jsonHelper = new GsonBuilder().create();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        String jsonText;
        try {
            jsonText = jsonHelper.toJson(stateDump);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        long checkSum = -1;
        try {
            // Checksums only the JSON, before the separator and number are added, matching what
            // readStateFile checks.
            byte[] bytes = jsonText.getBytes();
            CRC32 crc = new CRC32();
            crc.update(bytes, 0, bytes.length);
            checkSum = crc.getValue();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // Joins the JSON, "|" and the checksum into the text that readStateFile splits at the last
        // "|".
        String outputText = Formatter2.appendNumber(checkSum, JobTypeMapper.concat(jsonText, "|"));

        try {
            // A write error is printed and not reported to the caller.
            AppUtils.writeFileText(localFile, outputText);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
