/*
 * Empty DataSetObserver subclass; with no overrides, its change and invalidation callbacks do
 * nothing.
 */
package com.teltaria.engine.surveyscreen;

import android.database.DataSetObserver;

public final class DateType extends DataSetObserver {
}
