/*
 * Drains a SurveyState into a list, returning the shared EmptyList.EMPTY for no items, a
 * ProfileJobs.singleton list for one, and the filled ArrayList otherwise.
 */
package app.util;

import app.collections.EmptyList;
import app.survey.job.ProfileJobs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class IterableUtils extends AppUtils {

    public static List toList(SurveyState sequence) {
        ArrayList list = new ArrayList();
        Iterator iterator = sequence.iterator();
        while (iterator.hasNext()) list.add(iterator.next());
        switch (list.size()) {
            case 0: return EmptyList.EMPTY;
            case 1: return ProfileJobs.singleton(list.get(0));
            default: return list;
        }
    }

}
