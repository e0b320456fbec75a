/*
 * Filters directory listings: kind 0 accepts names ending in .pdf, any other kind needs the whole
 * name to fit the pattern, so application.log.3 passes but application.log.12 does not.
 */
package app.support;

import java.io.File;
import java.io.FilenameFilter;

public final class FileNameFilter
      implements FilenameFilter
{
    public final int kind;

    public FileNameFilter(final int kind)
    {
        this.kind = kind;
    }

    @Override
    public boolean accept(
            final File dir, final String filename)
    {
        switch (kind) {
            case 0:
                return filename.endsWith(".pdf");
            default:
                return filename.matches("application.log\\.\\d");
        }
    }
}
