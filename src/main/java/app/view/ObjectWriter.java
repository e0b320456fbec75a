package app.view;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import app.diagnostics.DiagnosticsLogger;
import app.survey.db.Column;

/**
 * Streams JSON into a cache temp file. A set tempFile with a null jsonWriter means sealed for
 * upload.
 */
public abstract class ObjectWriter {
	public Object tempFile;
	public Object jsonWriter;

	public ObjectWriter() {
		tempFile = null;
		jsonWriter = null;
	}

	public void writeStringValue(String value) throws IOException {
		ensureWriterOpen();
		((N1.b_2)jsonWriter).m(value);
		((N1.b_2)jsonWriter).b();
	}

	public void endObject() throws IOException {
		ensureWriterOpen();
		((N1.b_2)jsonWriter).c();
	}

	/**
	 * Opens only once. It throws if a temp file or writer already exists.
	 */
	public void openWriter(Context ctx) throws IOException {
		if (tempFile != null) {
			throw new IOException("Service Object Writer. Temp file already created.");
		} else if (jsonWriter != null) {
			throw new IOException("Service Object Writer. Write has already begun.");
		}

		tempFile = File.createTempFile("_tempobject", "json", ctx.getCacheDir());
		((File)tempFile).deleteOnExit();

		DiagnosticsLogger.logDebug(ObjectWriter.class,
						"Created temporary json file '"+ ((File)tempFile).getName() +"'");

		jsonWriter = new N1.b_2(new OutputStreamWriter(
				new FileOutputStream((File)tempFile), "UTF-8"));

		((N1.b_2)jsonWriter).c();

		// A non-null header adds one level that finishWriting closes with an extra call. getHeader
		// must answer the same both times.
		if (getHeader() != null) {
			((N1.b_2)jsonWriter).m(getHeader());
			((N1.b_2)jsonWriter).c();
		}
	}

	public void beginArray() throws IOException {
		ensureWriterOpen();
		((N1.b_2)jsonWriter).j();
	}

	/**
	 * Every write calls this first, so writes before openWriter or after finishWriting throw
	 * IOException.
	 */
	public void ensureWriterOpen() throws IOException {
		if (jsonWriter == null) {
			throw new IOException("Service Object Writer. Null Pointer Exception.");
		}
	}

	public String getHeader() {
		return null;
	}

	/**
	 * Finishes any open writer before deleting the file, and can be called again afterwards.
	 */
	public void cleanup() {
		if (jsonWriter != null) {
			try {
				finishWriting();
			} catch (IOException e) {
				DiagnosticsLogger.logThrowable(ObjectWriter.class, e);
			}
		}

		if (tempFile != null) {
			try {
				((File)tempFile).delete();
			} catch (Exception e) {
				DiagnosticsLogger.logThrowable(ObjectWriter.class, e);
			}

			tempFile = null;
		}
	}

	public void endArray() throws IOException {
		ensureWriterOpen();
		((N1.b_2)jsonWriter).l();
	}

	public void finishWriting() throws IOException {
		ensureWriterOpen();
		if (getHeader() != null) {
			((N1.b_2)jsonWriter).l();
		}

		((N1.b_2)jsonWriter).l();
		((N1.b_2)jsonWriter).close();
		// Clearing the writer seals the file. Later writes throw.
		jsonWriter = null;
	}

	public void writeBoolean(String field, Boolean value) throws IOException {
		ensureWriterOpen();
		((N1.b_2)jsonWriter).m(field);
		((N1.b_2)jsonWriter).v(value);
	}

	public void writeDouble(String field, Double value) throws IOException {
		ensureWriterOpen();
		// A null value writes the field followed by an explicit null.
		if (value == null) {
			((N1.b_2)jsonWriter).m(field);
			((N1.b_2)jsonWriter).o();
		}
		else {
			((N1.b_2)jsonWriter).m(field);
			((N1.b_2)jsonWriter).w(value);
		}
	}

	public void writeInteger(String field, Integer value) throws IOException {
		ensureWriterOpen();
		((N1.b_2)jsonWriter).m(field);
		((N1.b_2)jsonWriter).w(value);
	}

	public void writeLong(String field, Long value) throws IOException {
		ensureWriterOpen();
		if (value == null) {
			((N1.b_2)jsonWriter).m(field);
			((N1.b_2)jsonWriter).o();
		}
		else {
			((N1.b_2)jsonWriter).m(field);
			((N1.b_2)jsonWriter).w(value);
		}
	}

	public void writeStringField(String field, String value) throws IOException {
		ensureWriterOpen();
		if (value == null) {
			((N1.b_2)jsonWriter).m(field);
			((N1.b_2)jsonWriter).o();
		}
		else {
			((N1.b_2)jsonWriter).m(field);
			((N1.b_2)jsonWriter).x(value);
		}
	}

	public ObjectWriter(S1.a_2 source) {
		this.tempFile = source;
		jsonWriter = new Column(source);
	}

	public abstract String toJson() throws O1.d, O1.f_2;
}
