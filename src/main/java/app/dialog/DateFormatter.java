package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;

import com.teltaria.engine.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import prefetch.EcBlock;

/**
 * Small helpers for dialogs, text and drawable bounds.
 */
public final class DateFormatter {

    /** The libraries shipped with the app, each with its licence. */
    public static final String OPEN_SOURCE_LICENSES =
            "This app uses the following open source software:\n\n"
            + "AndroidX libraries\nCopyright The Android Open Source Project\nApache License 2.0\n\n"
            + "Material Components for Android\nCopyright Google LLC\nApache License 2.0\n\n"
            + "Gson\nCopyright Google LLC\nApache License 2.0\n\n"
            + "ZXing\nCopyright ZXing authors\nApache License 2.0\n\n"
            + "Kotlin Standard Library\nCopyright JetBrains s.r.o. and Kotlin Programming Language contributors\nApache License 2.0\n\n"
            + "Licensed under the Apache License, Version 2.0. You may obtain a copy of the License at "
            + "http://www.apache.org/licenses/LICENSE-2.0";

    private DateFormatter() {
    }

    /**
     * Shows the open source licences of the shipped libraries in a dialog with a close button. A
     * failure to build or show the dialog is reported as a SurveyException with code 11.
     */
    public static void refresh(Context context) throws SurveyException {
        try {
            AlertDialog dialog = AppUtils.createAlertBuilder(context).create();
            dialog.setTitle("Open source licenses");
            dialog.setMessage(OPEN_SOURCE_LICENSES);
            // The button only closes the dialog.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, AppHelper.getString(context, R.string.close),
                    (DialogInterface.OnClickListener) null);
            dialog.show();
        } catch (Exception e) {
            throw new SurveyException(11, e);
        }
    }

    /**
     * Base64 text of the first length bytes, on one line with no breaks, as a data URI needs.
     */
    public static String encodeBase64(int length, byte[] bytes) throws IOException {
        if (length < 0 || length > bytes.length) {
            throw new IOException("Invalid length " + length + " for " + bytes.length + " bytes");
        }
        return Base64.encodeToString(bytes, 0, length, Base64.NO_WRAP);
    }

    /**
     * Reads the stream to its end as UTF-8 text, line breaks included. The stream is left open.
     */
    public static String readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = stream.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    /**
     * Largest drawable height that fits a view of the given height: five sixths of it, which
     * leaves a twelfth free above and below. For example, 48 gives 40.
     */
    public static int limitForHeight(int viewHeight) {
        return viewHeight * 5 / 6;
    }

    /**
     * Size of a drawable of width by height shrunk, keeping its aspect ratio, so its height is at
     * most maxHeight; one that already fits keeps its size. For example, 120 by 80 with a limit of
     * 40 gives 60 by 40. A drawable without an intrinsic size (-1) fills a square of maxHeight.
     */
    public static EcBlock scaleToFit(int width, int height, int maxHeight) {
        int fitWidth;
        int fitHeight;
        if (width <= 0 || height <= 0) {
            fitWidth = maxHeight;
            fitHeight = maxHeight;
        } else if (height > maxHeight) {
            fitWidth = Math.round(width * (float) maxHeight / height);
            fitHeight = maxHeight;
        } else {
            fitWidth = width;
            fitHeight = height;
        }
        EcBlock block = new EcBlock();
        block.width = fitWidth;
        block.height = fitHeight;
        return block;
    }
}
