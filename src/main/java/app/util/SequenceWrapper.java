/*
 * Exposes a TransformingSequence as an Iterable, creating a new SequenceIterator over it on every
 * iterator() call.
 */
package app.util;

import app.survey.SequenceIterator;

import java.util.Iterator;

public final class SequenceWrapper implements Iterable {

    @Override
    public final Iterator iterator() {
        TransformingSequence transformingSequence = source;
        return new SequenceIterator(transformingSequence);
    }

    public final TransformingSequence source;

    public SequenceWrapper(TransformingSequence source){
        this.source = source;
    }

}
