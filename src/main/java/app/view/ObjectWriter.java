/*
 * Streams a JSON document into a temp file in the app cache, to be uploaded once sealed.
 * openWriter creates the file, opens a Gson JsonWriter and begins the root object, plus a named
 * inner object when getHeader returns a name. The write methods then add fields, objects and
 * arrays, and each throws IOException unless the writer is open. finishWriting closes those
 * objects and the writer and nulls jsonWriter, while tempFile stays set until cleanup deletes it.
 */
package app.view;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import com.google.gson.stream.JsonWriter;

import app.diagnostics.DiagnosticsLogger;

public abstract class ObjectWriter {
	public Object tempFile;
	public Object jsonWriter;

	public ObjectWriter() {
		tempFile = null;
		jsonWriter = null;
	}

	/**
	 * Writes value as a property name and opens an array under it, so each call has to be matched
	 * by endArray.
	 */
	public void writeStringValue(String value) throws IOException {
		ensureWriterOpen();
		((JsonWriter)jsonWriter).name(value);
		((JsonWriter)jsonWriter).beginArray();
	}

	public void beginObject() throws IOException {
		ensureWriterOpen();
		((JsonWriter)jsonWriter).beginObject();
	}

	/**
	 * An instance can be opened only once until cleanup runs, because tempFile stays set after
	 * finishWriting and a second call throws.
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

		jsonWriter = new JsonWriter(new OutputStreamWriter(
				new FileOutputStream((File)tempFile), "UTF-8"));

		((JsonWriter)jsonWriter).beginObject();

		// When a subclass returns a header, all content is nested one level down, e.g. header
		// "data" gives {"data":{...}}, and finishWriting closes that extra object.
		if (getHeader() != null) {
			((JsonWriter)jsonWriter).name(getHeader());
			((JsonWriter)jsonWriter).beginObject();
		}
	}

	public void endArray() throws IOException {
		ensureWriterOpen();
		((JsonWriter)jsonWriter).endArray();
	}

	public void ensureWriterOpen() throws IOException {
		if (jsonWriter == null) {
			throw new IOException("Service Object Writer. Null Pointer Exception.");
		}
	}

	public String getHeader() {
		return null;
	}

	/**
	 * Closes a writer that is still open, first trying to close its JSON objects, then deletes the
	 * temp file. Call it only after postFileWithRetry has returned, since that upload reads
	 * tempFile.
	 */
	public void cleanup() {
		if (jsonWriter != null) {
			try {
				finishWriting();
			} catch (IOException | RuntimeException e) {
				DiagnosticsLogger.logThrowable(ObjectWriter.class, e);
			} finally {
				// The writer is still set here only when finishWriting failed, because it nulls
				// the field on success.
				if (jsonWriter != null) {
					try {
						((JsonWriter)jsonWriter).close();
					} catch (IOException e) {
						DiagnosticsLogger.logThrowable(ObjectWriter.class, e);
					}
					jsonWriter = null;
				}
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

	public void endObject() throws IOException {
		ensureWriterOpen();
		((JsonWriter)jsonWriter).endObject();
	}

	public void finishWriting() throws IOException {
		ensureWriterOpen();
		// getHeader is consulted a second time here, so it must give the same null or non-null
		// answer as during openWriter or the objects won't balance.
		if (getHeader() != null) {
			((JsonWriter)jsonWriter).endObject();
		}

		((JsonWriter)jsonWriter).endObject();
		((JsonWriter)jsonWriter).close();
		// jsonWriter null with tempFile still set is the sealed state that postFileWithRetry
		// checks before uploading.
		jsonWriter = null;
	}

	public void writeBoolean(String field, Boolean value) throws IOException {
		ensureWriterOpen();
		((JsonWriter)jsonWriter).name(field);
		((JsonWriter)jsonWriter).value(value);
	}

	public void writeDouble(String field, Double value) throws IOException {
		ensureWriterOpen();
		if (value == null) {
			((JsonWriter)jsonWriter).name(field);
			((JsonWriter)jsonWriter).nullValue();
		}
		else {
			((JsonWriter)jsonWriter).name(field);
			((JsonWriter)jsonWriter).value(value);
		}
	}

	public void writeInteger(String field, Integer value) throws IOException {
		ensureWriterOpen();
		((JsonWriter)jsonWriter).name(field);
		((JsonWriter)jsonWriter).value(value);
	}

	public void writeLong(String field, Long value) throws IOException {
		ensureWriterOpen();
		if (value == null) {
			((JsonWriter)jsonWriter).name(field);
			((JsonWriter)jsonWriter).nullValue();
		}
		else {
			((JsonWriter)jsonWriter).name(field);
			((JsonWriter)jsonWriter).value(value);
		}
	}

	public void writeStringField(String field, String value) throws IOException {
		ensureWriterOpen();
		if (value == null) {
			((JsonWriter)jsonWriter).name(field);
			((JsonWriter)jsonWriter).nullValue();
		}
		else {
			((JsonWriter)jsonWriter).name(field);
			((JsonWriter)jsonWriter).value(value);
		}
	}

	// Barcode decoding that shares this class: jsonWriter holds ZXing's decoder for the bits in
	// tempFile, and toJson returns what it decodes. No writer of this app uses it.
	public ObjectWriter(com.google.zxing.common.BitArray source) {
		this.tempFile = source;
		jsonWriter = com.google.zxing.oned.rss.expanded.decoders.AbstractExpandedDecoder.createDecoder(source);
	}

	public String toJson() throws com.google.zxing.FormatException, com.google.zxing.NotFoundException {
		return ((com.google.zxing.oned.rss.expanded.decoders.AbstractExpandedDecoder) jsonWriter).parseInformation();
	}
}
