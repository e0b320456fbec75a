package app.sync;

import java.util.ArrayList;

import app.survey.model.AnswerRecord;

/**
 * Plain data holder; entries is an untyped list.
 */
public final class SyncRecord {
    public long rowId;
    public ArrayList entries;
    public boolean active;
    public AnswerRecord settings;

}
