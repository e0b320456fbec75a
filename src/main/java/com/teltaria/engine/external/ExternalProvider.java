/*
 * Exposes survey and baseline lists to other apps as a read-only content provider. Only query
 * returns data: the survey path goes to SurveyStore.querySurveyList and the baseline path to
 * BaselineStore.queryBaselines, each with the caller's projection and sort order. Store errors are
 * logged and reported as a null cursor, and delete, update, insert and getType do nothing.
 */
package com.teltaria.engine.external;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.diagnostics.DiagnosticsLogger;
import app.font.BaselineStore;
import app.font.SurveyStore;
import app.survey.export.SurveyException;

public class ExternalProvider extends ContentProvider {

    /**
     * Static, so it is shared by every instance. It is built lazily on the first query.
     */
    public static UriMatcher uriMatcher = null;

    static {
        Uri.parse("content://com.teltaria.external.provider");
    }

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Context context = getContext();
        // Built here rather than in a static block because the authority is read from a string
        // resource, which needs a Context.
        if(uriMatcher == null) {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            //Provider authority string resource
            String authority = context.getString(2131820708);
            uriMatcher.addURI(authority, "survey", 10);
            uriMatcher.addURI(authority, "baseline", 20);
        }

        // A survey path maps to 10 and a baseline path to 20. Any other path, or a store failure,
        // ends at the final return and yields a null cursor.
        switch(uriMatcher.match(uri)) {

            case 10:
                try {
                    return SurveyStore.querySurveyList(this.getContext(), projection, sortOrder);
                } catch (SurveyException e) {
                    // The exception is only logged and then falls through to the null return.
                    DiagnosticsLogger.logAppException(ExternalProvider.class, e);
                }
                break;

            case 20:

                try {
                    return BaselineStore.queryBaselines(this.getContext(), projection, sortOrder);
                } catch (SurveyException e) {
                    DiagnosticsLogger.logAppException(ExternalProvider.class, e);
                }

                break;

            default:
                break;

        }

        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
