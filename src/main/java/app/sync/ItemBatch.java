package app.sync;

import java.util.ArrayList;

import app.survey.model.AnswerRecord;

/**
 * Plain data holder; items holds the screen results of one iteration.
 */
public final class ItemBatch {
    public long timestamp;
    public ArrayList<AnswerRecord> items;

}
