/*
 * Links a stored file to a survey record and an attachment, identified by a UUID, and moves bytes
 * between that file and other holders. In each transfer method, TypefaceProvider.getResourceFile
 * supplies the file location for this record. readContents copies that file out into a new
 * CachedBitmap, writeContents replaces it from a CachedBitmap and copyFrom replaces it from a
 * CapturedImage file. Failures to open or copy surface as SurveyException.
 */
package app.survey.model;

import android.content.Context;
import app.diagnostics.DiagnosticsLogger;
import app.dialog.CachedBitmap;
import app.font.CapturedImage;
import app.font.SurveyStore;
import app.font.TypefaceProvider;
import app.survey.export.SurveyException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class AttachmentFile {
    public Long id = null;
    public final long surveyId;
    public final long attachmentId;
    public String storedName;
    public AttachmentKind kind;
    public final String uuid;
    public AttachmentFile(long _sid, long _aid, String _name, AttachmentKind _kind, String _uuid) {
        surveyId = _sid;
        attachmentId = _aid;
        storedName = _name;
        kind = _kind;
        uuid = _uuid;
    }
    public AttachmentFile(SurveyResponse _response, Attachment _attachment) {
        // Gives each new record a fresh random UUID, an empty stored name and kind Image. The
        // attachment's serverId must be set, since it is unboxed into the long attachmentId.
        // Because equals compares uuid, two records built from the same pair are never equal.
        this(_response.serverId, _attachment.serverId, "", AttachmentKind.Image, UUID.randomUUID().toString());
    }
    @Override
    final public boolean equals(Object ao) {
        if(this == ao) return true;
        if(!(ao instanceof AttachmentFile)) return false;
        AttachmentFile s = (AttachmentFile)ao;
        if(!SurveyStore.equalLongs(id,s.id)) return false;
        if(!Long.valueOf(surveyId).equals(s.surveyId)) return false;
        if(!Long.valueOf(attachmentId).equals(s.attachmentId)) return false;
        if(!SurveyStore.equalStrings(storedName,s.storedName)) return false;
        if(kind != s.kind) return false;
        if(!SurveyStore.equalStrings(uuid,s.uuid)) return false;
        return true;
    }
    // copies the stored file into a new CachedBitmap, null if there is no stored file
    public final CachedBitmap readContents(Context _ctx) throws SurveyException {
        File src = TypefaceProvider.getResourceFile(_ctx, this);
        if(!src.exists()) return null;
        FileInputStream input = null;
        try { input = new FileInputStream(src); }
        catch(IOException ioe) { throw new SurveyException(11, ioe); }
        CachedBitmap output = new CachedBitmap();
        OutputStream ftp = null;
        try {
            // If the output stream cannot be opened, the input is closed and the half-made
            // CachedBitmap is deleted before the same SurveyException is rethrown.
            ftp = output.openOutputStream(_ctx);
        } catch(SurveyException ex) {
            try { input.close(); }
            catch(IOException ie) { DiagnosticsLogger.logThrowable(CachedBitmap.class, ie); }
            output.delete();
            throw ex;
        }
        // Copies in 4096-byte chunks; read returns -1 only at end of file, and each pass writes
        // only the b bytes actually read.
        int b; byte[] frames = new byte[1024 * 4];
        try {
            while((b = input.read(frames)) != -1) ftp.write(frames, 0, b);
        } catch(IOException ioe) {
            // On a copy error the IOException is wrapped in SurveyException, so no partly filled
            // CachedBitmap is returned to the caller.
            try { input.close(); ftp.close(); }
            catch(IOException ie) { DiagnosticsLogger.logThrowable(CachedBitmap.class, ie); }
            throw new SurveyException(11, ioe);
        }
        // close streams
        try { input.close(); ftp.close(); }
        catch(IOException ie) { DiagnosticsLogger.logThrowable(CachedBitmap.class, ie); }
        // Close failures after a full copy are only logged, so the filled bitmap is still
        // returned.
        return output;
    }
    public final void writeContents(Context _ctx, CachedBitmap _bmp) throws SurveyException {
        File dst = TypefaceProvider.getResourceFile(_ctx, this);
        // Any existing file is deleted first, then the bitmap's copyTo writes to the same path.
        if(dst.exists()) dst.delete();
        _bmp.copyTo(dst);
    }
    // copies the captured image file into this attachment's stored file
    public final void copyFrom(Context _ctx, CapturedImage _src) throws SurveyException {
        File dst = TypefaceProvider.getResourceFile(_ctx, this);
        // The FileOutputStream below is also opened with append false, so the target ends up
        // holding only the captured image's bytes.
        if(dst.exists()) dst.delete();
        File tmpDir = _src.file;
        FileInputStream input = null;
        try { input = new FileInputStream(tmpDir); }
        catch(FileNotFoundException e) { throw new SurveyException(11, e); }
        OutputStream ftp = null;
        try {
            ftp = new FileOutputStream(dst, false);
        } catch(FileNotFoundException e) {
            // close streams
            try { input.close(); }
            catch(IOException x) { DiagnosticsLogger.logThrowable(CapturedImage.class, x); }
            throw new SurveyException(11, e);
        }
        int b; byte[] frames = new byte[1024 * 4];
        try {
            while((b = input.read(frames)) != -1) ftp.write(frames, 0, b);
        } catch(IOException ioe) {
            try { input.close(); ftp.close(); }
            catch(IOException ie) { DiagnosticsLogger.logThrowable(CapturedImage.class, ie); }
            throw new SurveyException(11, ioe);
        }
        // close streams
        try { input.close(); ftp.close(); }
        catch(IOException e) { DiagnosticsLogger.logThrowable(CapturedImage.class, e); }
    }
}
