/*
 * Abstract type with no members that combines SupportDatabase, ScreenTextMode and AutoCloseable
 * for its subclasses.
 */
package app.work;

import app.sqlite.SupportDatabase;

public abstract class AbstractSqliteStatement implements SupportDatabase, ScreenTextMode, AutoCloseable {
}
