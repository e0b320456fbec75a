package app.ranking;

import android.graphics.drawable.BitmapDrawable;

import app.survey.model.ImageMetadata;

/**
 * Plain mutable holder of one ranking item's drag data.
 */
public final class RankingDragState {
    public ImageMetadata answer;
    public boolean dragging;
    public RankingItemView item;
    public int index;
    public Integer position;
    public BitmapDrawable shadowImage;
    /**
     * Set when the screen's ShowLabels setting is present and false.
     */
    public boolean useLabel;
}
