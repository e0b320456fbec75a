/*
 * Groups child transitions and forwards capture, pause, prepare, exclusion, propagation,
 * callbacks, start delay, interpolator and state store to them. The interpolator, propagation,
 * callback and state-store setters also set a bit in flags, and addTransition replays the flagged
 * settings onto children added later, so calling them before or after adding children gives the
 * same result. playTransition lets the set's duration add to child durations, and runAnimators
 * either chains the children or starts them together, depending on sequential. clone copies the
 * child list deeply and points each copy's parent at the new set.
 */
package app.survey;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import session.LogSession;
import mapping.JobTypeMapper;
import app.support.DefaultCallbacks;
import app.sync.StateStore;

public final class TransitionSet extends Transition {
    public int childCount;
    /**
     * Value 1 means an interpolator was set, 2 that propagation was applied, 4 that callbacks were
     * set and 8 that a state store was set; addTransition reads these bits.
     */
    public int flags;
    public boolean isStarted;
    /**
     * When false, runAnimators chains the children one after another and playTransition adjusts
     * only the first child's duration. When true, all children start at once and every child's
     * duration is adjusted.
     */
    public boolean sequential;
    public ArrayList transitions = new ArrayList();
    private StateStore childStateStore;

    @Override
    public final void setCallbacks(DefaultCallbacks callbacks) {
        super.setCallbacks(callbacks);
        flags |= 4;
        if (transitions != null) {
            for (int i = 0; i < transitions.size(); i++) {
                ((Transition) transitions.get(i)).setCallbacks(callbacks);
            }
        }
    }

    @Override
    public final void applyPropagation() {
        flags |= 2;
        int size = transitions.size();
        for (int i = 0; i < size; i++) {
            ((Transition) transitions.get(i)).applyPropagation();
        }
    }

    @Override
    public final void setDuration(long value) {
        // Only the set's own field changes here; children receive it through playTransition.
        duration = value;
    }

    @Override
    public final String describe(String str) {
        String description = super.describe(str);
        for (int i = 0; i < transitions.size(); i++) {
            // Each child's description goes on a new line, indented two spaces more than the
            // set's, so nested sets indent step by step.
            StringBuilder builder = JobTypeMapper.newBuilder(description, "\n");
            builder.append(((Transition) transitions.get(i)).describe(str + "  "));
            description = builder.toString();
        }
        return description;
    }

    public final void addTransition(Transition transition) {
        transitions.add(transition);
        transition.parent = this;
        // Recorded settings are replayed onto the new child. A negative startDelay is treated as
        // unset and not copied. Bit 8 passes the store given to setStateStore.
        long delay = startDelay;
        if (delay >= 0) {
            transition.setStartDelay(delay);
        }
        if ((flags & 1) != 0) {
            transition.setInterpolator(interpolator);
        }
        if ((flags & 2) != 0) {
            transition.applyPropagation();
        }
        if ((flags & 4) != 0) {
            transition.setCallbacks(callbacks);
        }
        if ((flags & 8) != 0) {
            transition.setStateStore(childStateStore);
        }
    }

    @Override
    public final void captureStartValues(TransitionValues transitionValues) {
        if (isValidTarget(transitionValues.view)) {
            ArrayList list = transitions;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Transition transition = (Transition) list.get(i);
                if (transition.isValidTarget(transitionValues.view)) {
                    transition.captureStartValues(transitionValues);
                    // Records each child that captured values for this view. A view the set itself
                    // does not target is skipped for all children.
                    transitionValues.targetedTransitions.add(transition);
                }
            }
        }
    }

    @Override
    public final void pause(TransitionValues values) {
        int size = transitions.size();
        for (int i = 0; i < size; i++) {
            ((Transition) transitions.get(i)).pause(values);
        }
    }

    @Override
    public final void captureEndValues(TransitionValues transitionValues) {
        if (isValidTarget(transitionValues.view)) {
            ArrayList list = transitions;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Transition transition = (Transition) list.get(i);
                if (transition.isValidTarget(transitionValues.view)) {
                    transition.captureEndValues(transitionValues);
                    transitionValues.targetedTransitions.add(transition);
                }
            }
        }
    }

    @Override
    public final Transition clone() {
        TransitionSet transitionSet = (TransitionSet) super.clone();
        // A fresh list stops the copy from sharing the original's children. Each child is cloned
        // and its parent is set to the copy.
        transitionSet.transitions = new ArrayList();
        int size = transitions.size();
        for (int i = 0; i < size; i++) {
            Transition clone = ((Transition) transitions.get(i)).clone();
            transitionSet.transitions.add(clone);
            clone.parent = transitionSet;
        }
        return transitionSet;
    }

    @Override
    public final void playTransition(ViewGroup sceneRoot, LogSession logSession, LogSession logSession2, ArrayList arrayList, ArrayList arrayList2) {
        long parentDuration = duration;
        int size = transitions.size();
        for (int i = 0; i < size; i++) {
            Transition transition = (Transition) transitions.get(i);
            // Example: a set duration of 300 and a child duration of 200 give the child 500, and a
            // child with no positive duration gets 300. A set duration of 0 or less leaves
            // children unchanged.
            if (parentDuration > 0 && (sequential || i == 0)) {
                long childDuration = transition.duration;
                if (childDuration > 0) {
                    transition.setDuration(childDuration + parentDuration);
                } else {
                    transition.setDuration(parentDuration);
                }
            }
            transition.playTransition(sceneRoot, logSession, logSession2, arrayList, arrayList2);
        }
    }

    @Override
    public final void prepare(ViewGroup viewGroup) {
        super.prepare(viewGroup);
        int size = transitions.size();
        for (int i = 0; i < size; i++) {
            ((Transition) transitions.get(i)).prepare(viewGroup);
        }
    }

    @Override
    public final void excludeTarget(View view) {
        super.excludeTarget(view);
        int size = transitions.size();
        for (int i = 0; i < size; i++) {
            ((Transition) transitions.get(i)).excludeTarget(view);
        }
    }

    @Override
    public final void runAnimators() {
        // With no children, start and end are still called, so the set itself still goes through a
        // full run.
        if (transitions.isEmpty()) {
            start();
            end();
            return;
        }
        // One listener pointing back at this set is added to every child.
        TransitionSetListener transitionSetListener = new TransitionSetListener();
        transitionSetListener.transitionSet = this;
        ArrayList list = transitions;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ((Transition) list.get(i)).addListener(transitionSetListener);
        }
        childCount = transitions.size();
        if (!sequential) {
            // Chain each child to start when the previous one ends
            for (int i = 1; i < transitions.size(); i++) {
                ((Transition) transitions.get(i - 1)).addListener(new TransitionSetListener(1, (Transition) transitions.get(i)));
            }
            // Only the first child is run here; the rest depend on the chain built above.
            Transition transition = (Transition) transitions.get(0);
            if (transition != null) {
                transition.runAnimators();
                return;
            }
            return;
        }
        ArrayList all = transitions;
        int count = all.size();
        for (int i = 0; i < count; i++) {
            ((Transition) all.get(i)).runAnimators();
        }
    }

    @Override
    public final void setStartDelay(long delay) {
        startDelay = delay;
        // A negative delay is stored on the set but is not pushed to the children.
        if (delay >= 0 && transitions != null) {
            int size = transitions.size();
            for (int i = 0; i < size; i++) {
                ((Transition) transitions.get(i)).setStartDelay(delay);
            }
        }
    }

    @Override
    public final void setStateStore(StateStore stateStore) {
        flags |= 8;
        // Kept so that addTransition can hand the same store to children added later.
        childStateStore = stateStore;
        int size = transitions.size();
        for (int i = 0; i < size; i++) {
            ((Transition) transitions.get(i)).setStateStore(stateStore);
        }
    }

    @Override
    public final void setInterpolator(TimeInterpolator interpolator) {
        flags |= 1;
        if (transitions != null) {
            int size = transitions.size();
            for (int i = 0; i < size; i++) {
                ((Transition) transitions.get(i)).setInterpolator(interpolator);
            }
        }
        this.interpolator = interpolator;
    }
}
