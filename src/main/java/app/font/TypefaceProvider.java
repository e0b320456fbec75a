/*
 * Builds Typeface objects from font resources, input streams or provider font lists, leaving
 * platform-specific creation to subclasses. Resource and stream fonts are first copied into a
 * temporary file through FontFileUtil, loaded with Typeface.createFromFile, and the file is
 * deleted afterwards whether loading succeeded or not. findBestMatch chooses one font from a list
 * by weight and italic flag. Subclasses also supply reflection lookups for a class's constructor,
 * field names and field accessors. Static helpers await a ListenableFuture from a coroutine and
 * locate attachment files.
 */
package app.font;

import app.survey.db.SurveyDatabaseHelper;

import app.survey.model.AttachmentFile;

import app.support.DefaultCallbacks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontsContractCompat;

import com.google.common.util.concurrent.ListenableFuture;

import kotlin.coroutines.Continuation;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TypefaceProvider {
    public abstract Typeface createFromFontInfo(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry fontFamily, Resources resources, int style);

    public abstract Typeface createFromFontFamily(Context context, FontsContractCompat.FontInfo[] fonts, int style);

    public TypefaceProvider() {
        new ConcurrentHashMap();
    }

    // Suspends until the future completes, resuming directly if it is already done.
    public static final Object awaitFuture(ListenableFuture future, Continuation continuation) {
        // A finished future is read at once without suspending, and an ExecutionException is
        // unwrapped so its cause is rethrown. Otherwise the caller suspends until a listener
        // registered on the future runs; cancelling the caller cancels the future.
        return androidx.work.ListenableFutureKt.await(future, continuation);
    }

    /**
     * Returns a File named by the attachment's uuid inside a zres folder of the resource
     * directory, creating the folder if it is missing. The file itself is neither created nor
     * checked for existence.
     */
    public static File getResourceFile(Context context, AttachmentFile attachmentFile) {
        File resourceDirectory = SurveyDatabaseHelper.getResourceDirectory(context);
        File file = new File(resourceDirectory, "zres");
        if (!file.exists()) {
            file.mkdir();
        }
        return new File(file, attachmentFile.uuid);
    }

    /**
     * Returns null when no temporary file can be made, when the copy fails, or when createFromFile
     * throws a RuntimeException. The path and style arguments are not read.
     */
    public Typeface createFromResource(Context context, Resources resources, int id, String path, int style) {
        File createTempFile = FontFileUtil.createTempFile(context);
        if (createTempFile == null) {
            return null;
        }
        try {
            if (FontFileUtil.copyResourceToFile(createTempFile, resources, id)) {
                return Typeface.createFromFile(createTempFile.getPath());
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Runs only after createFromFile has returned or thrown, so loading has already
            // finished when the file is removed.
            createTempFile.delete();
        }
    }

    /**
     * Same flow as createFromResource, except the font bytes come from inputStream.
     */
    public Typeface createFromStream(Context context, InputStream inputStream) {
        File createTempFile = FontFileUtil.createTempFile(context);
        if (createTempFile == null) {
            return null;
        }
        try {
            if (FontFileUtil.copyStreamToFile(createTempFile, inputStream)) {
                return Typeface.createFromFile(createTempFile.getPath());
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            createTempFile.delete();
        }
    }

    // Picks the font closest to the requested weight, preferring a matching italic flag.
    public FontsContractCompat.FontInfo findBestMatch(FontsContractCompat.FontInfo[] fonts, int style) {
        FontsContractCompat.FontInfo candidate;
        new DefaultCallbacks(23);
        // Style bit 1 requests bold, giving a target weight of 700 instead of 400; bit 2 requests
        // italic.
        int targetWeight = (style & 1) == 0 ? 400 : 700;
        boolean italic = (style & 2) != 0;
        FontsContractCompat.FontInfo best = null;
        int bestScore = Integer.MAX_VALUE;
        int length = fonts.length;
        int index = 0;
        while (index < length) {
            FontsContractCompat.FontInfo font = fonts[index];
            // Weight distance counts double and a wrong italic flag adds 1, so any difference in
            // weight outweighs italic. Example: for style 3, a weight-700 upright font scores 1
            // and a weight-600 italic font scores 200, so the upright font wins.
            int score = (Math.abs(font.getWeight() - targetWeight) * 2) + (font.isItalic() == italic ? 0 : 1);
            // The comparison is strict, so on a tie the earlier font is kept. An empty array
            // returns null.
            if (best == null || bestScore > score) {
                candidate = font;
            } else {
                int previousScore = bestScore;
                candidate = best;
                score = previousScore;
            }
            index++;
            best = candidate;
            bestScore = score;
        }
        return best;
    }

    public abstract Method findMethodForField(Class cls, Field field);

    public abstract Constructor findConstructor(Class cls);

    public abstract String[] getFieldNames(Class cls);

    public abstract boolean isSupported(Class cls);

    public TypefaceProvider(int i) {
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is rethrown as it is, even when
        // it is a checked exception.
        throw (T) thrown;
    }
}
