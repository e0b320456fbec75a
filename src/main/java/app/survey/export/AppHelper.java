package app.survey.export;

import android.content.Context;
import android.os.Build;

import app.diagnostics.DiagnosticsLogger;

import app.survey.model.Attachment;
import app.survey.model.SurveyResponse;

import app.sync.CreatedResult;
import app.sync.ElementsJsonWriter;
import app.sync.HttpResult;
import app.sync.SyncHelper;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

import settings.ChoiceItem;

import app.font.FontFileUtil;

import survey.SurveyUtils;

import app.dialog.DialogManager;

import androidx.work.Logger;

public abstract class AppHelper {
    /**
     * Export a survey result and post it to the server.
     *
     * @param contextLoader Interface to environment.
     * @param source Survey result to export.
     * @param recordId Identifier of the sending service.
     * @param module Input device name.
     * @param host Endpoint host name.
     * @return Completion information.
     */
    public static DialogManager submitResults(final Context contextLoader, SurveyResponse source, String recordId, String module, String host) {

        // Every failure is returned with visible false and the exception in progressDialog instead
        // of being thrown.
        final DialogManager outcomeReport = new DialogManager();
        // Collects references to image documents of the result.
        final ArrayList<Attachment> documentCollection = new ArrayList<Attachment>();

        // Look up the site of the active server.
        final String site;
        try {
            site = SurveyUtils.getActiveServerConfig().site;
        } catch (SurveyException errorSe) {
            outcomeReport.visible = false;
            outcomeReport.progressDialog = errorSe;
            return outcomeReport;
        }

        // The writer starts at depth 0 and outside any entries array, as writeSurveyResult
        // expects.
        final ElementsJsonWriter contentDesigner = new ElementsJsonWriter();
        contentDesigner.elementDepth = 0;
        contentDesigner.inEntries = false;

        // Generate data file
        try {
            SurveyResultExporter.writeSurveyResult(contextLoader, source, contentDesigner, recordId, module, site, documentCollection);
        } catch (SurveyException errorSe) {
            outcomeReport.visible = false;
            outcomeReport.progressDialog = errorSe;
            return outcomeReport;
        }

        final HttpResult responseHolder;
        try {
            // The endpoint is host followed by "/pub/1/results". For example, "h" gives
            // "h/pub/1/results".
            responseHolder = SyncHelper.postFile(contentDesigner, String.format("%1$s/pub/1/results", host));
        } catch (SurveyException errorSe) {
            outcomeReport.visible = false;
            outcomeReport.progressDialog = errorSe;
            return outcomeReport;
        }

        // This runs only after a post that did not throw; earlier failures return before it.
        contentDesigner.cleanup();

        if (!responseHolder.success) {
            outcomeReport.visible = false;
            outcomeReport.progressDialog = new SurveyException("Got not response from server", 2);
            return outcomeReport;
        }
        if (responseHolder.body == null) {
            outcomeReport.visible = false;
            outcomeReport.progressDialog = new SurveyException("Got not response from server", 2);
            return outcomeReport;
        }

        if (responseHolder.responseCode == 201) {
            CreatedResult created = (CreatedResult) responseHolder.body;
            DiagnosticsLogger.logDebug(AppHelper.class, "Result created as " + created.id);
            outcomeReport.visible = true;
            return outcomeReport;
        }
        // Post was successful but the response is not "created".
        outcomeReport.visible = false;
        outcomeReport.progressDialog = new SurveyException("Call was ok but not created response", 2);
        return outcomeReport;
    }

    /**
     * A null closeable is ignored. Without a pending cause, close failures propagate. With one,
     * they are attached as suppressed so the original stays the thrown exception.
     */
    public static void closeWithSuppressed(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeException) {
            FontFileUtil.addSuppressedSafely(cause, closeException);
        }
    }

    /**
     * Alternative variant of getString that allows arguments.
     *
     * @param context Interface to environment.
     * @param resId   Context resource ID.
     * @param args    Arguments for formatting.
     * @return Resolved and formatted resource as string.
     */
    public static String getFormattedString(int resId, final Context context, Object... args) {
        // Returns an empty string when the resource lookup fails. If args do not fit the format,
        // the placeholder-replaced text is returned unformatted.
        String langy = "";
        try {
            langy = context.getString(resId);
        } catch (Exception errorEx) {
            DiagnosticsLogger.logError(AppHelper.class, errorEx.toString());
            return "";
        }
        // Placeholders are replaced before formatting, so a "%" inside a replaced value is read by
        // String.format as part of the pattern.
        String vaLengthy = replacePlaceholders(context, langy);
        // Format using args.
        String result = "";
        // On a bad format the unformatted text is returned.
        try {
            result = String.format(vaLengthy, args);
        } catch (Exception errors) {
            DiagnosticsLogger.logError(AppHelper.class, errors.toString());
            result = vaLengthy;
        }
        return result;
    }

    /**
     * Simplified string retrieval, handling known application strings.
     *
     * @param context Interface to environment.
     * @param resId   Context resource ID.
     * @return Resolved resource as string.
     */
    public static String getString(Context context, int resId) {
        // Returns an empty string when the resource lookup fails.
        String langy = "";
        try {
            langy = context.getString(resId);
        } catch (Exception errorEx) {
            DiagnosticsLogger.logError(AppHelper.class, errorEx.toString());
            return "";
        }
        return replacePlaceholders(context, langy);
    }

    /**
     * Move the work database files to the no-backup directory.
     */
    public static final void migrateWorkDatabase(Context context) {
        File databasePath = context.getDatabasePath("androidx.work.workdb");
        int sdkInt = Build.VERSION.SDK_INT;
        // Runs only on API 23 and above, and only when the main database file exists.
        if (sdkInt >= 23 && databasePath.exists()) {
            Logger.get().info(Logger.tagWithPrefix("WrkDbPathHelper"), "Migrating WorkDatabase to the no-backup directory");
            Map<File, File> migrations;
            if (sdkInt >= 23) {
                File sourcePath = context.getDatabasePath("androidx.work.workdb");
                File targetPath;
                if (sdkInt < 23) {
                    targetPath = context.getDatabasePath("androidx.work.workdb");
                } else {
                    File noBackupFilesDir = context.getNoBackupFilesDir();
                    targetPath = new File(noBackupFilesDir, "androidx.work.workdb");
                }
                String[] suffixes = new String[] {"-journal", "-shm", "-wal"};
                int capacity = MapsKt.mapCapacity(suffixes.length);
                Map<File, File> suffixMigrations = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                // Each suffix file moves alongside the main file. The linked map moves the suffix
                // files before the main file.
                for (String suffix : suffixes) {
                    File sourceFile = new File(sourcePath.getPath() + suffix);
                    suffixMigrations.put(sourceFile, new File(targetPath.getPath() + suffix));
                }
                if (suffixMigrations.isEmpty()) {
                    migrations = Collections.singletonMap(sourcePath, targetPath);
                } else {
                    LinkedHashMap<File, File> allMigrations = new LinkedHashMap<>(suffixMigrations);
                    allMigrations.put(sourcePath, targetPath);
                    migrations = allMigrations;
                }
            } else {
                migrations = MapsKt.emptyMap();
            }
            for (Map.Entry<File, File> entry : migrations.entrySet()) {
                File source = entry.getKey();
                File target = entry.getValue();
                if (source.exists()) {
                    // An existing target only draws a warning. The rename result is logged and a
                    // failed rename is not raised.
                    if (target.exists()) {
                        Logger.get().warning(Logger.tagWithPrefix("WrkDbPathHelper"), "Over-writing contents of " + target);
                    }
                    String message = source.renameTo(target) ? "Migrated " + source + "to " + target
                            : "Renaming " + source + " to " + target + " failed";
                    Logger.get().info(Logger.tagWithPrefix("WrkDbPathHelper"), message);
                }
            }
        }
    }

    /**
     * Central placeholder replacement logic.
     *
     * @param context Interface to environment.
     * @param cTree   String for replacements.
     * @return String with any placeholders resolved.
     */
    public static String replacePlaceholders(Context context, String cTree) {
        String vaL = cTree;
        try {
            // Generic wording uses the bundled strings.
            if (context.getResources().getBoolean(2131034112)) {
                vaL = vaL.replace("%APP", context.getString(2131820707));
                vaL = vaL.replace("%SITE", context.getString(2131820736));
                vaL = vaL.replace("%SUPPORTADDR", context.getString(2131820737));
                vaL = vaL.replace("%EMAIL", context.getString(2131820724));
            } else {
                // Look up which site we are talking to.
                ChoiceItem cx;
                try {
                    cx = SurveyUtils.getActiveServerConfig();
                } catch (SurveyException eT) {
                    return vaL;
                }
                vaL = vaL.replace("%APP", context.getString(2131820707));
                vaL = vaL.replace("%SITE", cx.site);
                vaL = vaL.replace("%SUPPORTADDR", cx.supportAddress);
                vaL = vaL.replace("%EMAIL", cx.email);
            }
        } catch (Exception errorEx) {
            // Keep the text as replaced so far.
        }
        return vaL;
    }
}
