/*
 * Combines polynomial arithmetic over a GaloisField, column lookup over a Cursor, handling of a
 * camera result for a photo screen, and the static settings-manager singleton with its device
 * setup. Coefficient arrays are stored highest degree first with leading zeros stripped, so
 * payload[0] is the leading term; add, scale, evaluate and toString build on coefficient and
 * degree. Cursor readers resolve a column by its position in the payload list and then read the
 * cursor's current row, so the cursor must be positioned first. Static settings calls must follow
 * getInstance, since checkReady fails while instance is null.
 */
package settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;

import app.controller.ActivityResultListener;
import app.diagnostics.DiagnosticsLogger;
import app.ecc.GaloisField;
import app.dispatch.ActionDispatcher;
import app.font.CapturedImage;
import app.dialog.SettingsStore;
import app.photo.CapturePreview;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import app.survey.model.SettingKey;
import app.sync.StateStore;
import app.view.SurveyHelper;

import com.teltaria.engine.R;
import com.teltaria.engine.surveyscreen.PhotoSurveyScreen;

import survey.SurveyUtils;

import mapping.JobTypeMapper;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The role is chosen by kind, and each method casts source and payload for one role only. Kind 2
 * holds a field and int[] coefficients. The cursor role holds a Cursor and a column list. Kind 4
 * holds a photo screen and image. Calling a method of another role fails with ClassCastException.
 * The kind-0 singleton of getInstance is the settings manager: SurveyEngine.getInstance sets source
 * to an ActionDispatcher whose target is the Context the settings are read with, and payload to the
 * ChoiceItem[] server profiles.
 */
public final class Holder implements ActivityResultListener {
    /**
     * Settings-manager singleton, created lazily by getInstance and cleared by reset; the static
     * readers test it for null.
     */
    public static Holder instance = null;
    /**
     * For kind 6 this is an int[] and for kind 3 a String[]; the other roles are described on the
     * class.
     */
    public Object source;
    /**
     * For kind 6 a float[] of the same length as source, and for kind 3 the channel.
     */
    public Object payload;
    // Selects which role this instance plays (set by the constructors).
    public int kind = 0;

    /**
     * Builds a polynomial from coefficients given highest degree first, normalising so that the
     * leading entry is non-zero unless every coefficient is zero; an empty array is rejected.
     */
    public Holder(GaloisField field, int[] coeffs) {
        this.kind = 2;
        if (coeffs.length == 0) {
            throw new IllegalArgumentException();
        } else {
            this.source = field;
            int length = coeffs.length;
            // Example: {0,0,5,3} ends the loop with first=2, so payload becomes {5,3}, a degree-1
            // polynomial.
            if (length > 1 && coeffs[0] == 0) {
                // Skip leading zero coefficients
                int first;
                for(first = 1; first < length && coeffs[first] == 0; ++first) {
                }

                // All coefficients are zero, so this reuses the payload of field.zero after
                // field.ensureInitialized() runs.
                if (first == length) {
                    field.ensureInitialized();
                    this.payload = field.zero.payload;
                } else {
                    this.payload = new int[length - first];
                    System.arraycopy(coeffs, first, this.payload, 0, ((int[])this.payload).length);
                }
            } else {
                // A single coefficient or a non-zero leading term is kept as is, sharing the
                // caller's array rather than copying it.
                this.payload = coeffs;
            }

        }
    }


    /**
     * Parses in the device's default time zone, since the SimpleDateFormat is given no other.
     */
    public static Timestamp parseTimestamp(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        Date date;
        try {
            date = format.parse(text);
        } catch (ParseException e) {
            // A malformed string becomes SurveyException code 5, rethrown through sneakyThrow so
            // this method need not declare it; the throw keyword is never reached because
            // sneakyThrow always throws, and it only lets the method end without a return.
            throw sneakyThrow(new SurveyException(5, e));
        }

        return new Timestamp(date.getTime());
    }

    /**
     * Adds coefficient-wise with XOR, which is also subtraction over a binary field.
     */
    public Holder add(Holder other) {
        GaloisField otherField = (GaloisField)other.source;
        GaloisField field = (GaloisField)this.source;
        if (!field.equals(otherField)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        } else if (this.isZero()) {
            return other;
        } else if (other.isZero()) {
            return this;
        } else {
            int[] larger = (int[])this.payload;
            int[] smaller = (int[])other.payload;
            // Swaps so larger has at least as many coefficients; on equal lengths this.payload
            // ends up as smaller.
            if (larger.length <= smaller.length) {
                larger = (int[])other.payload;
                smaller = (int[])this.payload;
            }

            int[] sum = new int[larger.length];
            // Arrays are aligned at their constant terms: lengths 4 and 2 give lengthDiff 2, so
            // sum[0..1] copy the larger's top terms and sum[2..3] XOR both arrays.
            int lengthDiff = larger.length - smaller.length;
            System.arraycopy(larger, 0, sum, 0, lengthDiff);

            for(int i = lengthDiff; i < larger.length; ++i) {
                sum[i] = smaller[i - lengthDiff] ^ larger[i];
            }

            // The constructor strips leading zeros the XOR produced, so equal leading terms cancel
            // and lower the degree.
            return new Holder(field, sum);
        }
    }

    /**
     * Closes the cursor role's Cursor; clearing source makes a second call a no-op and makes
     * isEmpty report true afterwards.
     */
    public void close() {
        Cursor cursor = (Cursor)this.source;
        if (cursor != null) {
            cursor.close();
            this.source = null;
        }

    }

    /**
     * At 0 the result is the constant term; at other points this is Horner-style, folding each
     * coefficient in through field.multiply.
     */
    public int evaluate(int point) {
        int result = 0;
        if (point == 0) {
            return this.coefficient(0);
        } else {
            int[] coeffs = (int[])this.payload;
            int length = coeffs.length;
            if (point == 1) {
                // At 1 the value is the XOR of all coefficients
                int count = ((int[])this.payload).length;

                for(int i = 0; i < count; ++i) {
                    int coeff = coeffs[i];
                    GaloisField defaultField = GaloisField.QR_CODE_FIELD_256;
                    result ^= coeff;
                }

                return result;
            } else {
                // Horner step: for {c2,c1,c0} the result is (c2*p XOR c1)*p XOR c0, with the
                // multiplications done in the field.
                result = coeffs[0];

                for(int i = 1; i < length; ++i) {
                    int product = ((GaloisField)this.source).multiply(point, result);
                    result = coeffs[i] ^ product;
                }

                return result;
            }
        }
    }

    /**
     * True only when the column holds exactly 1; any other integer, such as 2, reads false.
     */
    public boolean getBoolean2(WorkRequestBuilder column) {
        return ((Cursor)this.source).getInt(this.getColumnIndex(column)) == 1;
    }

    /**
     * Degree counts from the constant term at the array's end: for {5,3}, degree 0 gives 3 and
     * degree 1 gives 5; a degree above degree() or below 0 indexes out of bounds.
     */
    public int coefficient(int degree) {
        int[] coeffs = (int[])this.payload;
        return coeffs[coeffs.length - 1 - degree];
    }

    /**
     * Position of column in the payload list, matched with equals; an absent column throws
     * IndexOutOfBoundsException rather than returning -1.
     */
    public int getColumnIndex(WorkRequestBuilder column) {
        int index = ((List)this.payload).indexOf(column);
        if (index >= 0) {
            return index;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * On RESULT_OK (-1), resizes the captured image to the longer configured camera side, rotates
     * it by its orientation quadrant and hands it to the screen; any other result code leaves the
     * image untouched.
     */
    @Override
    public void onResult(Intent data, int resultCode) {
        CapturedImage image = (CapturedImage)this.source;
        if (resultCode == -1) {
            PhotoSurveyScreen screen = (PhotoSurveyScreen)this.payload;

            boolean cameraFlag = screen.getResources().getBoolean(2131034157);
            int width;
            int height;

            try {
                screen.getContext();
                width = SurveyUtils.getCameraResWidth(cameraFlag);
                screen.getContext();
                height = SurveyUtils.getCameraResHeight(cameraFlag);
            } catch (SurveyException e) {
                DiagnosticsLogger.logAppException(CapturePreview.class, e);
                width = 640;
                height = 480;
            }

            // The longer side becomes the size limit, so 640x480 gives 640.
            int maxSize = Math.max(width, height);

            try {
                int orientation = image.getOrientation();
                image.setTargetSize(screen.getContext(), maxSize);
                // Quadrants 1, 2 and 3 rotate by 90, 180 and 270 degrees; 0 or any other value
                // leaves the image unrotated.
                switch(JobTypeMapper.getQuadrant(orientation)) {
                    case 1:
                        image.rotate(screen.getContext(), 90);
                        break;
                    case 2:
                        image.rotate(screen.getContext(), 180);
                        break;
                    case 3:
                        image.rotate(screen.getContext(), 270);
                }

                screen.imageCapture.setPhotoTaken(image);
            } catch (SurveyException e) {
                // A failure while resizing or rotating deletes the image before the error dialog,
                // and setPhotoTaken is never reached.
                image.delete();

                SurveyResultExporter.showErrorDialog(screen.getContext(), e, null);
            }

        }
    }

    /**
     * Length minus one, since the array holds one more coefficient than the degree; a one-element
     * array has degree 0.
     */
    public int degree() {
        return ((int[])this.payload).length - 1;
    }

    public int getInt2(WorkRequestBuilder column) {
        return ((Cursor)this.source).getInt(this.getColumnIndex(column));
    }

    public long getLong2(WorkRequestBuilder column) {
        return ((Cursor)this.source).getLong(this.getColumnIndex(column));
    }

    public Long getLongOrNull(WorkRequestBuilder column) {
        int index = this.getColumnIndex(column);
        // Checks isNull first so a SQL NULL becomes a Java null instead of whatever getLong would
        // return for it.
        return ((Cursor)this.source).isNull(index) ? null : ((Cursor)this.source).getLong(index);
    }

    public String getStringOrNull(WorkRequestBuilder column) {
        int index = this.getColumnIndex(column);
        return ((Cursor)this.source).isNull(index) ? null : ((Cursor)this.source).getString(index);
    }

    public String getString2(WorkRequestBuilder column) {
        return ((Cursor)this.source).getString(this.getColumnIndex(column));
    }

    /**
     * A closed holder (null source) and a cursor with no rows both count as empty.
     */
    public boolean isEmpty() {
        Cursor cursor = (Cursor)this.source;
        return cursor == null || cursor.getCount() == 0;
    }

    /**
     * Only the leading coefficient is checked, which works because the constructor keeps it
     * non-zero for any non-zero polynomial.
     */
    public boolean isZero() {
        return ((int[])this.payload)[0] == 0;
    }

    /**
     * The getters read whatever row the cursor is on, so this must run before reading; its false
     * result on an empty cursor is ignored, so check isEmpty first.
     */
    public void moveFirst() {
        ((Cursor)this.source).moveToFirst();
    }

    /**
     * A factor of 0 returns the field's shared zero after ensureInitialized(); a factor of 1
     * returns this unchanged.
     */
    public Holder scale(int factor) {
        GaloisField field = (GaloisField)this.source;
        if (factor == 0) {
            field.ensureInitialized();
            return field.zero;
        } else if (factor == 1) {
            return this;
        } else {
            int[] coeffs = (int[])this.payload;
            int length = coeffs.length;
            int[] product = new int[length];

            // Each coefficient is multiplied in the field; the new Holder normalises the result
            // again through the constructor.
            for(int i = 0; i < length; ++i) {
                product[i] = field.multiply(coeffs[i], factor);
            }

            return new Holder(field, product);
        }
    }

    /**
     * Fails with code 11 until getInstance has run, or after reset.
     */
    public static void checkReady() throws SurveyException {
        if (instance == null) {
            throw new SurveyException("Settings error. Settings manager not ready.", 11);
        }
    }

    /**
     * The readiness check the settings readers and writers run first; the same as checkReady.
     */
    public static void ensureInitialized() throws SurveyException {
        checkReady();
    }

    /**
     * Synchronized together with getInstance, so a reset cannot interleave with lazy creation.
     */
    public static synchronized void reset() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * A fresh instance is kind 0 with null source and payload, so the ActionDispatcher casts in
     * initialize fail until source is set.
     */
    public static synchronized Holder getInstance() {
        if (instance == null) {
            instance = new Holder(0);
        }

        return instance;
    }

    /**
     * An index past the end is clamped to the last entry. An empty array or any exception yields
     * "". Entry 6 of the nested array is read, from the loaded server profiles once they are loaded.
     */
    public static String getStringArrayItem(Context context, int index) {
        try {
            // On this path index is passed through unclamped; the clamp below applies only to the
            // resource lookup.
            if (instance != null && instance.payload instanceof ChoiceItem[] && ((ChoiceItem[]) instance.payload).length > 0) {
                return survey.SurveyUtils.getServerConfig(index).webApiUrl;
            }
            // Each entry of this array is itself an array resource, looked up by its resource id
            // below.
            TypedArray items = context.getResources().obtainTypedArray(R.array.communication_endpoint);
            if (items.length() == 0) {
                return "";
            }

            if (index >= items.length()) {
                index = items.length() - 1;
            }

            TypedArray item = context.getResources().obtainTypedArray(items.getResourceId(index, 0));
            String value = item.getString(6);
            item.recycle();
            items.recycle();
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Settles the device identifier, then writes the default settings. The identifier comes from
     * the stored preference, else from the state store when its state has a label, else is freshly
     * generated and saved; only after that do checkReady and the settings writes run.
     */
    public static void initialize(Context context) throws SurveyException {
        String deviceId = context.getSharedPreferences("teltaRiaConfig", 0).getString("DeviceUUID", "");
        if (deviceId.length() == 0) {
            // Recovering a stored identifier is skipped when this resource flag is true.
            if (!context.getResources().getBoolean(2131034140)) {
                boolean hasLabel;
                try {
                    String label = StateStore.loadState(context).label;
                    hasLabel = label != null && label.length() > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    hasLabel = false;
                }

                // The state store's identifier is reused only when its saved state has a non-empty
                // label; a load failure counts as no label.
                if (hasLabel) {
                    String storedId = StateStore.getStoredString(context);
                    if (storedId != null) {
                        deviceId = storedId;
                    }
                }
            }

            if (deviceId.length() == 0) {
                deviceId = UUID.randomUUID().toString();
                // The generated form is xxxx_, the build product, the literal +_, then a random
                // UUID.
                deviceId = "xxxx_" + android.os.Build.PRODUCT + "+_" + deviceId;
                StateStore.saveString(context, deviceId);
            }

            if (deviceId.length() == 0) {
                throw new SurveyException("Failed to setup device identifier.", 5);
            }
        }

        checkReady();
        ((ActionDispatcher)getInstance().source).getClass();
        SettingsStore.putString(context, SettingKey.DeviceUUID, deviceId);
        StateStore.saveString(context, deviceId);
        SurveyUtils.setLandscapeMode(context, false);

        boolean hasStoredCode;
        try {
            // A saved limit marks a stored connection code; a load failure counts as none, so the
            // resource default is saved and used instead.
            hasStoredCode = StateStore.loadState(context).limit != null;
        } catch (Exception e) {
            e.printStackTrace();
            hasStoredCode = false;
        }

        if (hasStoredCode) {
            SurveyUtils.setServerConnectionId(context, StateStore.getStoredCode(context));
        } else {
            int defaultCode = context.getResources().getInteger(2131361793);
            StateStore.saveCode(context, defaultCode);
            SurveyUtils.setServerConnectionId(context, defaultCode);
        }


        SurveyUtils.setDeviceTypeOverride(context, false);
        SurveyUtils.setCameraResWidth(context, 640);
        SurveyUtils.setCameraResHeight(context, 480);
        // Values copied from the config preferences default to false or empty strings when absent.
        SharedPreferences config = context.getSharedPreferences("teltaRiaConfig", 0);
        boolean authenticated = config.getBoolean("DeviceAuthenticated", false);
        String deviceName = config.getString("DeviceName", "");
        String companyPin = config.getString("CompanyPin", "");
        String companyIdentifier = config.getString("CompanyIdentifier", "");
        app.survey.SurveyUtils.setDeviceAuthenticated(context, authenticated);
        app.survey.SurveyUtils.setDeviceName(context, deviceName);
        app.survey.SurveyUtils.setCompanyPassword(context, companyPin);
        app.survey.SurveyUtils.setCompanyIdentifier(context, companyIdentifier);
        SharedPreferences surveyConfig = context.getSharedPreferences("teltaRiaConfig", 0);
        // The survey id defaults to 0, and the locale to the language resolved from the context
        // when none is stored.
        long surveyId = surveyConfig.getLong("CurrentSurveyID", 0L);
        surveyConfig.getBoolean("SurveyUpdateRequired", false);
        String locale = surveyConfig.getString("CurrentLocale", ActionDispatcher.resolveLanguage(context));
        SurveyHelper.setCurrentSurveyId(context, surveyId);
        SurveyHelper.setShowAdminOnStartup(context, true);
        SurveyHelper.setHideAdminOnPurchased(context, true);
        SurveyHelper.setShowQuickSurveySwitch(context, false);
        checkReady();
        checkReady();
        ((ActionDispatcher)getInstance().source).getClass();
        SettingsStore.putString(context, SettingKey.CurrentLocale, locale);
        // Each of these three blocks copies a boolean resource straight into the matching survey
        // helper setting.
        if (context.getResources().getBoolean(2131034152)) {
            SurveyHelper.setShowFlashingNextButton(context, true);
        } else {
            SurveyHelper.setShowFlashingNextButton(context, false);
        }

        if (context.getResources().getBoolean(2131034155)) {
            SurveyHelper.setHideSurveyStartScreen(context, true);
        } else {
            SurveyHelper.setHideSurveyStartScreen(context, false);
        }

        if (context.getResources().getBoolean(2131034147)) {
            SurveyHelper.setAutoSurveyFinishScreen(context, true);
        } else {
            SurveyHelper.setAutoSurveyFinishScreen(context, false);
        }

    }

    /**
     * Only kind 2 has a custom form, printed highest degree first. A coefficient of 1 is left out
     * except on the constant term. field.log maps a coefficient to the exponent after a^. For
     * example, {1,0,c} with log[c]=3 prints "x^2 + a^3".
     */
    @Override
    public String toString() {
        switch(this.kind) {
            case 2:
                // Initial capacity allows eight characters per degree; the builder grows if
                // needed.
                StringBuilder builder = new StringBuilder(this.degree() * 8);

                for(int degree = this.degree(); degree >= 0; --degree) {
                    int coeff = this.coefficient(degree);
                    if (coeff != 0) {
                        if (coeff < 0) {
                            builder.append(" - ");
                            coeff = -coeff;
                        } else if (builder.length() > 0) {
                            builder.append(" + ");
                        }

                        if (degree == 0 || coeff != 1) {
                            GaloisField field = (GaloisField)this.source;
                            field.ensureInitialized();
                            if (coeff == 0) {
                                throw new IllegalArgumentException();
                            }

                            int exponent = field.log[coeff];
                            if (exponent == 0) {
                                builder.append('1');
                            } else if (exponent == 1) {
                                builder.append('a');
                            } else {
                                builder.append("a^");
                                builder.append(exponent);
                            }
                        }

                        if (degree != 0) {
                            if (degree == 1) {
                                builder.append('x');
                            } else {
                                builder.append("x^");
                                builder.append(degree);
                            }
                        }
                    }
                }

                return builder.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Kind 6 with three sizes at fixed positions 0, 0.5 and 1; source and payload stay parallel
     * arrays of equal length.
     */
    public Holder(int size, int sigma1, int sigma2) {
        this.kind = 6;
        this.source = new int[]{size, sigma1, sigma2};
        this.payload = new float[]{0.0F, 0.5F, 1.0F};
    }

    /**
     * Kind 6 with two sizes at positions 0 and 1.
     */
    public Holder(int sigma0, int sigma1) {
        this.kind = 6;
        this.source = new int[]{sigma0, sigma1};
        this.payload = new float[]{0.0F, 1.0F};
    }

    /**
     * Kind 3 stores the tables as source and the channel as payload.
     */
    public Holder(String[] tables, kotlinx.coroutines.channels.Channel channel) {
        this.kind = 3;
        this.payload = channel;
        this.kind = 3;
        this.source = tables;
    }

    /**
     * Fills parallel arrays from two lists by index; positions needs at least as many entries as
     * size, and every element must be a non-null Integer or Float, or unboxing fails.
     */
    public Holder(ArrayList size, ArrayList positions) {
        this.kind = 6;
        int count = size.size();
        this.source = new int[count];
        this.payload = new float[count];

        for(int i = 0; i < count; ++i) {
            ((int[])this.source)[i] = (Integer)size.get(i);
            ((float[])this.payload)[i] = (Float)positions.get(i);
        }

    }

    /**
     * Kind 4 for onResult: payload holds the screen and source the captured image.
     */
    public Holder(PhotoSurveyScreen screen, CapturedImage image) {
        this.kind = 4;
        this.payload = screen;
        this.source = image;
    }

    /**
     * Sets only kind, leaving source and payload null; getInstance uses kind 0.
     */
    public Holder(int kind) {
        this.kind = kind;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked because of erasure, so any Throwable, checked or not, is
        // thrown unchanged.
        throw (T) thrown;
    }
}
