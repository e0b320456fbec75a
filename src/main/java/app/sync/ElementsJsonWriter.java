/*
 * Extends ObjectWriter with checked steps for writing nested element arrays and an entry array
 * inside them. elementDepth counts open element arrays: beginElements raises it, and endElements
 * closes an array and lowers it. Both endElements and beginEntries throw at depth zero. inEntries
 * is set by beginEntries and, while true, blocks endElements and a second beginEntries.
 */
package app.sync;

import app.view.ObjectWriter;

import java.io.IOException;

public final class ElementsJsonWriter extends ObjectWriter {
    public boolean inEntries;
    public int elementDepth;

    public final void beginElements() throws IOException {
        if (this.elementDepth == 0) {
            this.writeStringValue("elements");
        }
        else {
            this.writeStringValue("elements");
        }
        ++this.elementDepth;
    }

    public final void endElements() throws IOException {
        if (this.elementDepth == 0) {
            throw new IOException("Not in element array");
        }
        else if (this.inEntries) {
            throw new IOException("In entry array");
        }
        else {
            if (this.elementDepth == 1) {
                this.endArray();
            }
            else {
                this.endArray();
            }
            // The depth drops only after endArray returns, so an IOException from endArray leaves
            // the count unchanged.
            --this.elementDepth;
        }
    }

    public final void writeIdentifier(String serialID) throws IOException {
        this.writeStringField("identifier", serialID);
    }

    public final void beginEntries() throws IOException {
        if (this.elementDepth == 0) {
            throw new IOException("Not in element array");
        }
        else if (this.inEntries) {
            throw new IOException("Already in entry array");
        }
        else {
            this.writeStringValue("entries");
            this.inEntries = true;
        }
    }

}
