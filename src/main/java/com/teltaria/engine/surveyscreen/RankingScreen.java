/*
 * Lets the user rank answers by dragging them from a source list into a destination list, and
 * stores the ranking as answer attachments. The constructor inflates the layout and links both
 * RankingListView instances to one shared drag layout. It also gives the destination list a 'drop
 * here' view. onPrepare reads the screen settings, loads and optionally shuffles the answers, and
 * places each answer either in the destination list (when an enabled stored result exists) or in
 * the source list. onValidate writes the destination order as positions 0, 1, 2 and so on, and
 * disables stored results for items that are back in the source list.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.ranking.RankingDragLayout;
import com.teltaria.engine.widget.ranking.RankingListView;

import app.diagnostics.DiagnosticsLogger;
import app.dialog.AppUtils;
import app.http.TaggedHolder;
import app.ranking.RankingDragState;
import app.sort.ModeComparator;
import app.survey.SurveyUtils;
import app.survey.alarm.AlarmResultLoader;
import app.survey.export.SurveyException;
import app.survey.job.ProfileJobs;
import work.runtime.WorkSpecDao;
import app.survey.model.AnswerKind;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.ImageMetadata;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Ranking screen: answers are dragged from a source list into a ranked
 * destination list.
 */
public final class RankingScreen extends BaseSurveyScreen {


    /**
     * A runnable started on a new thread from onAttach when selectable images are enabled.
     */
    public final DeferredAction imageLoadTask = new DeferredAction(2, this);

    public ArrayList<RankingDragState> rankedItems;
    /**
     * onAttach sets imageLoadRunning, while onDetach and onRelease clear it and set screenPaused.
     */
    public boolean imageLoadRunning = false;
    public boolean screenPaused = false;

    /**
     * 拖放列表(顺序和选择)
     */
    public final RankingListView sourceList, destinationList;

    // settings
    public QuestionProperty randomOrderSetting,
            minAnswersSetting,
            selectableImagesSetting,
            showLabelsSetting;


    /**
     * Public constructor. Creates a new ranking screen control.
     */
    public RankingScreen(SurveyActivity activity, Question2 screen,
                         SurveyScreenListener listener) {
        super(activity, screen, listener);

        // set content layout
        RankingDragLayout dragLayout;
        ScrollView scrollView;

        // survey.SurveyUtils is fully qualified because the imported app.survey.SurveyUtils has
        // the same simple name.
        if (survey.SurveyUtils.isLargeScreen(activity)) {
            this.setContentView(R.layout.screen_ranking_large);
        } else {
            this.setContentView(R.layout.screen_ranking);
        }

        scrollView = (ScrollView) this.findViewById(R.id.screen_ranking_scrollview);
        dragLayout = (RankingDragLayout) this.findViewById(R.id.screen_ranking_container);

        // With a linked border, dragging scrolls the screen's main scroll view instead of the
        // ranking layout's own one.
        if (this.isLinkedBorder()) {
            dragLayout.setRankingScrollView(this.getMainScrollView());
        } else {
            dragLayout.setRankingScrollView(scrollView);
        }

        // 获取列表控制
        sourceList = (RankingListView) this.findViewById(R.id.source);
        // The source list keeps its positions locked and uses the non-destination style, while
        // each list gets its own listener.
        sourceList.setRankingDragLayout(dragLayout);
        sourceList.setRankingDestStyle(false);
        sourceList.setLockPositions(true);
        sourceList.setOnRankingListListener(new TaggedHolder(23, RankingScreen.this));

        destinationList = (RankingListView) this.findViewById(R.id.destination);
        destinationList.setRankingDragLayout(dragLayout);
        destinationList.setRankingDestStyle(true);
        destinationList.setOnRankingListListener(new AlarmResultLoader(20, RankingScreen.this));

        // 添加降落指示器
        if (destinationList.dropHereView == null) {
            destinationList.dropHereView = LayoutInflater.from(destinationList.getContext())
                    .inflate(R.layout.screen_ranking_drop_here, null);
            int childCount = destinationList.getChildCount();
            destinationList.addView(destinationList.dropHereView, childCount,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        destinationList.requestLayout();
    }

    @Override
    public boolean isAnswerValid() {
        // With any item ranked, every item must be ranked: three answers with two ranked give
        // false. With nothing ranked, the answer is valid only when minAnswers is absent or at
        // most 0.
        if (this.destinationList.getItemCount() > 0) {
            return (this.sourceList.getItemCount() <= 0);
        } else {
            return (this.minAnswersSetting == null || this.minAnswersSetting
                    .getIntValue(0) <= 0);
        }
    }

    @Override
    public void onAttach() {
        // start image load (if activated)
        if (this.selectableImagesSetting != null
                && this.selectableImagesSetting.getBooleanValue()) {
            // The flag is set before the thread starts, so it is already true when the task
            // begins.
            this.imageLoadRunning = true;
            new Thread(this.imageLoadTask).start();
        }
    }

    @Override
    public void onDetach() {
        this.screenPaused = true;
        this.imageLoadRunning = false;
    }

    @Override
    public void onFocusGained() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onPrepare() throws SurveyException {
        final Context context = this.getContext();
        final Question2 spec = this.getScreen();

        try {
            // parse settings
            for (QuestionProperty prop : SurveyUtils.loadQuestions(context, spec))
                if (prop.getSetting() == AnswerKind.RandomOrder)
                    this.randomOrderSetting = prop;
                else if (prop.getSetting() == AnswerKind.MinAnswers)
                    this.minAnswersSetting = prop;
                else if (prop.getSetting() == AnswerKind.SelectableImages)
                    this.selectableImagesSetting = prop;
                else if (prop.getSetting() == AnswerKind.ShowLabels)
                    this.showLabelsSetting = prop;
        } catch (SurveyException e) {
            // When the settings cannot be read, the method returns without error and leaves the
            // text, lists and validation unset.
            return;
        }

        // build screen
        this.setScreenText(spec.title);
        this.setHeaderText(spec.description);
        this.setTextMaxHeightPercentage(50);

        if (this.minAnswersSetting != null
                && this.minAnswersSetting.getIntValue(0) > 0)
            this.showRequiredMarkers();

        // load answers
        ImageMetadata[] sources = ProfileJobs.loadSurveyAssets(context, spec);

        // rnd answer order
        if (this.randomOrderSetting != null) {
            // The answers are shuffled when the setting's int value is 1 or its boolean value is
            // true.
            if (this.randomOrderSetting.getIntValue(0) == 1
                    || this.randomOrderSetting.getBooleanValue()) {
                // randomize list
                List<ImageMetadata> items = Arrays.asList(sources);
                Collections.shuffle(items, new Random());

                // rebuild array
                final int size = items.size();
                sources = new ImageMetadata[size];

                int i = 0;
                for (ImageMetadata item : items)
                    sources[i++] = item;
            }
        }

        // Without an answer record, loading stops with a SurveyException.
        final AnswerRecord record = this.getOrCreateAnswerRecord(true);
        if (record == null)
            throw new SurveyException(
                    "Error in screen load. Screen has no result.",
                    10);

        // The stored results for this record decide which answers start out ranked and in which
        // order.
        final Attachment[] results = WorkSpecDao.queryUnsentResults(context,
                record);

        // 初始化列表
        final ArrayList<RankingDragState> presets = new ArrayList<>();
        this.rankedItems = new ArrayList<>();


        // add sources to list
        int index = 0;

        final boolean imageThumb = (this.selectableImagesSetting != null && this.selectableImagesSetting
                .getBooleanValue());
        final boolean showLabel = (this.showLabelsSetting != null && this.showLabelsSetting
                .getBooleanValue());

        for (ImageMetadata source : sources) {
            // 创建列表项
            RankingDragState item = new RankingDragState();
            item.answer = source;
            item.useLabel = showLabel;
            // position records the answer's index after any shuffle, while item.index (set below)
            // holds its stored rank.
            item.position = index;
            this.rankedItems.add(item);

            // presets
            boolean found = false;

            if (results.length > 0) {
                for (int z = 0; z < results.length; z++) {
                    final Attachment result = results[z];

                    if (!result.belongsToSurvey(source))
                        continue;

                    // An enabled result moves the item toward the destination, with its rank
                    // parsed from the result title. A title that cannot be parsed is logged and
                    // gives rank 0.
                    if (result.enabled) {
                        // set active position
                        try {
                            item.index = Integer.valueOf(result.title);
                        } catch (Exception e) {
                            DiagnosticsLogger.logThrowable(RankingScreen.class, e);
                            item.index = 0;
                        }

                        found = true;
                        presets.add(item);
                    }
                }
            }

            // if element was not found in presets => add
            // new item to source list
            if (!found) {
                // Items without an enabled result start unranked in the source list, in answer
                // order.
                this.sourceList.addItem(item);
            }

            index++;
        }

        // sort and add presets to list
        if (!presets.isEmpty()) {
            // sort by index
            Collections.sort(presets, new ModeComparator(3));

            for (RankingDragState item : presets)
                this.destinationList.addItem(item);

            presets.clear();
        }

        // validate answer
        this.validateAnswer();
    }

    @Override
    public void onRelease() {
        this.screenPaused = true;
        this.imageLoadRunning = false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onScreenShown() {
        // This holds after a partial ranking is restored, that is, when some items are ranked and
        // others are still in the source list.
        if (this.sourceList.getItemCount() > 0 && this.destinationList.getItemCount() > 0) {
            AppUtils.showAlert(getContext(), R.string.text_info, R.string.text_ranking_lbl);
        }
    }

    @Override
    public void onValidate() throws SurveyException {
        final AnswerRecord record = this.getOrCreateAnswerRecord(true);
        if (record == null)
            throw new SurveyException("Error in screen save. Screen has no result.",
                    9);

        final Context context = this.getContext();
        final Attachment[] results = WorkSpecDao.queryUnsentResults(context, record);

        // add selected entries from right panel to database
        Attachment result;
        // Destination items receive consecutive positions from 0 in list order, so three ranked
        // items get the titles 0, 1 and 2.
        int pos = 0;

        for (int i = 0, c = this.destinationList.getItemCount(); i < c; i++) {
            final RankingDragState item = this.destinationList.getItemAt(i);
            if (item == null)
                continue;

            // find result in db (don't mind enabled => true/false)
            result = null;
            if (results.length > 0) {
                for (int z = 0; z < results.length; z++) {
                    final Attachment res = results[z];
                    // A stored result is matched whether or not it is enabled, so an earlier
                    // disabled result is reused instead of duplicated.
                    if (res.belongsToSurvey(item.answer)) {
                        result = res;
                        break;
                    }
                }
            }

            if (result == null) {
                // new attachment
                this.setResultChanged(true);
                // An unmatched item gets a new enabled attachment whose title is its position.
                WorkSpecDao.insertAnswer(
                        context,
                        record,
                        null,
                        item.answer,
                        true,
                        String.valueOf(pos));
                pos++;
            } else {
                // check if position has changed (index)
                if (Integer.valueOf(result.title).intValue() != pos) {
                    // update result (positon has changed)
                    this.setResultChanged(true);
                    WorkSpecDao.updateAnswer(
                            context,
                            result, null, item.answer, true, String
                                    .valueOf(pos));
                } else if (!result.enabled) {
                    // index is still the same but result is not enabled =>
                    // enable it
                    this.setResultChanged(true);
                    // The position is unchanged but the result was disabled, so it is re-enabled
                    // in place.
                    result.enabled = true;
                    WorkSpecDao.updateResult(context, result);
                }


                // pos advances for every non-null item, which keeps the positions free of gaps.
                pos++;
            }
        }

        // set inactive items
        for (int i = 0, c = this.sourceList.getItemCount(); i < c; i++) {
            // Items in the source list are unranked. Their enabled results are disabled rather
            // than deleted, so a later ranking can reuse them.
            final RankingDragState item = this.sourceList.getItemAt(i);
            if (item == null)
                continue;

            // find result in db
            result = null;

            if (results.length > 0) {
                for (int z = 0; z < results.length; z++) {
                    final Attachment res = results[z];
                    if (res.belongsToSurvey(item.answer)) {
                        result = res;
                        break;
                    }
                }
            }

            // attachment could not be found or was not enabled
            if (result == null || !result.enabled)
                continue;

            // The change flag is raised only when a result's enabled state actually flips.
            this.setResultChanged(true);
            result.enabled = false;
            WorkSpecDao.updateResult(context, result);
        }
    }

}
