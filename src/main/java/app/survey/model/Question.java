/*
 * Holds one survey question as loaded from storage, covering identifiers and ordering, display
 * flags, value bounds, selection options, grid layout, weight, completion state and texts. The
 * no-argument constructor gives a blank question: its text is empty, hint, help, limit, extra and
 * key are null, and rows, columns and weight are -1. equals compares every field, the server id
 * included. statusByCode turns a stored integer into a CompletionState.
 */
package app.survey.model;

import java.util.HashMap;

import app.font.SurveyStore;

public class Question {

	/**
	 * Neither constructor sets this, so it stays null until assigned.
	 */
	public Long serverId;

	public long	recordId;
	public long	sortOrder;
	public String	code;
	public long	position;
	public boolean required;
	public boolean	readOnly;
	public boolean	visible;
	public boolean	hidden;

	public int minValue;
	public int maxValue;

	public boolean	multiSelect;
	public boolean	allowOther;

	public int	rows;
	public int	columns;

	public int	weight;
	public CompletionState	state;
	public String	text;
	public String	hint;
	public String	help;
	public Integer	limit;
	public String extra;
	public final String key;

	public Question(long recordId, long sortOrder, String code, long position, boolean required, boolean readOnly,
			boolean visible, boolean hidden, int minValue, int maxValue, boolean multiSelect, boolean allowOther,
			int rows, int columns, int weight, CompletionState state, String text, String hint, String help,
			Integer limit, String extra, String key) {
		this.recordId = recordId;
		this.sortOrder = sortOrder;
		this.code = code;
		this.position = position;
		this.required = required;
		this.readOnly = readOnly;
		this.visible = visible;
		this.hidden = hidden;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.multiSelect = multiSelect;
		this.allowOther = allowOther;
		this.rows = rows;
		this.columns = columns;
		this.weight = weight;
		this.state = state;
		this.text = text;
		this.hint = hint;
		this.help = help;
		this.limit = limit;
		this.extra = extra;
		this.key = key;
	}
	/**
	 * Key is the only final field, so this default fixes it at null, while every other field can
	 * still be filled in afterwards.
	 */
	public Question() {
		this(0, 0, "", 0, false, false, false, false, 0, 0, false, false, -1, -1, -1, CompletionState.Incomplete, "", null, null, null, null, null);
	}

	/**
	 * Reads text directly, so text must be non-null; the no-argument constructor sets it to empty,
	 * which gives false.
	 */
	public final boolean hasText()	{ return this.text.length() != 0; }

	@Override
	public final boolean equals(Object other) {
		if (this == other) { return true; }
		if (!(other instanceof Question)) { return false; }
		Question	q2 = (Question) other;
		if (!SurveyStore.equalLongs(this.serverId, q2.serverId)) { return false; }
		if (!Long.valueOf(recordId).equals(q2.recordId)) { return false; }
		if (!Long.valueOf(sortOrder).equals(q2.sortOrder)) { return false; }
		if (!SurveyStore.equalStrings(this.code, q2.code)) { return false; }
		if (!Long.valueOf(position).equals(q2.position)) { return false; }
		if (required != q2.required) { return false; }
		if (readOnly != q2.readOnly) { return false; }
		if (visible != q2.visible) { return false; }
		if (hidden != q2.hidden) { return false; }
		if (!Integer.valueOf(minValue).equals(q2.minValue)) { return false; }
		if (!Integer.valueOf(maxValue).equals(q2.maxValue)) { return false; }
		if (multiSelect != q2.multiSelect) { return false; }
		if (allowOther != q2.allowOther) { return false; }
		if (!Integer.valueOf(rows).equals(q2.rows)) { return false; }
		if (!Integer.valueOf(columns).equals(q2.columns)) { return false; }
		if (!Integer.valueOf(weight).equals(q2.weight)) { return false; }
		if (state != q2.state) { return false; }
		if (!SurveyStore.equalStrings(this.text, q2.text)) { return false; }
		if (!SurveyStore.equalStrings(this.hint, q2.hint)) { return false; }
		if (!SurveyStore.equalStrings(this.help, q2.help)) { return false; }
		// For the boxed limit, if either side is null the reference test counts them equal only
		// when both are null, and otherwise the values are compared. For example, 5 against null
		// is unequal, null against null is equal, and 5 against 5 is equal even when the Integer
		// objects differ.
		if ((this.limit == null || q2.limit == null) ? this.limit != q2.limit : !this.limit.equals(q2.limit)) { return false; }
		if (!SurveyStore.equalStrings(this.extra, q2.extra)) { return false; }
		if (!SurveyStore.equalStrings(this.key, q2.key)) { return false; }
		return true;
	}

    /**
     * Any code other than 0 or 1, such as 2, gets null from get, so a caller receives no state for
     * it.
     */
    public static final HashMap<Integer, CompletionState> statusByCode = new HashMap<Integer, CompletionState>();
    static {
    	statusByCode.put(0, CompletionState.Incomplete);
        statusByCode.put(1, CompletionState.Available);
    }
}
