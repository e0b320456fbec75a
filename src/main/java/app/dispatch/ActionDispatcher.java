/*
 * Routes callbacks from many unrelated parts of the app through one class: each instance holds a
 * kind code and a target object, and most methods cast target to the type they expect before
 * acting on it, so a method only works on an instance built for it. Constructors either take the
 * target directly or build it from the kind, such as an executor, a main-thread Handler, a
 * ContentInfo builder, an emoji helper, a database or a query string. Alongside the UI and survey
 * callbacks sit Reed-Solomon decoding over a GaloisField target, locale switching that notifies
 * registered activities under a lock, and RecyclerView edge measurements. Two static fields hold
 * the language override, which every instance shares.
 */
package app.dispatch;

import app.admin.AdminSettingsPage;
import app.admin.BaseScreen;
import app.admin.RefreshClickListener;
import app.admin.SurveyClickHandler;
import app.admin.ViewTaskRunnable;

import app.assets.LoadCallback;

import app.barcode.ScannerView;

import jvm.Checks;

import androidx.arch.core.executor.ArchTaskExecutor;

import app.controller.ActivityHolder;
import app.controller.AdminTextUpdater;
import app.controller.HeaderTextRunnable;
import app.controller.IndexListener;
import app.controller.Releasable;

import app.dialog.AppUtils;

import app.diagnostics.DiagnosticsLogger;

import app.ecc.GaloisField;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import app.font.FontFileUtil;

import app.http.TaggedHolder;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

import app.photo.CameraController;



import app.sqlite.BindableStatement;
import app.sqlite.SqlSource;

import app.support.TaskCallback;

import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;

import app.survey.model.AnswerRecord;
import app.survey.model.ImageMetadata;
import app.survey.model.Option;
import app.survey.model.Validation;

import app.survey.widget.DisabledClickListener;
import app.survey.widget.IntervalSelectionListener;
import app.survey.widget.NotchedSliderListener;
import app.survey.widget.OnSignListener;
import app.survey.widget.SliderValueListener;

import androidx.emoji2.viewsintegration.EmojiEditTextHelper;

import app.theme.TextSizeType;
import app.theme.TextStyleManager;

import app.util.Api26Helper;
import app.util.LegacyHelper;

import settings.Holder;


import android.content.ClipData;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import android.content.BroadcastReceiver;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkDatabase;

import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.surveyscreen.BarcodeSurveyScreen;
import com.teltaria.engine.surveyscreen.DeferredAction;
import com.teltaria.engine.surveyscreen.FilterableListScreen;
import com.teltaria.engine.surveyscreen.LinkedDropDownScreen;
import com.teltaria.engine.surveyscreen.SurveyTableFragment;
import com.teltaria.engine.surveyscreen.PhotoSurveyScreen;
import com.teltaria.engine.surveyscreen.ResultScreen;
import com.teltaria.engine.surveyscreen.SelectionScreen;
import com.teltaria.engine.surveyscreen.VideoScreen;
import com.teltaria.engine.widget.ThemedNotchedSlider;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

public class ActionDispatcher
        implements
        TaskCallback,
        LoadCallback,
        SqlSource,
        Releasable,
        DisabledClickListener,
        IntervalSelectionListener,
        NotchedSliderListener,
        IndexListener,
        SliderValueListener,
        OnSignListener {
    /**
     * Static, so every instance shares it; resolveLanguage reads it and switchLanguage sets and
     * clears it.
     */
    public static boolean languageOverridden;
    /**
     * Returned by resolveLanguage while the override flag is set; starts as "en".
     */
    public static String currentLanguage = "en";
    /**
     * Selects which role this instance plays; methods that switch on it, and the casts they make
     * of target, assume the instance was built for that kind.
     */
    public final int kind;
    /**
     * Its type depends on kind and the constructor used; a mismatch shows up as a
     * ClassCastException in whichever method casts it.
     */
    public Object target;
    public ActionDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    /**
     * Builds the target from kind alone: kind 22 takes the shared I/O executor, kind 25 a
     * main-looper Handler whose messages are asynchronous, and every other kind an API-level
     * helper that receives this instance.
     */
    public ActionDispatcher(int kind) {
        this.kind = kind;
        if (kind != 22) {
            if (kind != 25) {
                // Api26Helper on API 26 and later, LegacyHelper below that.
                if (Build.VERSION.SDK_INT >= 26) {
                    this.target = new Api26Helper(this);
                } else {
                    this.target = new LegacyHelper(this);
                }
                return;
            }
            Handler handler;
            Looper looper = Looper.getMainLooper();
            // createAsync exists from API 28; below that, the three-argument constructor with
            // async set to true is reached through reflection.
            if (Build.VERSION.SDK_INT >= 28) {
                handler = Handler.createAsync(looper);
            } else {
                try {
                    handler = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE).newInstance(looper, null, true);
                }
                catch (IllegalAccessException | InstantiationException | NoSuchMethodException exception) {
                    Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", exception);
                    handler = new Handler(looper);
                }
                catch (InvocationTargetException invocationTargetException) {
                    Throwable throwable = invocationTargetException.getCause();
                    if (throwable instanceof RuntimeException) {
                        throw (RuntimeException)throwable;
                    }
                    if (throwable instanceof Error) {
                        throw (Error)throwable;
                    }
                    throw new RuntimeException(throwable);
                }
            }
            this.target = handler;
            return;
        }
        this.target = ArchTaskExecutor.getIOThreadExecutor();
    }
    /**
     * Leaves target null; it must be assigned before any method that casts it runs.
     */
    public ActionDispatcher(int kind, boolean unused) {
        this.kind = kind;
    }
    /**
     * Kind 3 wraps a ContentInfo builder that the setContent methods fill and
     * buildContentInfoCompat finishes.
     */
    public ActionDispatcher(ClipData clipData, int source) {
        this.kind = 3;
        this.target = new ContentInfo.Builder(clipData, source);
    }
    public ActionDispatcher(EditText editText) {
        this.kind = 5;
        this.target = new EmojiEditTextHelper(editText);
    }
    /**
     * Kind 27; a null database fails here rather than at first use.
     */
    public ActionDispatcher(WorkDatabase workDatabase) {
        this.kind = 27;
        Checks.checkNotNull(workDatabase, "workDatabase");
        this.target = workDatabase;
    }
    /**
     * Kind 11; getSql hands this query back unchanged.
     */
    public ActionDispatcher(String query) {
        this.kind = 11;
        Checks.checkNotNull(query, "query");
        this.target = query;
    }
    /**
     * Chooses the language in three steps: a boolean resource, when true, forces the language
     * named in a string resource; otherwise an active override returns currentLanguage; otherwise
     * the default locale's language is used. Any exception, such as a missing resource, yields
     * "en".
     */
    public static String resolveLanguage(Context context) {
        try {
            if (context.getResources().getBoolean(2131034130)) {
                return context.getString(2131820745);
            }
            if (ActionDispatcher.languageOverridden) {
                return currentLanguage;
            }
            return Locale.getDefault().getLanguage();
        }
        catch (Exception exception) {
            return "en";
        }
    }
    /**
     * Supplies no state for any index or position.
     */
    public Object getStateForIndex(int index) {
        return null;
    }
    public Object getStateForPosition(int position) {
        return null;
    }
    /**
     * Binds no values to the statement.
     */
    @Override
    public void bindTo(BindableStatement statement) {
    }
    // Reed-Solomon decoding of the received codewords over the field held in target.
    public void correctErrors(int[] received, int twoS) throws ReedSolomonException {
        // received holds coefficients with the highest degree first and is corrected in place;
        // twoS is the number of check symbols. coefficients is a working copy with leading zeros
        // removed, so received itself keeps its length for the position arithmetic at the end.
        int[] coefficients = received;
        // An empty array has no polynomial to decode and is rejected.
        if (received.length == 0) {
            throw new IllegalArgumentException();
        }
        int length = received.length;
        GaloisField field = (GaloisField)this.target;
        // Example: {0, 0, 5, 7} is trimmed to {5, 7}, while {0, 0, 0} becomes the field's zero
        // polynomial.
        if (length > 1 && received[0] == 0) {
            int firstNonZero;
            for (firstNonZero = 1; firstNonZero < length && received[firstNonZero] == 0; firstNonZero++) {
            }
            if (firstNonZero == length) {
                field.ensureInitialized();
                coefficients = (int[])field.zero.payload;
            } else {
                int trimmedLength = length - firstNonZero;
                coefficients = new int[trimmedLength];
                System.arraycopy(received, firstNonZero, coefficients, 0, trimmedLength);
            }
        }
        // Syndrome i is the received polynomial's value at the field element with exponent
        // generatorBase + i; if all twoS of them are zero the codeword is valid.
        int[] syndromes = new int[twoS];
        boolean noError = true;
        for (int i = 0; i < twoS; ++i) {
            int expIndex = field.generatorBase + i;
            field.ensureInitialized();
            int point = field.values[expIndex];
            int evaluation;
            // At 0 only the constant term, the last coefficient, survives; at 1 every power equals
            // 1, so the value is the XOR of all coefficients.
            if (point == 0) {
                evaluation = coefficients[coefficients.length - 1];
            } else if (point == 1) {
                evaluation = 0;
                for (int j = 0; j < coefficients.length; j++) {
                    evaluation ^= coefficients[j];
                }
            } else {
                // Horner's rule from the highest coefficient: for {a, b, c} the value is (a·x XOR
                // b)·x XOR c, with field multiplication.
                int coefficientCount = coefficients.length;
                evaluation = coefficients[0];
                for (int j = 1; j < coefficientCount; j++) {
                    evaluation = field.multiply(point, evaluation) ^ coefficients[j];
                }
            }
            // Stored in reverse, so the first syndrome lands in the last slot, the constant-term
            // position of a highest-first array.
            syndromes[twoS - 1 - i] = evaluation;
            if (evaluation != 0) {
                noError = false;
            }
        }
        // With no nonzero syndrome, received is left untouched.
        if (noError) {
            return;
        }
        // Starts the Euclidean run between x^twoS and the syndrome polynomial; the swap makes
        // rLast the one of higher degree.
        Holder rLast = new Holder(field, syndromes);
        Holder r = field.buildMonomial(twoS, 1);
        if (r.degree() >= rLast.degree()) {
            Holder swap = r;
            r = rLast;
            rLast = swap;
        }
        field.ensureInitialized();
        // t starts at 1 and tLast at 0, so each t is the multiplier that turns the syndrome
        // polynomial into the current remainder r.
        Holder tLast = field.zero;
        field.ensureInitialized();
        Holder t = field.one;
        // Extended Euclidean algorithm until the remainder degree drops below twoS / 2.
        while (r.degree() >= twoS / 2) {
            // A zero divisor would stall the division, so it is reported as a decoding failure.
            if (r.isZero()) {
                throw new ReedSolomonException("r_{i-1} was zero");
            }
            field.ensureInitialized();
            Holder quotient = field.zero;
            // Long division of rLast by r: each step cancels rLast's leading term by subtracting
            // scale·x^degreeDiff·r, where scale is rLast's leading coefficient divided by r's, and
            // adds that monomial to quotient.
            int leadingTermInverse = field.inverse(r.coefficient(r.degree()));
            while (rLast.degree() >= r.degree() && !rLast.isZero()) {
                int degreeDiff = rLast.degree() - r.degree();
                int scale = field.multiply(rLast.coefficient(rLast.degree()), leadingTermInverse);
                quotient = quotient.add(field.buildMonomial(degreeDiff, scale));
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                GaloisField rField = (GaloisField)r.source;
                Holder product;
                if (scale == 0) {
                    rField.ensureInitialized();
                    product = rField.zero;
                } else {
                    int[] rCoefficients = (int[])r.payload;
                    int rLength = rCoefficients.length;
                    // The degreeDiff zero slots left at the end shift r up by degreeDiff degrees,
                    // since the arrays run from the highest degree down.
                    int[] productCoefficients = new int[degreeDiff + rLength];
                    for (int k = 0; k < rLength; k++) {
                        productCoefficients[k] = rField.multiply(rCoefficients[k], scale);
                    }
                    product = new Holder(rField, productCoefficients);
                }
                // In a binary field subtraction is XOR, so adding the product removes rLast's
                // leading term and its degree falls.
                rLast = rLast.add(product);
            }
            // Both polynomials must come from the same field object before they can be multiplied.
            GaloisField tField = (GaloisField)t.source;
            GaloisField quotientField = (GaloisField)quotient.source;
            if (!quotientField.equals(tField)) {
                throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
            }
            Holder product;
            // Schoolbook multiplication: term i of quotient times term j of t lands at index i +
            // j, and terms with equal index combine by XOR. Example: lengths 2 and 3 give 4
            // coefficients.
            if (!quotient.isZero() && !t.isZero()) {
                int[] quotientCoefficients = (int[])quotient.payload;
                int quotientLength = quotientCoefficients.length;
                int[] tCoefficients = (int[])t.payload;
                int tLength = tCoefficients.length;
                int[] productCoefficients = new int[quotientLength + tLength - 1];
                for (int i = 0; i < quotientLength; i++) {
                    int quotientCoefficient = quotientCoefficients[i];
                    for (int j = 0; j < tLength; j++) {
                        productCoefficients[i + j] ^= quotientField.multiply(quotientCoefficient, tCoefficients[j]);
                    }
                }
                product = new Holder(quotientField, productCoefficients);
            } else {
                quotientField.ensureInitialized();
                product = quotientField.zero;
            }
            // nextT = quotient·t + tLast, the same recurrence that produced the new remainder from
            // rLast.
            Holder nextT = product.add(tLast);
            // After division the remainder must have a lower degree than the divisor, otherwise
            // the loop could not terminate.
            if (rLast.degree() >= r.degree()) {
                throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
            }
            // Shift one step: the old divisor becomes rLast and the remainder becomes r, and t
            // moves along the same way.
            Holder swap = rLast;
            rLast = r;
            r = swap;
            tLast = t;
            t = nextT;
        }
        // Dividing t and r by t(0) normalises the error locator sigma to a constant term of 1 and
        // gives the error evaluator omega; a zero t(0) can't be normalised.
        int sigmaTildeAtZero = t.coefficient(0);
        if (sigmaTildeAtZero == 0) {
            throw new ReedSolomonException("sigmaTilde(0) was zero");
        }
        int inverse = field.inverse(sigmaTildeAtZero);
        Holder[] sigmaOmega = {t.scale(inverse), r.scale(inverse)};
        Holder sigma = sigmaOmega[0];
        Holder omega = sigmaOmega[1];
        // The locator's degree is the number of errors, and its roots are the inverses of the
        // error locations.
        int numErrors = sigma.degree();
        int[] errorLocations;
        // With one error the locator is 1 + X·x, so its degree-1 coefficient is the location X
        // itself.
        if (numErrors == 1) {
            errorLocations = new int[]{sigma.coefficient(1)};
        } else {
            errorLocations = new int[numErrors];
            int found = 0;
            // Otherwise every nonzero field element is tried in a Chien search, stopping once
            // numErrors roots are found; fewer roots than the degree means the errors can't be
            // corrected.
            for (int i = 1; i < field.size && found < numErrors; i++) {
                if (sigma.evaluate(i) == 0) {
                    errorLocations[found] = field.inverse(i);
                    found++;
                }
            }
            if (found != numErrors) {
                throw new ReedSolomonException("Error locator degree does not match number of roots");
            }
        }
        int errorCount = errorLocations.length;
        int[] errorMagnitudes = new int[errorCount];
        // Forney's formula: magnitude i is omega(Xi⁻¹) divided by the product over j ≠ i of (1 +
        // Xj·Xi⁻¹).
        for (int i = 0; i < errorCount; i++) {
            int locationInverse = field.inverse(errorLocations[i]);
            int denominator = 1;
            for (int j = 0; j < errorCount; j++) {
                if (i != j) {
                    int term = field.multiply(errorLocations[j], locationInverse);
                    // Flipping the low bit adds 1 in a binary field, giving the factor 1 +
                    // Xj·Xi⁻¹.
                    denominator = field.multiply(denominator, (term & 1) == 0 ? term | 1 : term & ~1);
                }
            }
            int magnitude = errorMagnitudes[i] = field.multiply(omega.evaluate(locationInverse), field.inverse(denominator));
            // With a nonzero generatorBase the magnitude needs one more factor of Xi⁻¹.
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(magnitude, locationInverse);
            }
        }
        // A location α^k marks the degree-k coefficient, which sits k places from the end.
        // Example: length 10 and log 3 flip index 6. A log larger than the last index is rejected
        // as a bad location.
        for (int i = 0; i < errorLocations.length; i++) {
            int lastIndex = received.length - 1;
            int location = errorLocations[i];
            field.ensureInitialized();
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            int position = lastIndex - field.log[location];
            if (position < 0) {
                throw new ReedSolomonException("Bad error location");
            }
            received[position] ^= errorMagnitudes[i];
        }
    }
    public void switchLanguage(Context context, String language) {
        DiagnosticsLogger.logAction(ActionDispatcher.class, "Switching language to " + language);
        boolean overridden = ActionDispatcher.languageOverridden;
        int index = 0;
        if (overridden) {
            if (currentLanguage == language) {
                ActionDispatcher.languageOverridden = false;
            }
        } else if (language != Locale.getDefault().getLanguage()) {
            currentLanguage = Locale.getDefault().getLanguage();
            ActionDispatcher.languageOverridden = true;
        }
        Configuration configuration = new Configuration();
        // Maps the code to a Locale: "zh_Hans" in any case or "zh" gives simplified Chinese,
        // "zh_Hant" gives traditional Chinese, "pt_BR" gives Brazilian Portuguese, and any other
        // code gives a Locale for that language alone.
        Locale locale = language.compareToIgnoreCase("zh_Hans") != 0 && language.compareTo("zh") != 0 ? (language.compareToIgnoreCase("zh_Hant") == 0 ? Locale.TRADITIONAL_CHINESE : (language.compareToIgnoreCase("pt_BR") == 0 ? new Locale("pt", "BR") : new Locale(language))) : Locale.SIMPLIFIED_CHINESE;
        // The locale becomes both the JVM default and the context's resource configuration, so
        // later lookups through either path use it.
        Locale.setDefault(locale);
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, null);
        // Here target is the listener list; the lock is the same one held by addListener and
        // removeListener, so the list can't change while it is walked.
        synchronized (this) {
            if (((ArrayList)this.target).size() == 0) {
                return;
            }
            ArrayList listeners = (ArrayList)this.target;
            int size = listeners.size();
            while (index < size) {
                ActivityHolder holder = (ActivityHolder)listeners.get(index);
                index++;
                // Holders of kind 0 carry an AdminActivity and all others a SurveyActivity; each
                // gets its text refresh posted through one of its views, so the refresh runs on
                // the UI thread.
                if (holder.kind == 0) {
                    AdminActivity adminActivity = (AdminActivity)holder.activity;
                    adminActivity.pageSwitcher.post(new AdminTextUpdater(adminActivity, 1));
                    continue;
                }
                SurveyActivity surveyActivity = (SurveyActivity)holder.activity;
                surveyActivity.captureLayout.post(new HeaderTextRunnable(surveyActivity, 1));
            }
        }
    }
    /**
     * Handles no extra action and always reports false.
     */
    public boolean performExtraAction(int action, int argument, Bundle bundle) {
        return false;
    }
    @Override
    public void onDisabledClick() {
        // Kind 14, a tap on a FilterableListScreen's field while typing is off, shows the list.
        // Any other kind expects an AdminActivity and refreshes its current page only if one is
        // shown.
        switch (this.kind) {
            case 14:
                ((FilterableListScreen)this.target).showList();
                return;
            default: {
                AdminActivity adminActivity = (AdminActivity)this.target;
                if (adminActivity.pageSwitcher.getCurrentView() != null) {
                    ((BaseScreen)adminActivity.pageSwitcher.getCurrentView()).refresh();
                }
                return;
            }
        }
    }
    /**
     * Finishes the kind-3 builder and wraps the built ContentInfo.
     */
    public TaggedHolder buildContentInfoCompat() {
        return new TaggedHolder(((ContentInfo.Builder)this.target).build());
    }
    public void setContentExtras(Bundle bundle) {
        ((ContentInfo.Builder)this.target).setExtras(bundle);
    }
    /**
     * Synchronized on this, like the notification block in switchLanguage.
     */
    public synchronized void addListener(ActivityHolder activityHolder) {
        ((ArrayList)this.target).add(activityHolder);
    }
    public void setContentUri(Uri uri) {
        ((ContentInfo.Builder)this.target).setLinkUri(uri);
    }
    public void setContentFlags(int flags) {
        ((ContentInfo.Builder)this.target).setFlags(flags);
    }
    public synchronized void removeListener(ActivityHolder activityHolder) {
        ((ArrayList)this.target).remove(activityHolder);
    }
    @Override
    public void onIntervalChanged(int interval, boolean pressed) {
        // Every change marks the screen as answered and stops waiting for a load; the answer is
        // saved and rules are run only when the slider is released (pressed false).
        SelectionScreen screen = (SelectionScreen)this.target;
        screen.hasSelection = true;
        StringBuilder sb = new StringBuilder("Interval changed to ").append(interval).append(pressed ? " IS Pressed" : " NOT Pressed");
        DiagnosticsLogger.logDebug(SelectionScreen.class, sb.toString());
        int index = 0;
        screen.waitForLoad(false);
        if (!pressed) {
            // The selected tag of the released slider is the answer that is persisted and matched
            // against rules.
            ImageMetadata selectedTag = (ImageMetadata)screen.slider.getSelectedTag();
            screen.persistSelection(selectedTag);
            ArrayList rules;
            try {
                rules = FontFileUtil.queryJoined(screen.getContext(), screen.getScreen(), null, selectedTag);
            }
            catch (SurveyException surveyException) {
                DiagnosticsLogger.logAppException(SelectionScreen.class, surveyException);
                screen.validateAnswer();
                return;
            }
            DiagnosticsLogger.logDebug(SelectionScreen.class, "Got " + rules.size() + " rules for answer");
            int size = rules.size();
            while (index < size) {
                Validation rule = (Validation)rules.get(index);
                index++;
                // Each rule whose condition tree holds for the current answer record is run. A
                // SurveyException ends the loop and leaves later rules unchecked, but validation
                // still follows.
                try {
                    Context context = screen.getContext();
                    AnswerRecord record = screen.getOrCreateAnswerRecord(true);
                    if (FontFileUtil.queryConditionTree(context, rule, record.recordId, record.score)) {
                        DiagnosticsLogger.logDebug(SelectionScreen.class, "Rule " + rule.surveyId + " is valid for answer");
                        screen.runRule(rule);
                        continue;
                    }
                    DiagnosticsLogger.logDebug(SelectionScreen.class, "Rule " + rule.surveyId + " is invalid for answer");
                }
                catch (SurveyException surveyException) {
                    DiagnosticsLogger.logAppException(SelectionScreen.class, surveyException);
                    break;
                }
            }
        }
        screen.validateAnswer();
    }
    @Override
    public void onLoaded(int code, Serializable extra) {
        String message;
        // Turns the result code into its constant name for logging; an unknown code logs an empty
        // message.
        switch (code) {
            case 11: {
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            }
            case 10: {
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            }
            case 8: {
                message = "RESULT_PARSE_EXCEPTION";
                break;
            }
            case 7: {
                message = "RESULT_IO_EXCEPTION";
                break;
            }
            case 6: {
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            }
            case 5: {
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            }
            case 4: {
                message = "RESULT_NOT_WRITABLE";
                break;
            }
            case 3: {
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            }
            case 2: {
                message = "RESULT_ALREADY_INSTALLED";
                break;
            }
            case 1: {
                message = "RESULT_INSTALL_SUCCESS";
                break;
            }
            default: {
                message = "";
            }
        }
        // Codes 6, 7 and 8 are errors and expect extra to be a Throwable; other codes are logged
        // at debug level. In every case the code is then set as the receiver's result code.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", message, (Throwable)extra);
        } else {
            Log.d("ProfileInstaller", message);
        }
        ((BroadcastReceiver)this.target).setResultCode(code);
    }
    @Override
    public void onException(SurveyException surveyException) {
        // For kind 2 the settings page clears its pending flag. A network error is offered as a
        // retry dialog up to two times in a row (counter 0, then 1); after that, or for any other
        // error, the counter resets and the error dialog shows.
        switch (this.kind) {
            case 2: {
                AdminSettingsPage page = (AdminSettingsPage)this.target;
                page.purchasePending = false;
                if (AppUtils.isNetworkException(surveyException) && page.counter < 2) {
                    page.counter = page.counter + 1;
                    AppUtils.showOkDialog(page.getContext(), 2131821203, 2131821183, new RefreshClickListener(this, 2));
                    return;
                }
                page.counter = 0;
                SurveyResultExporter.showErrorDialog(page.getContext(), surveyException, new SurveyClickHandler(6, this));
                return;
            }
        }
        // Every other kind treats target as a ResultScreen: it shows an alert and re-enables both
        // buttons.
        ResultScreen resultScreen = (ResultScreen)this.target;
        AppUtils.showAlert(resultScreen.getContext(), 2131820810, 2131820771);
        resultScreen.primaryButton.setEnabled(true);
        resultScreen.emailButton.setEnabled(true);
    }
    @Override
    public void release() {
        // Kind 13 closes the barcode camera only if it was opened and a scanner exists: the
        // orientation listener is disabled and the close task is started under the camera lock,
        // and an error is logged if it doesn't start. Any other kind stops a video that is
        // playing.
        switch (this.kind) {
            case 13: {
                BarcodeSurveyScreen barcodeScreen = (BarcodeSurveyScreen)this.target;
                if (barcodeScreen.cameraOpened) {
                    ScannerView scanner = barcodeScreen.barcodeCapture.scanner;
                    if (scanner != null) {
                        CameraController controller = scanner.cameraManager;
                        controller.orientationListener.listener.disable();
                        if (!controller.cameraLock.startTask(controller.closeTask)) {
                            DiagnosticsLogger.logError(CameraController.class, "Failed to start camera close thread");
                        }
                    }
                }
                return;
            }
            default: {
                VideoScreen videoScreen = (VideoScreen)this.target;
                if (videoScreen.playing) {
                    videoScreen.releaseVideo();
                }
                return;
            }
        }
    }

    /**
     * The slider's parent row is tagged with the row's Option, and the slider itself is tagged
     * with the answers it can pick, indexed by the selected notch.
     */
    public void onSliderChanged(ThemedNotchedSlider slider, boolean pressed) {
        View row = (TableRow)slider.getParent();
        Option option = (Option)row.getTag();
        ImageMetadata[] answers = (ImageMetadata[])slider.getTag();
        ImageMetadata selected = answers[slider.getSelected()];
        SurveyTableFragment matrixScreen = (SurveyTableFragment)this.target;
        // Finds this row among the table's children; answered is offset by one, so the row at
        // child index 3 sets answered[2].
        for (int index = 0; index < ((TableLayout)row.getParent()).getChildCount(); ++index) {
            if (((TableLayout)row.getParent()).getChildAt(index) != row) continue;
            matrixScreen.answered[index - 1] = true;
        }
        slider.setValidationAlpha(0);
        // On release every answer in the row is saved, with only the selected one saved as true,
        // and then the rules for the selected answer run; validation runs on every change.
        if (!pressed) {
            for (ImageMetadata answer : answers) {
                if (answer == selected) {
                    matrixScreen.saveAnswer(option, selected, true);
                } else {
                    matrixScreen.saveAnswer(option, answer, false);
                }
            }
            SurveyTableFragment.runValidRules(matrixScreen, option, selected);
        }
        matrixScreen.validateAnswer();
    }
    @Override
    public void onSuccess(String message) {
        // Kind 2 clears the settings page's pending flag and retry counter and shows the message
        // in a dialog; any other kind shows the result screen.
        switch (this.kind) {
            case 2: {
                AdminSettingsPage page = (AdminSettingsPage)this.target;
                page.purchasePending = false;
                page.counter = 0;
                AppUtils.showOkDialogWithMessage(page.getContext(), 2131821184, message, new RefreshClickListener(this, 0));
                return;
            }
        }
        ((ResultScreen)this.target).showResult();
    }
    @Override
    public void onFailure(String message) {
        // For kind 2 this mirrors onSuccess with a different title and listener; other kinds show
        // an alert and re-enable the result screen's buttons.
        switch (this.kind) {
            case 2: {
                AdminSettingsPage page = (AdminSettingsPage)this.target;
                page.purchasePending = false;
                page.counter = 0;
                AppUtils.showOkDialogWithMessage(page.getContext(), 2131821182, message, new RefreshClickListener(this, 1));
                return;
            }
        }
        ResultScreen resultScreen = (ResultScreen)this.target;
        AppUtils.showAlert(resultScreen.getContext(), 2131820810, 2131820771);
        resultScreen.primaryButton.setEnabled(true);
        resultScreen.emailButton.setEnabled(true);
    }
    @Override
    public void onCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }
    public void removeChildAt(int index) {
        // The RecyclerView is told the child is detaching and its animation is cleared before
        // removal; if there is no child at that index this step is skipped, but removeViewAt is
        // still called.
        RecyclerView recyclerView = (RecyclerView) this.target;
        View view = recyclerView.getChildAt(index);
        if (view != null) {
            recyclerView.onChildDetachedFromWindow(view);
            view.clearAnimation();
        }
        recyclerView.removeViewAt(index);
    }
    public View getViewAt(int index) {
        return ((RecyclerView.LayoutManager) this.target).getChildAt(index);
    }
    public int getViewLeftBound(View view) {
        // Left edge including the item decoration and the left margin. Example: left 40,
        // decoration 8 and margin 4 give 28.
        RecyclerView.LayoutParams recyclerLayoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
        return view.getLeft() - ((RecyclerView.LayoutManager) this.target).getLeftDecorationWidth(view) - recyclerLayoutParams.leftMargin;
    }
    public int getViewRightBound(View view) {
        // Right edge extended the same way. Example: right 200, decoration 8 and margin 4 give
        // 212.
        RecyclerView.LayoutParams recyclerLayoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
        return view.getRight() + ((RecyclerView.LayoutManager) this.target).getRightDecorationWidth(view) + recyclerLayoutParams.rightMargin;
    }
    public int getRemainingCount() {
        RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager) this.target;
        // The end of the layout's content area: its width minus the right padding.
        return layoutManager.getWidth() - layoutManager.getPaddingRight();
    }
    public int getItemCountValue() {
        // The start of the layout's content area.
        return ((RecyclerView.LayoutManager) this.target).getPaddingLeft();
    }
    @Override
    public String getSql() {
        // The query string stored by the kind-11 constructor.
        return (String) this.target;
    }
    @Override
    public void onIndexChanged(int saveMode) {
        // Only one save can be pending at a time, and further changes are ignored while
        // pendingSave is set. If capture has started the save is posted to run later; otherwise it
        // runs at once with the given mode.
        PhotoSurveyScreen screen = (PhotoSurveyScreen) this.target;
        if (screen.pendingSave) {
            return;
        }
        screen.pendingSave = true;
        screen.saveMode = saveMode;
        if (screen.captureStarted) {
            screen.post(new DeferredAction(1, this));
            return;
        }
        PhotoSurveyScreen.performPendingSave(screen);
    }
    public void clampScrollOffset(int delta) {
        WheelView wheelView = (WheelView) this.target;
        // Scrolls first and then clamps; when a bound is reached, any fling in progress is
        // stopped.
        wheelView.doScroll(delta);
        int height = wheelView.getHeight();
        int offset = wheelView.scrollingOffset;
        // Keeps scrollingOffset within [−height, height]. Example: height 300 and offset 340
        // give 300.
        if (offset > height) {
            wheelView.scrollingOffset = height;
            wheelView.scroller.forceFinished(true);
        } else {
            int minOffset = -height;
            if (offset < minOffset) {
                wheelView.scrollingOffset = minOffset;
                wheelView.scroller.forceFinished(true);
            }
        }
    }
    public int resolveResourceId(int resId) {
        // An id is replaced only when TextStyleManager registers it with the TextSizeType of
        // ordinal 0. It is then replaced by the TypedArray's entry at index 1, with resId as the
        // fallback if that entry has none. Every other id is returned unchanged.
        HashMap textSizeByResId = TextStyleManager.textSizeByResId;
        if (!textSizeByResId.containsKey(resId) || ((TextSizeType)textSizeByResId.get(Integer.valueOf(resId))).ordinal() != 0) {
            return resId;
        }
        return ((TypedArray) this.target).getResourceId(1, resId);
    }
    public void onMenuStateChanged(MenuBuilder menuItemBase, boolean closeAll) {
        // Forwarded to the host's presenter callback; nothing is forwarded without one.
        MenuPresenter.Callback callback = (MenuPresenter.Callback)this.target;
        if (callback != null) {
            callback.onCloseMenu(menuItemBase, closeAll);
        }
    }
    /**
     * Returns the callback's answer, or false when there is no callback.
     */
    public boolean onMenuItemSelected(MenuBuilder menuItemBase) {
        MenuPresenter.Callback callback = (MenuPresenter.Callback) this.target;
        if (callback != null) {
            return callback.onOpenSubMenu(menuItemBase);
        }
        return false;
    }
    public void showOverlay(int mode) {
        // setupOverlay runs on every call, the rest only while dirty is false: the overlay starts
        // invisible with an empty input and a disabled button, is shown as a dialog, and then a
        // follow-up task is posted to the overlay view.
        LinkedDropDownScreen screen = (LinkedDropDownScreen)this.target;
        screen.setupOverlay(mode);
        if (screen.dirty) {
            return;
        }
        View overlayView = screen.overlayView;
        overlayView.setVisibility(View.INVISIBLE);
        screen.overlayInput.setText("");
        screen.overlayButton.setEnabled(false);
        screen.showOverlay();
        screen.showDialog(overlayView, screen.watcher);
        screen.dirty = true;
        overlayView.postInvalidate();
        overlayView.post(new ViewTaskRunnable(27, screen));
    }
}
