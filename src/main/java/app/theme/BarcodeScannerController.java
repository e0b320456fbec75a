/*
 * Keeps one shared controller, built on the first getInstance call, whose three untyped fields
 * serve different methods in different roles. The constructor loads the themed-drawable,
 * navigation-bar and text-size resource arrays into static tables on DrawableThemeManager,
 * NavigationBarThemeManager and TextStyleManager, then keeps those managers in target, scannerView
 * and context. The scanning methods read target as a StartupAuthFragment and scannerView as a
 * ScannerView: startScanner requests camera permission or shows a scanner overlay, onBarcodeResult
 * validates a scanned URI and submits its values, and onScanStopped tears down the overlay.
 * recycleOffscreenItems reads context as a WheelView and the other two fields as lists of views.
 */
package app.theme;

import androidx.core.app.ActivityCompat;

import app.admin.BaseScreen;
import app.admin.AuthCallback4;
import app.admin.StartupAuthFragment;

import app.barcode.ScanResultListener;
import app.barcode.ScannerView;

import app.content.ContentInfoSource;

import androidx.core.content.ContextCompat;

import app.diagnostics.DiagnosticsLogger;

import app.dispatch.ActionDispatcher;

import app.http.TaggedHolder;

import app.survey.alarm.AlarmResultLoader;

import app.survey.export.SurveyException;

import app.util.AppUtils;

import app.wheel.VisibleRange;

import survey.SurveyUtils;

import android.content.ClipDescription;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.AdminActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.WheelView;

public final class BarcodeScannerController implements ContentInfoSource, ScanResultListener
{
    /**
     * Assigned only by getInstance and never cleared in this class.
     */
    public static BarcodeScannerController instance;
    /**
     * These fields are untyped. What each one holds depends on which method last wrote it, so each
     * cast below assumes its matching writer ran before.
     */
    public Object context;
    public Object scannerView;
    public Object target;

    public BarcodeScannerController(Context context) {
        // Each of the three blocks below follows one pattern. It reads a top-level array resource
        // whose entries are ids of nested typed arrays, wraps each nested TypedArray in a holder,
        // and stores the holders in a static array on the manager class, one per theme or size
        // position.
        DrawableThemeManager drawableThemeManager = new DrawableThemeManager();
        drawableThemeManager.currentTheme = 0;
        drawableThemeManager.themeListeners = new ArrayList<>();
        Resources res = context.getResources();
        TypedArray drawablesArray = res.obtainTypedArray(R.array.themedrawables);
        // The static table is sized to the outer array, so a theme index is valid only below
        // drawablesArray.length(). resolveDrawableResource indexes this table directly with
        // currentTheme.
        DrawableThemeManager.themeDrawableArrays = new TaggedHolder[drawablesArray.length()];
        for (int i = 0; i < drawablesArray.length(); i++) {
            int resId = drawablesArray.getResourceId(i, 0);
            TypedArray drawables = context.getResources().obtainTypedArray(resId);
            TaggedHolder holder = new TaggedHolder(13);
            // The nested arrays stay open because the managers later call getResourceId on them.
            // Only the outer arrays are recycled.
            holder.target = drawables;
            DrawableThemeManager.themeDrawableArrays[i] = holder;
        }
        // Recycling happens after the loop because the loop reads length and entries from this
        // array on every pass.
        drawablesArray.recycle();
        target = drawableThemeManager;
        Object navBarThemeManager = new NavigationBarThemeManager();
        ((NavigationBarThemeManager) navBarThemeManager).currentTheme = 0;
        ((NavigationBarThemeManager) navBarThemeManager).themeListeners = new ArrayList<>();
        res = context.getResources();
        TypedArray navArray = res.obtainTypedArray(R.array.themenavigationbar);
        NavigationBarThemeManager.themeDrawableArrays =
                new AlarmResultLoader[navArray.length()];
        for (int i = 0; i < navArray.length(); i++) {
            int resId = navArray.getResourceId(i, 0);
            TypedArray drawables = context.getResources().obtainTypedArray(resId);
            AlarmResultLoader loader = new AlarmResultLoader(12);
            loader.target = drawables;
            NavigationBarThemeManager.themeDrawableArrays[i] = loader;
        }
        navArray.recycle();
        scannerView = navBarThemeManager;
        TextStyleManager textStyleManager = new TextStyleManager();
        // Index 2 is the "Default" entry in TextStyleManager.textSizeByName.
        textStyleManager.textSize = 2;
        textStyleManager.themeVersion = 2;
        textStyleManager.colorListeners = new ArrayList<>();
        textStyleManager.themeListeners = new ArrayList<>();
        res = context.getResources();
        TypedArray textArray = res.obtainTypedArray(R.array.textsizes);
        TextStyleManager.textSizeDrawables = new ActionDispatcher[textArray.length()];
        for (int i = 0; i < textArray.length(); i++) {
            int resId = textArray.getResourceId(i, 0);
            TypedArray names = context.getResources().obtainTypedArray(resId);
            ActionDispatcher dispatcher = new ActionDispatcher(10, false);
            dispatcher.target = names;
            TextStyleManager.textSizeDrawables[i] = dispatcher;
        }
        textArray.recycle();
        this.context = textStyleManager;
    }

    /**
     * Creates the controller lazily, so the context passed on any later call is ignored. The
     * method already holds the class lock, and the inner block takes that same lock again.
     */
    public static synchronized BarcodeScannerController getInstance(Context context) {
        BarcodeScannerController controller;
        synchronized (BarcodeScannerController.class) {
            if (instance == null) {
                instance = new BarcodeScannerController(context);
            }
            controller = instance;
        }
        return controller;
    }

    /**
     * Throws UnsupportedClassVersionError on API level 29 and above. It returns normally below
     * that level.
     */
    public static void ensurePreApi29() {
        if (Build.VERSION.SDK_INT >= 29) {
            throw new UnsupportedClassVersionError(
                    "This function can only be used for API Level < 29.");
        }
    }

    /**
     * Each getter here returns one of the untyped fields, cast to the type the interface asks for.
     */
    @Override
    public final ClipDescription getDescription() {
        return (ClipDescription) this.scannerView;
    }

    @Override
    public final Object getInputContentInfo() {
        // Always null.
        return null;
    }

    @Override
    public final Uri getContentUri() {
        return (Uri) this.context;
    }

    @Override
    public final Uri getLinkUri() {
        return (Uri) this.target;
    }

    @Override
    public final void requestPermission() {
    }

    /**
     * Accepts a scan only when the contents parse as a URI whose path contains "imok" and whose
     * query carries non-empty p and n. For example, path /imok with query p=abc&n=dev1 puts dev1
     * in the device name and abc in the password, then presses submit. Every other case shows the
     * same invalid-barcode alert.
     */
    @Override
    public final void onBarcodeResult(String barcodeFormat, String contents) {
        StartupAuthFragment fragment = (StartupAuthFragment) this.target;
        // With no fragment there is nowhere to report, so the result is dropped without an alert.
        if (fragment == null) {
            return;
        }
        String password = null;
        String imei = null;
        // Both values must be non-null. The URI is parsed from contents, not from barcodeFormat.
        if (contents == null || barcodeFormat == null) {
            app.dialog.AppUtils.showAlert(fragment.getContext(),
                    R.string.invalidbarcode, R.string.invalidbarcodemessage);
        } else {
            try {
                Uri uri = Uri.parse(contents);
                // getPath can return null for some URIs. The resulting exception lands in the
                // catch below, which logs it and shows the alert.
                if (!uri.getPath().contains("imok")) {
                    app.dialog.AppUtils.showAlert(fragment.getContext(),
                            R.string.invalidbarcode, R.string.invalidbarcodemessage);
                } else {
                    // If the password or the name is missing, then this is a bad barcode
                    password = uri.getQueryParameter("p");
                    imei = uri.getQueryParameter("n");
                    if (password == null || password.length() == 0 || imei == null ||
                            imei.length() == 0) {
                        app.dialog.AppUtils.showAlert(fragment.getContext(),
                                R.string.invalidbarcode, R.string.invalidbarcodemessage);
                    } else {
                        // The fields are filled before performClick, so the submit handler sees
                        // the scanned values.
                        fragment.deviceNameField.setText(imei);
                        fragment.passwordField.setText(password);
                        fragment.submitButton.performClick();
                    }
                }
            } catch (Exception e) {
                // The failure is logged under the StartupAuthFragment class.
                DiagnosticsLogger.logThrowable(StartupAuthFragment.class,
                        e);
                app.dialog.AppUtils.showAlert(fragment.getContext(),
                        R.string.invalidbarcode, R.string.invalidbarcodemessage);
            }
        }
    }

    /**
     * Detaches this listener first. When a fragment is present, it removes the overlay, releases
     * the scanner and clears the field, so a repeat call returns at once. When no fragment is
     * present, the listener is attached again and the scanner stays alive.
     */
    public final void onScanStopped() {
        if (scannerView == null) {
            return;
        }
        ((ScannerView) scannerView).setBarcodeScannerV2Listener(null);
        BaseScreen screen = (StartupAuthFragment) target;
        if (screen != null) {
            screen.getAdminActivity().setOverlayView(null, null);
            ((ScannerView) scannerView).release();
            scannerView = null;
        } else {
            ((ScannerView) scannerView).setBarcodeScannerV2Listener(
                    this);
        }
    }

    public void startScanner() {
        StartupAuthFragment fragment = (StartupAuthFragment) target;
        if (fragment == null) {
            return;
        }

        Context context = (Context) this.context;
        // A result of 0 is PERMISSION_GRANTED. Any other value starts a permission request instead
        // of opening the camera.
        if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != 0) {
            AdminActivity adminActivity = fragment.getAdminActivity();
            AuthCallback4 permissionCallback =
                    new AuthCallback4(fragment);
            // While resumePending is set, a second call returns without requesting again.
            // Otherwise the code 2 and the callback are stored on the activity before
            // requestPermissions runs with that same code 2.
            if (adminActivity.resumePending) {
                return;
            }
            adminActivity.pendingPermissionRequest = 2;
            adminActivity.pendingPermissionCallback = permissionCallback;
            adminActivity.resumePending = true;
            ActivityCompat.requestPermissions(adminActivity,
                    new String[]{"android.permission.CAMERA"}, 2);
        } else {
            // Camera facing and focus mode each keep 0 when SurveyUtils throws SurveyException.
            int cameraFacing = 0;
            try {
                cameraFacing = SurveyUtils.getCameraFacing();
            } catch (SurveyException e) {
                // Keep the default
            }
            int cameraFocusMode = 0;
            try {
                cameraFocusMode = SurveyUtils.getCameraFocusMode();
            } catch (SurveyException e) {
                // Keep the default
            }

            // Start the scanner view
            ScannerView scannerView = new ScannerView(context, cameraFacing);
            scannerView.setFocusMode(cameraFocusMode);
            this.scannerView = scannerView;
            // Landscape mode is switched on only when AppUtils reports a landscape context.
            // Otherwise the view keeps its default mode.
            if (AppUtils.isLandscape(context)) {
                ((ScannerView) this.scannerView).setLandscapeMode(true);
            }
            ScannerView scannerView2 = (ScannerView) this.scannerView;
            scannerView2.setBarcodeScannerV2Listener(
                    this);

            // The listener is attached before the view is handed to the activity as an overlay.
            fragment.getAdminActivity().setOverlayView(fragment, scannerView2);
        }
    }

    /**
     * Walks the container's children while tracking each child's item index, starting at
     * startIndex. Children whose index falls inside range.first to range.first + count - 1 are
     * kept. Others are removed and collected, and the updated first index is returned. Example:
     * startIndex 3, four children for items 3 to 6, and range 4 with count 2. Item 3 is removed
     * and startIndex becomes 4. Items 4 and 5 stay. Item 6 is removed from position 2. The result
     * is 4.
     */
    public int recycleOffscreenItems(LinearLayout itemContainer, int startIndex,
                                            VisibleRange range) {
        int adjustedRange = startIndex;
        int currentIndex = 0;
        while (currentIndex < itemContainer.getChildCount()) {
            // The range is inclusive at both ends, so a count of 0 keeps no child.
            if (adjustedRange >= range.first && adjustedRange <= range.first + range.count - 1) {
                currentIndex++;
            } else {
                View view = itemContainer.getChildAt(currentIndex);
                WheelView wheel = (WheelView) this.context;
                int count = wheel.getViewAdapter().getItemCount();
                // When the wheel is not cyclic, indices outside 0..count-1 go to the list in scannerView.
                // All others go to the list in target.
                if (!wheel.isCyclic && (adjustedRange < 0 || adjustedRange >= count)) {
                    List<View> emptyItems = (List<View>) this.scannerView;
                    if (emptyItems == null) {
                        emptyItems = new LinkedList<>();
                    }
                    // The list is created on first use and written back, so later calls keep
                    // adding to the same list.
                    emptyItems.add(view);
                    scannerView = emptyItems;
                } else {
                    // Wrapped item index; the result is not used further
                    int itemIndex = adjustedRange;
                    while (itemIndex < 0) {
                        itemIndex += count;
                    }
                    itemIndex %= count;
                    List<View> cachedItems = (List<View>) this.target;
                    if (cachedItems == null) {
                        cachedItems = new LinkedList<>();
                    }
                    // Like the other list, this one is created on first use and stored back into
                    // its field.
                    cachedItems.add(view);
                    target = cachedItems;
                }
                // currentIndex is not advanced after a removal because the next child shifts into
                // this slot.
                itemContainer.removeViewAt(currentIndex);
                // Removing the first child means the container now starts one item later, so
                // startIndex moves with it. Removals further down leave it unchanged.
                if (currentIndex == 0) {
                    startIndex++;
                }
            }
            adjustedRange++;
        }
        return startIndex;
    }

    /**
     * Leaves all three fields null. An instance built here is never the one getInstance returns.
     */
    public BarcodeScannerController() {
    }
}
