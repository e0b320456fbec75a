package app.sync;

import java.util.ArrayList;

import app.survey.model.AnswerRecord;

/**
 * Plain data holder; entries holds the iterations of a loop holder.
 */
public final class SyncRecord {
    public long rowId;
    public ArrayList<ItemBatch> entries;
    public boolean active;
    public AnswerRecord settings;

}
