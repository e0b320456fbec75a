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

/**
 * Single-choice screen that shows its options either as a row of tappable images or as an interval
 * slider, and stores the one chosen option as the screen's answer.
 */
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
  public boolean showSmileys = false;
  public boolean imageRowMode = false;
  public boolean hasSelection = false;
  public final ClickActionListener imageClickListener;
  public ActionDispatcher intervalChangeListener;
  public boolean pollingStarted = false;
  public boolean loading = false;
  public AnimationThread animationThread;
  public static final int[] ALPHA_LEVELS = new int[]{255, 204, 153, 102, 51, 102, 153, 204, 204, 153, 102, 51, 102, 153, 204, 255};
  public static final int[] INTERVAL_WEIGHTS = new int[]{1000, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 1000};

  /**
   * Every rule is logged, but only a MSGBOX action has a visible effect: a dialog with the rule's
   * title and text.
   */
  public final void runRule(Validation var1) {
    Long var4 = var1.id;
    int var7 = var1.actionCode;
    DiagnosticsLogger.logDebug(SelectionScreen.class, "Running rule " + var4 + " of type " + var7);
    if(var1.getAction() == RuleAction.MSGBOX) {
      AppUtils.showDialog(this.getContext(), var1.title, var1.message);
    }

  }

  /**
   * Unmarks the previous selection (written with false) before marking var1 (written with true),
   * so at most one option stays marked. selectedAnswer changes only after both writes; a
   * SurveyException is logged and leaves selectedAnswer as it was.
   */
  public final void persistSelection(ImageMetadata var1) {
    AnswerRecord var2;
    try {
      if (selectedAnswer != null) {
        var2 = getOrCreateAnswerRecord(true);
        SurveyHelper.updateSelection(this.getContext(), var2, null, selectedAnswer, false);
      }

      var2 = getOrCreateAnswerRecord(true);
      SurveyHelper.updateSelection(this.getContext(), var2, null, var1, true);
      this.selectedAnswer = var1;
    } catch (SurveyException var4) {
      DiagnosticsLogger.logAppException(SelectionScreen.class, var4);
    }

  }

  // Waits up to 100 x 100 ms for the loading flag to clear.
  public final void waitForLoad(boolean var1) {
    // pollingStarted is cleared even when no wait happens.
    this.pollingStarted = false;
    if(this.loading && var1) {
      int var2 = 0;

      while(this.loading && var2 != 100) {
        try {
          // An interrupt is swallowed and still counts as one of the tries, so the loop always
          // ends.
          Thread.sleep(100L);
        } catch (InterruptedException var4) {
        }

        ++var2;
      }
    }

  }


  public SelectionScreen(SurveyActivity var1, Question2 var2, SurveyScreenListener var3) {
    super(var1, var2, var3);
    this.imageClickListener = new ClickActionListener(8, this);
    this.intervalChangeListener = new ActionDispatcher(17, this);
    this.pollingStarted = false;
    this.loading = false;
    this.animationThread = new AnimationThread(this, 0);
    this.setContentView(R.layout.layout_screen_selection);
    this.imageRow = (LinearLayout) this.findViewById(R.id.screen_selection_template_image_row);
    this.sliderLayout = (LinearLayout) this.findViewById(R.id.screen_selection_template_slider_layout);
    this.slider = (ThemedIntervalSlider) this.findViewById(R.id.screen_selection_template_slider);
    this.slider.setOnIntervalValueChangedListener(this.intervalChangeListener);
    this.leftLabel = (ThemedAnswerTextView) this.findViewById(R.id.screen_selection_template_left_label);
    this.rightLabel = (ThemedAnswerTextView) this.findViewById(R.id.screen_selection_template_right_label);
    if(var3.getScreenLayoutType() == SurveyScreenLayoutType.SurveyScreenLayoutTypeLinkedBorder) {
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
    boolean var1;
    // The answer is invalid only when all of these hold: MinAnswers is above zero, nothing is
    // selected, and there is something to choose (image-row mode, or a slider with at least two
    // items). A slider with 0 or 1 items never blocks.
    if(this.minAnswers != null && this.minAnswers.getIntValue(0) > 0) {
      if(!this.hasSelection && (this.imageRowMode || this.slider.getItemCount() >= 2)) {
        var1 = false;
      } else {
        var1 = true;
      }
    } else {
      var1 = true;
    }

    return var1;
  }

  @Override
  public final void onFocusGained() {
  }

  @Override
  public final void onDetach() {
    // Blocks the calling thread for up to about 10 s while loading is set.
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
    // Builds the options from the survey assets and restores any earlier choice.
    Question2 var2 = this.getScreen();
    this.selectedAnswer = null;

    try {
      for (QuestionProperty var31 : SurveyUtils.loadQuestions(this.getContext(), var2)) {
        if (var31.getSetting() == AnswerKind.SelectableImages) {
          this.selectableImages = var31;
        } else if (var31.getSetting() == AnswerKind.ShowLabels) {
          this.showLabels = var31;
        } else if (var31.getSetting() == AnswerKind.MinAnswers) {
          this.minAnswers = var31;
        } else if (var31.getSetting() == AnswerKind.ShowImagesAsRow) {
          this.showImagesAsRow = var31;
        }
      }
    } catch (SurveyException var24) {
      // If the settings fail to load, the method returns without error and without setting text or
      // options.
      return;
    }

    String var27 = var2.title;
    // The "&ShowSmileys" marker in the label turns on smiley mode and is removed before display.
    // The match is case-sensitive. The ShowImagesAsRow setting turns the mode on as well.
    if (var27.contains("&ShowSmileys")) {
      this.showSmileys = true;
      var27 = var27.replace("&ShowSmileys", "");
    } else if (this.showImagesAsRow != null && this.showImagesAsRow.getBooleanValue()) {
      this.showSmileys = true;
    }

    this.setScreenText(var27);
    this.setHeaderText(var2.description);
    this.setTextMaxHeightPercentage(50);
    if (this.minAnswers != null && this.minAnswers.getIntValue(0) > 0) {
      this.showRequiredMarkers();
    }

    ImageMetadata[] var25 = ProfileJobs.loadSurveyAssets(this.getContext(), var2);
    AnswerRecord var28 = this.getOrCreateAnswerRecord(true);
    // Without an answer record nothing can be restored or saved, so preparation fails with code 8.
    if (var28 == null) {
      throw new SurveyException("Failed to load result for screen.", 8);
    }

    Attachment[] var3;
    try {
      var3 = WorkSpecDao.queryUnsentResults(this.getContext(), var28);
    } catch (SurveyException var24) {
      throw new SurveyException(8, var24);
    }

    ScanResult var26;
    // The baseline is used only to preselect an option when no unsent result exists.
    if (this.hasResultBaseline()) {
      var26 = app.util.AppUtils.queryAlarm(this.getContext(), this.getResultBaseline(), var2.placeholder, var28.score);
    } else {
      var26 = null;
    }

    // The default slider position is the middle option. For example, 5 assets give index 2, 4
    // assets give index 2, and 0 assets give 0.
    int var33 = var25.length / 2;
    boolean var34;
    if (this.selectableImages != null && this.selectableImages.getBooleanValue()) {
      var34 = true;
    } else {
      var34 = false;
    }

    boolean var32;
    if (this.showLabels != null && this.showLabels.getBooleanValue()) {
      this.slider.setHideLabels(false);
      var32 = true;
    } else {
      this.slider.setHideLabels(true);
      var32 = false;
    }

    // Image-row mode needs both smiley mode and SelectableImages. The slider is hidden, and each
    // asset becomes an image view of equal weight.
    if (this.showSmileys && var34) {
      this.imageRowMode = true;
      this.sliderLayout.setVisibility(View.GONE);
      this.slider.setVisibility(View.GONE);
      this.imageRow.setOrientation(LinearLayout.HORIZONTAL);

      for (ImageMetadata var11 : var25) {
        FileBitmapLoader var8 = null;

        // A failed load or decode leaves that view without an image instead of aborting the
        // screen.
        try {
          var8 = SurveyHelper.loadResizedImage(this.getContext(), this.getSurvey(), var11.label, 200, 200);
        } catch (SurveyException var23) {
        }

        Bitmap var7;
        if (var8 != null) {
          try {
            var7 = var8.decodeBitmap();
          } catch (SurveyException var22) {
            var7 = null;
          }
        } else {
          var7 = null;
        }

        Context var12;
        SelectableImageView var18 = new SelectableImageView(var12 = this.getContext());
        var18.scalePercent = 50;
        var18.sourceBitmap = null;
        var18.scaledBitmap = null;
        var18.sourceRect = new Rect(0, 0, 100, 100);
        var18.drawRect = new RectF(0.0F, 0.0F, 100.0F, 100.0F);
        var18.destRect = new Rect(0, 0, 100, 100);
        (var18.highlightPaint = new Paint()).setColor(Color.argb(128, 42, 142, 175));
        var18.setSelected(false);
        var18.selectedIndicator = var12.getResources().getDrawable(2131231193);
        var18.setImage(var7);
        var18.setTag(var11);
        var18.setOnClickListener(this.imageClickListener);
        this.imageRow.addView(var18, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        // A stored unsent result takes priority and only marks the matching view. Only when no
        // unsent result exists is a baseline match preselected and persisted at once.
        if (var3.length > 0) {
          if (var3[0].belongsToSurvey(var11)) {
            var18.setSelected(true);
            this.hasSelection = true;
          }
        } else if (var26 != null && var26.matchesMime(var11)) {
          var18.setSelected(true);
          this.persistSelection(var11);
          this.hasSelection = true;
        }
      }
    } else {
      // var14 is the slider position of the current asset, so var33 ends on the last matching
      // asset. It stays at the middle when nothing matches.
      int var14 = 0;

      for (ImageMetadata var15 : var25) {
        if (var34) {
          FileBitmapLoader var9;
          try {
            var9 = SurveyHelper.loadResizedImage(this.getContext(), this.getSurvey(), var15.label, 200, 200);
          } catch (SurveyException var19) {
            var9 = null;
          }

          Bitmap var6;
          if (var9 != null) {
            try {
              var6 = var9.decodeBitmap();
            } catch (SurveyException var20) {
              var6 = null;
            }
          } else {
            var6 = null;
          }

          // An image that cannot be decoded gets the loading placeholder, so each asset still
          // takes one slider slot.
          if (var6 != null) {
            this.slider.addItem(var15.key, var15, var6);
          } else {
            var6 = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_loading);
            this.slider.addItem(var15.key, var15, var6);
          }
        } else {
          ThemedIntervalSlider var16 = this.slider;
          String var17 = var15.key;
          // A text-only item is skipped when the slider is disabled.
          if (!var16.disabled) {
            ImageEntry var13 = new ImageEntry();
            var13.title = var17;
            var13.media = var15;
            var13.thumbnail = null;
            var16.items.add(var13);
            var16.bubbleHeight = 0;
            var16.labelHeight = 0;
            var16.invalidate();
            var16.items.size();
          }
        }

        if (var3.length > 0) {
          if (var3[0].belongsToSurvey(var15)) {
            this.hasSelection = true;
            var33 = var14;
          }
        } else if (var26 != null && var26.matchesMime(var15)) {
          this.hasSelection = true;
          var33 = var14;
        }

        ++var14;
      }

      this.slider.setSelected(var33);
      // End labels are cleared for image sliders without labels and for fewer than two assets.
      // Otherwise they show the first and last keys.
      if (var34 && !var32 || var25.length < 2) {
        this.leftLabel.setText("");
        this.rightLabel.setText("");
      } else {
        this.leftLabel.setText(var25[0].key);
        this.rightLabel.setText(var25[var25.length - 1].key);
      }

      if (this.hasSelection) {
        this.selectedAnswer = (ImageMetadata) this.slider.getSelectedTag();
      }

      // The animation thread is started at most once, and only when nothing is selected and there
      // are at least two options.
      if (!this.hasSelection && var25.length > 1 && !this.pollingStarted && !this.animationThread.isAlive()) {
        this.pollingStarted = true;
        this.animationThread.start();
      }
    }
  }

  @Override
  public final void onValidate() throws SurveyException {
    // Saves only when something was selected. With no selected view or slider tag, the method
    // returns without writing.
    if (this.hasSelection) {
      AnswerRecord var1 = this.getOrCreateAnswerRecord(true);
      if (var1 == null) {
        throw new SurveyException("Failed to load result for screen.", 8);
      }

      Attachment[] var4;
      try {
        var4 = WorkSpecDao.queryUnsentResults(this.getContext(), var1);
      } catch (SurveyException var27) {
        throw new SurveyException(8, var27);
      }

      ImageMetadata var2;
      if (this.imageRowMode) {
        int var7 = this.imageRow.getChildCount();
        var2 = null;

        // If several views report being selected, the last one wins.
        for(int var6 = 0; var6 < var7; ++var6) {
          View var5 = this.imageRow.getChildAt(var6);
          if (var5 instanceof SelectableImageView) {
            SelectableImageView var10 = (SelectableImageView)var5;
            if (var10.isSelected()) {
              var2 = (ImageMetadata)var10.getTag();
            }
          }
        }

        if (var2 == null) {
          return;
        }
      } else {
        var2 = (ImageMetadata)this.slider.getSelectedTag();
        if (var2 == null) {
          return;
        }
      }

      // Blank answer labels are stored as "x".
      String var9 = "x";
      // With no unsent result yet, a new one is inserted and the result is marked as changed.
      if (var4.length == 0) {
        this.setResultChanged(true);
        String var11 = var2.key.trim().length() != 0 ? var2.key : var9;
        WorkSpecDao.insertAnswer(this.getContext(), var1, null, var2, true, var11);
        return;
      }

      String var11 = var2.key.trim().length() != 0 ? var2.key : var9;
      // Only the first unsent result is reused. The changed flag is set when tryUpdateResult
      // returns false, and the result is saved in either case.
      if (!WorkSpecDao.matches(var4[0], null, var2, true, var11)) {
        this.setResultChanged(true);
      }

      WorkSpecDao.updateAnswer(this.getContext(), var4[0], null, var2, true, var11);
    }

  }

  @Override
  public final void onRelease() {
    // Waits for loading to finish before teardown. Afterwards the slider, labels and image row are
    // null, so the screen must not be prepared or validated again.
    this.waitForLoad(true);
    this.animationThread = null;
    this.rightLabel = null;
    this.leftLabel = null;
    this.slider.disabled = true;
    if (this.slider.items != null) {
      int var1 = this.slider.items.size();

      for(int var5 = 0; var5 < var1; ++var5) {
        // Always takes index 0, because each removal shifts the remaining items down.
        ImageEntry var4 = (ImageEntry)this.slider.items.get(0);
        this.slider.items.remove(0);
        var4.thumbnail = null;
        var4.media = null;
      }

      this.slider.items.clear();
      this.slider.items = null;
    }

    ThemedIntervalSlider var6 = this.slider;
    var6.trackBitmap = null;
    var6.bitmapPaint = null;
    var6.trackRightDrawable = null;
    var6.trackLeftDrawable = null;
    var6.backgroundDrawable = null;
    var6.thumbDrawable = null;
    var6.arrowDrawable = null;
    var6.dotDrawable = null;
    var6.bubbleBitmap = null;
    var6.initialized = false;
    this.slider = null;
    if (this.imageRowMode) {
      int var9 = this.imageRow.getChildCount();
      int var3 = 0;

      // var3 advances only past non-image children, since removing an image view moves the next
      // child into the same index.
      for(int var8 = 0; var8 < var9; ++var8) {
        View var7 = this.imageRow.getChildAt(var3);
        if (var7 instanceof SelectableImageView) {
          SelectableImageView var2 = (SelectableImageView)var7;
          this.imageRow.removeView(var2);
          var2.setOnClickListener(null);
          var2.selectedIndicator = null;
          var2.highlightPaint = null;
        } else {
          ++var3;
        }
      }
    }

    this.imageRow = null;
    this.intervalChangeListener = null;
  }

}
