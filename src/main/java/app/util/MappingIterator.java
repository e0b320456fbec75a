/*
 * Lazily maps a kind-0 TransformingSequence: it walks the inner sequence, held as the outer one's
 * source, through a SequenceIterator and applies the outer sequence's transform, as an
 * ItemTransform, to each item when next is called. Removal always throws.
 */
package app.util;

import app.survey.ItemTransform;
import app.survey.SequenceIterator;

import java.util.Iterator;

public final class MappingIterator implements Iterator {

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public final Object next() {
        return ((ItemTransform) sequence.transform).apply(iterator.next());
    }

    public final TransformingSequence sequence;
    public final Iterator iterator;

    public MappingIterator(TransformingSequence sequence) {
        this.sequence = sequence;
        TransformingSequence transformingSequence = (TransformingSequence) sequence.source;
        iterator = new SequenceIterator(transformingSequence);
    }

}
