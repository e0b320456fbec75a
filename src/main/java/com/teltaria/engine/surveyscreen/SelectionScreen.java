/*
 * Shows a question's options either as a row of selectable images or on an interval slider,
 * preselects a prior answer, and saves the chosen option on validation. onPrepare reads the
 * screen's properties, assets, unsent results and an optional baseline result, builds one of the
 * two views and marks any match. onValidate then inserts or updates the answer through
 * WorkSpecDao. The loading flag is read by waitForLoad, which onDetach and onRelease call before
 * views are torn down. animationThread is started from onPrepare only when nothing is preselected.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import app.dialog.AppUtils;
import app.diagnostics.DiagnosticsLogger;
import app.dispatch.ActionDispatcher;
import app.font.FileBitmapLoader;
import app.survey.SurveyUtils;
import app.survey.db.ScanResult;
import app.survey.export.SurveyException;
import app.survey.job.ProfileJobs;
import work.runtime.WorkSpecDao;
import app.survey.model.AnswerKind;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.ImageMetadata;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.model.RuleAction;
import app.survey.model.Validation;
import app.survey.widget.ClickActionListener;
import app.survey.widget.ImageEntry;
import app.survey.widget.SelectableImageView;
import survey2.SurveyHelper;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.ThemedAnswerTextView;
import com.teltaria.engine.widget.ThemedIntervalSlider;

public final class SelectionScreen extends BaseSurveyScreen {
  public QuestionProperty selectableImages;
  public QuestionProperty showLabels;
  public QuestionProperty minAnswers;
  public QuestionProperty showImagesAsRow;
  public ImageMetadata selectedAnswer;
  public final LinearLayout sliderLayout;
  public LinearLayout imageRow;
  public ThemedIntervalSlider slider;
  public ThemedAnswerTextView leftLabel;
  public ThemedAnswerTextView rightLabel;
  /**
   * Set from the &ShowSmileys title marker or from ShowImagesAsRow. Together with
   * SelectableImages, it switches onPrepare to image-row mode.
   */
  public boolean showSmileys = false;
  public boolean imageRowMode = false;
  /**
   * Gates both isAnswerValid and onValidate; while it is false, no answer is written.
   */
  public boolean hasSelection = false;
  public final ClickActionListener imageClickListener;
  public ActionDispatcher intervalChangeListener;
  /**
   * Keeps onPrepare from starting animationThread twice; waitForLoad resets it.
   */
  public boolean pollingStarted = false;
  public boolean loading = false;
  public AnimationThread animationThread;
  public static final int[] ALPHA_LEVELS = new int[]{255, 204, 153, 102, 51, 102, 153, 204, 204, 153, 102, 51, 102, 153, 204, 255};
  public static final int[] INTERVAL_WEIGHTS = new int[]{1000, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 1000};

  /**
   * Every rule is logged, but only MSGBOX rules show a dialog; other actions do nothing further
   * here.
   */
  public final void runRule(Validation rule) {
    DiagnosticsLogger.logDebug(SelectionScreen.class, "Running rule " + rule.id + " of type " + rule.actionCode);
    if(rule.getAction() == RuleAction.MSGBOX) {
      AppUtils.showDialog(this.getContext(), rule.title, rule.message);
    }

  }

  /**
   * Unmarks the previous selection (written with false) before marking answer (written with true),
   * so at most one option stays marked. selectedAnswer changes only after both writes; a
   * SurveyException is logged and leaves selectedAnswer as it was.
   */
  public final void persistSelection(ImageMetadata answer) {
    AnswerRecord record;
    try {
      if (selectedAnswer != null) {
        record = getOrCreateAnswerRecord(true);
        SurveyHelper.updateSelection(this.getContext(), record, null, selectedAnswer, false);
      }

      record = getOrCreateAnswerRecord(true);
      SurveyHelper.updateSelection(this.getContext(), record, null, answer, true);
      this.selectedAnswer = answer;
    } catch (SurveyException e) {
      DiagnosticsLogger.logAppException(SelectionScreen.class, e);
    }

  }

  // Waits up to 100 x 100 ms for the loading flag to clear.
  public final void waitForLoad(boolean shouldWait) {
    this.pollingStarted = false;
    // Returns at once when not asked to wait or not loading. Otherwise it stops polling after the
    // last try even if loading is still set, and the caller carries on regardless. An interrupt
    // only cuts one sleep short and still counts as a try.
    if(this.loading && shouldWait) {
      int tries = 0;

      while(this.loading && tries != 100) {
        try {
          Thread.sleep(100L);
        } catch (InterruptedException ignored) {
        }

        ++tries;
      }
    }

  }


  public SelectionScreen(SurveyActivity activity, Question2 question, SurveyScreenListener listener) {
    super(activity, question, listener);
    // Both listeners take this screen as target. The image listener is attached to each image view
    // built in onPrepare, and the interval listener to the slider.
    this.imageClickListener = new ClickActionListener(8, this);
    this.intervalChangeListener = new ActionDispatcher(17, this);
    this.pollingStarted = false;
    this.loading = false;
    // Created once here. A Thread can be started only once, so onPrepare checks isAlive and
    // pollingStarted before starting it.
    this.animationThread = new AnimationThread(this, 0);
    this.setContentView(R.layout.layout_screen_selection);
    this.imageRow = (LinearLayout) this.findViewById(R.id.screen_selection_template_image_row);
    this.sliderLayout = (LinearLayout) this.findViewById(R.id.screen_selection_template_slider_layout);
    this.slider = (ThemedIntervalSlider) this.findViewById(R.id.screen_selection_template_slider);
    this.slider.setOnIntervalValueChangedListener(this.intervalChangeListener);
    this.leftLabel = (ThemedAnswerTextView) this.findViewById(R.id.screen_selection_template_left_label);
    this.rightLabel = (ThemedAnswerTextView) this.findViewById(R.id.screen_selection_template_right_label);
    // In linked-border layouts, touches are limited to the slider itself and the labels use the
    // alternate color.
    if(listener.getScreenLayoutType() == SurveyScreenLayoutType.SurveyScreenLayoutTypeLinkedBorder) {
      this.slider.setTouchLimitedToSlider(true);
    }

    if(this.isLinkedBorder()) {
      this.leftLabel.enableAltColor();
      this.rightLabel.enableAltColor();
      this.slider.restoreEnabledTextColor();
    }

  }

  @Override
  public final void onAttach() {
  }

  @Override
  public final boolean isAnswerValid() {
    boolean valid;
    if(this.minAnswers != null && this.minAnswers.getIntValue(0) > 0) {
      // With MinAnswers above 0, an answer is still valid without a selection when the slider has
      // fewer than 2 items. For example, a one-option slider passes, but an image row without a
      // selection never does.
      if(!this.hasSelection && (this.imageRowMode || this.slider.getItemCount() >= 2)) {
        valid = false;
      } else {
        valid = true;
      }
    } else {
      valid = true;
    }

    return valid;
  }

  @Override
  public final void onFocusGained() {
  }

  @Override
  public final void onDetach() {
    // Lets a running load finish, within the wait limit, before the screen goes away.
    this.waitForLoad(true);
  }

  @Override
  public final void onPause() {
  }

  @Override
  public final void onResume() {
  }

  @Override
  public final void onPrepare() throws SurveyException {
    Question2 question = this.getScreen();
    // Cleared so that persistSelection in this pass does not unmark an earlier selection.
    this.selectedAnswer = null;

    try {
      for (QuestionProperty property : SurveyUtils.loadQuestions(this.getContext(), question)) {
        if (property.getSetting() == AnswerKind.SelectableImages) {
          this.selectableImages = property;
        } else if (property.getSetting() == AnswerKind.ShowLabels) {
          this.showLabels = property;
        } else if (property.getSetting() == AnswerKind.MinAnswers) {
          this.minAnswers = property;
        } else if (property.getSetting() == AnswerKind.ShowImagesAsRow) {
          this.showImagesAsRow = property;
        }
      }
    } catch (SurveyException e) {
      // A property load failure ends onPrepare silently, leaving the texts and views unbuilt.
      return;
    }

    String screenText = question.title;
    // Example: the title "How do you feel?&ShowSmileys" is shown as "How do you feel?" and sets
    // showSmileys. ShowImagesAsRow is consulted only when the marker is absent.
    if (screenText.contains("&ShowSmileys")) {
      this.showSmileys = true;
      screenText = screenText.replace("&ShowSmileys", "");
    } else if (this.showImagesAsRow != null && this.showImagesAsRow.getBooleanValue()) {
      this.showSmileys = true;
    }

    this.setScreenText(screenText);
    this.setHeaderText(question.description);
    this.setTextMaxHeightPercentage(50);
    if (this.minAnswers != null && this.minAnswers.getIntValue(0) > 0) {
      this.showRequiredMarkers();
    }

    ImageMetadata[] assets = ProfileJobs.loadSurveyAssets(this.getContext(), question);
    AnswerRecord record = this.getOrCreateAnswerRecord(true);
    if (record == null) {
      // Code 8 is used both for a missing record and for a failed unsent-result query.
      throw new SurveyException("Failed to load result for screen.", 8);
    }

    Attachment[] unsentResults;
    try {
      unsentResults = WorkSpecDao.queryUnsentResults(this.getContext(), record);
    } catch (SurveyException e) {
      throw new SurveyException(8, e);
    }

    ScanResult baselineResult;
    if (this.hasResultBaseline()) {
      // The baseline lookup uses the record's score. Without a baseline, nothing is preselected
      // from it.
      baselineResult = app.util.AppUtils.queryAlarm(this.getContext(), this.getResultBaseline(), question.placeholder, record.score);
    } else {
      baselineResult = null;
    }

    // The default slider position is the middle: 5 assets give index 2, 4 give 2, and 0 or 1 give
    // 0.
    int selectedIndex = assets.length / 2;
    boolean useImages;
    if (this.selectableImages != null && this.selectableImages.getBooleanValue()) {
      useImages = true;
    } else {
      useImages = false;
    }

    boolean labelsShown;
    if (this.showLabels != null && this.showLabels.getBooleanValue()) {
      this.slider.setHideLabels(false);
      labelsShown = true;
    } else {
      this.slider.setHideLabels(true);
      labelsShown = false;
    }

    // Image-row mode needs both showSmileys and SelectableImages. The slider and its layout are
    // hidden, and each asset becomes an image view with weight 1, so the views share the row's
    // width equally.
    if (this.showSmileys && useImages) {
      this.imageRowMode = true;
      this.sliderLayout.setVisibility(View.GONE);
      this.slider.setVisibility(View.GONE);
      this.imageRow.setOrientation(LinearLayout.HORIZONTAL);

      for (ImageMetadata asset : assets) {
        FileBitmapLoader loader = null;

        try {
          // A failed load or decode leaves the bitmap null and the view is still added; only the
          // slider branch substitutes a placeholder image.
          loader = SurveyHelper.loadResizedImage(this.getContext(), this.getSurvey(), asset.label, 200, 200);
        } catch (SurveyException ignored) {
        }

        Bitmap bitmap;
        if (loader != null) {
          try {
            bitmap = loader.decodeBitmap();
          } catch (SurveyException ignored) {
            bitmap = null;
          }
        } else {
          bitmap = null;
        }

        Context context = this.getContext();
        SelectableImageView imageView = new SelectableImageView(context);
        imageView.scalePercent = 50;
        imageView.sourceBitmap = null;
        imageView.scaledBitmap = null;
        imageView.sourceRect = new Rect(0, 0, 100, 100);
        imageView.drawRect = new RectF(0.0F, 0.0F, 100.0F, 100.0F);
        imageView.destRect = new Rect(0, 0, 100, 100);
        (imageView.highlightPaint = new Paint()).setColor(Color.argb(128, 42, 142, 175));
        imageView.setSelected(false);
        imageView.selectedIndicator = context.getResources().getDrawable(2131231193);
        imageView.setImage(bitmap);
        imageView.setTag(asset);
        imageView.setOnClickListener(this.imageClickListener);
        this.imageRow.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        // When unsent results exist, only the first is checked and the baseline is ignored. A
        // baseline match is written at once through persistSelection, while an unsent match is
        // only marked.
        if (unsentResults.length > 0) {
          if (unsentResults[0].belongsToSurvey(asset)) {
            imageView.setSelected(true);
            this.hasSelection = true;
          }
        } else if (baselineResult != null && baselineResult.matchesMime(asset)) {
          imageView.setSelected(true);
          this.persistSelection(asset);
          this.hasSelection = true;
        }
      }
    } else {
      // index is the slider position of the current asset, so selectedIndex ends on the last
      // matching asset. It stays at the middle when nothing matches.
      int index = 0;

      for (ImageMetadata asset : assets) {
        if (useImages) {
          FileBitmapLoader loader;
          try {
            loader = SurveyHelper.loadResizedImage(this.getContext(), this.getSurvey(), asset.label, 200, 200);
          } catch (SurveyException ignored) {
            loader = null;
          }

          Bitmap bitmap;
          if (loader != null) {
            try {
              bitmap = loader.decodeBitmap();
            } catch (SurveyException ignored) {
              bitmap = null;
            }
          } else {
            bitmap = null;
          }

          if (bitmap != null) {
            this.slider.addItem(asset.key, asset, bitmap);
          } else {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_loading);
            this.slider.addItem(asset.key, asset, bitmap);
          }
        } else {
          ThemedIntervalSlider sliderView = this.slider;
          String key = asset.key;
          // Text entries go straight into the slider's list and are skipped once onRelease has
          // disabled the slider. After each add, the two heights are reset to 0 and the view is
          // invalidated.
          if (!sliderView.disabled) {
            ImageEntry entry = new ImageEntry();
            entry.title = key;
            entry.media = asset;
            entry.thumbnail = null;
            sliderView.items.add(entry);
            sliderView.bubbleHeight = 0;
            sliderView.labelHeight = 0;
            sliderView.invalidate();
            sliderView.items.size();
          }
        }

        // Same precedence as image-row mode, but a baseline match is not persisted here; the
        // selection is written only by onValidate.
        if (unsentResults.length > 0) {
          if (unsentResults[0].belongsToSurvey(asset)) {
            this.hasSelection = true;
            selectedIndex = index;
          }
        } else if (baselineResult != null && baselineResult.matchesMime(asset)) {
          this.hasSelection = true;
          selectedIndex = index;
        }

        ++index;
      }

      this.slider.setSelected(selectedIndex);
      // The labels are blank for image sliders without labels, or with fewer than 2 assets;
      // otherwise they show the first and last asset keys.
      if (useImages && !labelsShown || assets.length < 2) {
        this.leftLabel.setText("");
        this.rightLabel.setText("");
      } else {
        this.leftLabel.setText(assets[0].key);
        this.rightLabel.setText(assets[assets.length - 1].key);
      }

      if (this.hasSelection) {
        // Read back from the slider after setSelected, so it is the asset at selectedIndex.
        this.selectedAnswer = (ImageMetadata) this.slider.getSelectedTag();
      }

      // The thread starts only when nothing is preselected and there are at least 2 assets.
      if (!this.hasSelection && assets.length > 1 && !this.pollingStarted && !this.animationThread.isAlive()) {
        this.pollingStarted = true;
        this.animationThread.start();
      }
    }
  }

  @Override
  public final void onValidate() throws SurveyException {
    if (this.hasSelection) {
      AnswerRecord record = this.getOrCreateAnswerRecord(true);
      if (record == null) {
        throw new SurveyException("Failed to load result for screen.", 8);
      }

      Attachment[] unsentResults;
      try {
        unsentResults = WorkSpecDao.queryUnsentResults(this.getContext(), record);
      } catch (SurveyException e) {
        throw new SurveyException(8, e);
      }

      ImageMetadata answer;
      // In image-row mode the last selected child wins. With no selected child, or no tag on the
      // slider, nothing is saved even though hasSelection is set.
      if (this.imageRowMode) {
        int childCount = this.imageRow.getChildCount();
        answer = null;

        for(int i = 0; i < childCount; ++i) {
          View child = this.imageRow.getChildAt(i);
          if (child instanceof SelectableImageView) {
            SelectableImageView imageView = (SelectableImageView)child;
            if (imageView.isSelected()) {
              answer = (ImageMetadata)imageView.getTag();
            }
          }
        }

        if (answer == null) {
          return;
        }
      } else {
        answer = (ImageMetadata)this.slider.getSelectedTag();
        if (answer == null) {
          return;
        }
      }

      // Blank answer labels are stored as "x".
      String blankLabel = "x";
      if (unsentResults.length == 0) {
        this.setResultChanged(true);
        // Example: key "  " is stored with label "x", and key "Yes" as "Yes". With no unsent
        // result, a new answer is inserted and the result is always marked changed.
        String answerLabel = answer.key.trim().length() != 0 ? answer.key : blankLabel;
        WorkSpecDao.insertAnswer(this.getContext(), record, null, answer, true, answerLabel);
        return;
      }

      String answerLabel = answer.key.trim().length() != 0 ? answer.key : blankLabel;
      // Only the first unsent result is reused. The changed flag is set when WorkSpecDao.matches
      // returns false, and the result is saved in either case.
      if (!WorkSpecDao.matches(unsentResults[0], null, answer, true, answerLabel)) {
        this.setResultChanged(true);
      }

      WorkSpecDao.updateAnswer(this.getContext(), unsentResults[0], null, answer, true, answerLabel);
    }

  }

  @Override
  public final void onRelease() {
    this.waitForLoad(true);
    this.animationThread = null;
    this.rightLabel = null;
    this.leftLabel = null;
    // Disabling the slider first keeps onPrepare's text branch from adding entries to a list that
    // is about to be nulled.
    this.slider.disabled = true;
    if (this.slider.items != null) {
      int itemCount = this.slider.items.size();

      // Each pass takes index 0, so itemCount passes empty the list, and each entry's thumbnail
      // and media references are dropped.
      for(int i = 0; i < itemCount; ++i) {
        ImageEntry entry = (ImageEntry)this.slider.items.get(0);
        this.slider.items.remove(0);
        entry.thumbnail = null;
        entry.media = null;
      }

      this.slider.items.clear();
      this.slider.items = null;
    }

    ThemedIntervalSlider sliderView = this.slider;
    // All slider drawables and bitmaps are dropped and initialized is cleared. this.slider is null
    // afterwards, so nothing may use the slider after release.
    sliderView.trackBitmap = null;
    sliderView.bitmapPaint = null;
    sliderView.trackRightDrawable = null;
    sliderView.trackLeftDrawable = null;
    sliderView.backgroundDrawable = null;
    sliderView.thumbDrawable = null;
    sliderView.arrowDrawable = null;
    sliderView.dotDrawable = null;
    sliderView.bubbleBitmap = null;
    sliderView.initialized = false;
    this.slider = null;
    if (this.imageRowMode) {
      int childCount = this.imageRow.getChildCount();
      int index = 0;

      // index advances only past non-image children, since removing an image view moves the next
      // child into the same index.
      for(int i = 0; i < childCount; ++i) {
        View child = this.imageRow.getChildAt(index);
        if (child instanceof SelectableImageView) {
          SelectableImageView imageView = (SelectableImageView)child;
          this.imageRow.removeView(imageView);
          imageView.setOnClickListener(null);
          imageView.selectedIndicator = null;
          imageView.highlightPaint = null;
        } else {
          ++index;
        }
      }
    }

    // Dropped last, after its image children have been removed above.
    this.imageRow = null;
    this.intervalChangeListener = null;
  }

}
