/*
 * Read-only view of a named answer set: its ids, name and answer list.
 */
package app.view;

import java.util.ArrayList;

public interface AnswerSet {
	long getAnswerId();
	long getBaselineId();
	String getName();
	ArrayList getAnswerList();
}
