/*
 * Lazy sequence of one of two kinds: kind 0 wraps another TransformingSequence and maps its items
 * through an ItemTransform, kind 1 holds character input split by a Splitter. iterator() returns a
 * MappingIterator for kind 0 and a SequenceIterator for any other kind, so nothing is computed
 * until iteration.
 */
package app.util;

import jvm.Checks;
import app.internal.Transform;
import app.survey.ItemTransform;
import app.survey.SequenceIterator;
import app.survey.Splitter;

import java.util.Iterator;

public final class TransformingSequence implements SurveyState {

    @Override
    public final Iterator iterator() {
        switch (this.kind){
            case 0: return new MappingIterator(this);
            default: return new SequenceIterator(this);
        }
    }

    public final Object source;
    public final Transform transform;

    // 0: items of another sequence mapped by the transform; 1: input split by the transform.
    public final int kind;

    public TransformingSequence(TransformingSequence source, ItemTransform transform){
        this.kind = 0;
        this.source = source;
        this.transform = transform;
    }

    public TransformingSequence(CharSequence sequence, Splitter transform){
        this.kind = 1;
        Checks.checkNotNullParameter(sequence, "input");
        this.source = sequence;
        this.transform = transform;
    }
}
