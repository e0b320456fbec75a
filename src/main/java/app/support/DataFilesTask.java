/*
 * Packs the engine database, plus the resource directory and backup when present, into one temp
 * zip in the cache directory, then either copies that zip to public Downloads or takes the send
 * branch. run works in a fixed order: it checks the database file, creates and fills the zip,
 * closes it, and only then reads it back for the chosen route. The save route is picked by Android
 * version, with MediaStore on API 29 and later and a direct file copy before that. Each outcome
 * sets resultMessage or exception for the caller. Once the zip is closed, the temp file is deleted
 * on every outcome.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.survey.db.SurveyDatabaseHelper;
import app.diagnostics.DiagnosticsLogger;
import app.dialog.AppUtils;
import app.survey.export.SurveyException;
import settings.Holder;
import survey3.SurveyLoader;
import app.sync.StateStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the database file, the resource directory and the backup file into one temp file. With
 * saveLocally set, the zip is saved as "teltaRia.data" in Downloads. The send path always ends
 * in Exception.
 */
public final class DataFilesTask extends SurveyTask {
    /**
     * Set once in the constructor; setupDialog uses it for the dialog text and run uses it to
     * choose between the save and send branches.
     */
    public final boolean saveLocally;

    public DataFilesTask(Context c, boolean saveParam) {
        super(c);
        saveLocally = saveParam;
    }

    @Override
    public final void setupDialog() {
        this.setTitle("Troubleshooting", 2);
        if (this.saveLocally) {
            this.setDialogMessage("Saving application data");
        } else {
            this.setDialogMessage("Sending application data");
        }
    }

    @Override
    public final TaskResult run() {
        DiagnosticsLogger.logAction(DeviceAuthTask.class, "Starting data files upload");
        SurveyTask.pause();

        SurveyDatabaseHelper dbHelper = SurveyDatabaseHelper.instance;
        Context context = this.context;
        // The database is looked up by its fixed name, and it is the only input that must exist:
        // without it the task stops with 0xF0 before any temp file is made.
        File dbFile = context.getDatabasePath("teltaria.engine.db");
        File resourceDirectory = SurveyDatabaseHelper.getResourceDirectory(context);
        SurveyDatabaseHelper.getDatabaseFile(context);
        File backupFile = SurveyDatabaseHelper.getDatabaseBackupFile(context);
        if (dbFile != null && dbFile.exists()) {
            File cacheDir = context.getCacheDir();
            FileOutputStream outputStream;
            ZipOutputStream zipStream;
            File tempFile;
            try {
                // A null suffix makes Java use ".tmp". deleteOnExit also covers returns that do
                // not delete the file themselves, such as a failed zip write.
                tempFile = File.createTempFile("trouble", null, cacheDir);
                tempFile.deleteOnExit();
                outputStream = new FileOutputStream(tempFile);
            } catch (IOException ex) {
                DiagnosticsLogger.logTechnical(DataFilesTask.class, "Failed to create temp file");
                this.resultMessage = "Unable to upload application data\n\nResult Code: 0xF5";
                return TaskResult.Failure;
            }
            // The zip stream wraps the file stream, so closing it later also closes outputStream.
            zipStream = new ZipOutputStream(outputStream);
            try {
                // Entries are named by bare file name, so the database and backup sit at the top
                // level of the archive.
                zipStream.putNextEntry(new ZipEntry(dbFile.getName()));
                AppUtils.writeFileToZip(dbFile, zipStream);
                zipStream.closeEntry();
                // The resource directory and the backup are optional; if either is missing it is
                // simply left out and the zip still holds the database.
                if (resourceDirectory.exists()) {
                    // The whole directory is handed to AppUtils with an empty prefix string.
                    AppUtils.addToZip(resourceDirectory, "", zipStream);
                }
                if (backupFile.exists()) {
                    zipStream.putNextEntry(new ZipEntry(backupFile.getName()));
                    AppUtils.writeFileToZip(backupFile, zipStream);
                    zipStream.closeEntry();
                }
            } catch (IOException ex) {
                DiagnosticsLogger.logThrowable(DataFilesTask.class, ex);
                // Any write failure while building the archive is reported as exception code 11,
                // the same code the send branch uses.
                this.exception = new SurveyException(11, ex);
                return TaskResult.Exception;
            }
            try {
                // Closing the zip writes its central directory, so it must happen before the temp
                // file is copied; otherwise the copy would not be a complete archive. Close errors
                // are only logged and the task carries on.
                zipStream.close();
            } catch (IOException ex) {
                DiagnosticsLogger.logThrowable(DataFilesTask.class, ex);
            }
            try {
                // Usually already closed by zipStream.close(); a second close on a file stream
                // does nothing.
                outputStream.close();
            } catch (IOException ex) {
                DiagnosticsLogger.logThrowable(DataFilesTask.class, ex);
            }
            if (saveLocally) {
                int sdkInt = Build.VERSION.SDK_INT;
                // MediaStore.Downloads and RELATIVE_PATH exist only from API 29, so older devices
                // write straight into the public Downloads folder.
                if (sdkInt >= 29) {
                    try {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.TITLE, "teltaRia.data");
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "teltaRia.data");
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
                        // RELATIVE_PATH places the new item in the Downloads collection under the
                        // display name set above.
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                        // Any exception from the insert, the open or the copy reaches the outer
                        // catch and reports 0xD9. Mode "wt" truncates the target before writing.
                        Uri uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                        OutputStream fout = context.getContentResolver().openOutputStream(uri, "wt");
                        try {
                            FileInputStream fin = new FileInputStream(tempFile);
                            byte[] buffer = new byte[1024];
                            int len;
                            // Copies in 1 KB chunks until read returns -1 at end of file.
                            while ((len = fin.read(buffer)) > 0) {
                                fout.write(buffer, 0, len);
                            }
                            fin.close();
                        } catch (IOException ex) {
                            // An I/O error during the copy closes the MediaStore stream, drops the
                            // temp zip and reports the same 0xD9 code as the outer catch.
                            fout.close();
                            DiagnosticsLogger.logThrowable(DataFilesTask.class, ex);
                            tempFile.delete();
                            this.resultMessage = "Unable to upload application data\n\nResult Code: 0xD9";
                            return TaskResult.Failure;
                        }
                        fout.close();
                        tempFile.delete();
                        this.resultMessage = "Successfully saved application data\n\nResult Code: 0xG1";
                    } catch (Exception e) {
                        DiagnosticsLogger.logThrowable(DataFilesTask.class, e);
                        tempFile.delete();
                        this.resultMessage = "Unable to upload application data\n\nResult Code: 0xD9";
                        return TaskResult.Failure;
                    }
                } else {
                    File publicDownloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    // The legacy route needs an existing, writable Downloads folder; if it is
                    // missing, 0xD3 is reported before any copy is attempted.
                    if (publicDownloadsFolder == null || !publicDownloadsFolder.exists()
                            || !publicDownloadsFolder.canWrite()) {
                        tempFile.delete();
                        resultMessage = "Unable to upload application data\n\nResult Code: 0xD3";
                        return TaskResult.Failure;
                    }
                    File destFile = new File(publicDownloadsFolder, "teltaRia.data");
                    // An existing "teltaRia.data" is replaced. If it cannot be deleted, the
                    // task fails with 0xD7 rather than copying over it.
                    if (destFile.exists() && !destFile.delete()) {
                        tempFile.delete();
                        resultMessage = "Unable to upload application data\n\nResult Code: 0xD7";
                        return TaskResult.Failure;
                    }
                    try {
                        // A copy failure uses 0xD9, the same code as the MediaStore route, so the
                        // result code alone does not show which route failed.
                        AppUtils.copyFile(tempFile, destFile);
                    } catch (IOException e) {
                        DiagnosticsLogger.logThrowable(DataFilesTask.class, e);
                        tempFile.delete();
                        resultMessage = "Unable to upload application data\n\nResult Code: 0xD9";
                        return TaskResult.Failure;
                    }
                    tempFile.delete();
                    resultMessage = "Successfully saved application data\n\nResult Code: 0xG1";
                }
                // Both save routes reach this point only after a successful copy; every failure
                // has already returned.
                return TaskResult.Success;
            } else {
                String deviceIdentifier = StateStore.getStoredString(context);
                Holder.getStringArrayItem(context, StateStore.getStoredCode(context));
                SurveyLoader.urlEncode(deviceIdentifier);
                try {
                    // Sending application data is disabled, so this path always fails
                    throw new Exception("DO NOT SEND");
                } catch (Throwable ex) {
                    // The temp zip is removed before the exception is recorded, so nothing from
                    // the send branch stays in the cache.
                    tempFile.delete();
                    DiagnosticsLogger.logThrowable(DataFilesTask.class, ex);
                    this.exception = new SurveyException(11, ex);
                }
                return TaskResult.Exception;
            }
        } else {
            DiagnosticsLogger.logTechnical(DataFilesTask.class, "Failed to get database file");
            // Reached when the database path is null or the file does not exist.
            this.resultMessage = "Unable to upload application data\n\nResult Code: 0xF0";
            return TaskResult.Failure;
        }
    }

    /**
     * Left empty; the outcome is carried entirely by resultMessage and exception.
     */
    @Override
    public final void onError() {

    }
}
