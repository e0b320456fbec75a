/*
 * Action run on the UI thread that sets up the survey chrome for the controller's position: first
 * screen, last screen or anywhere in between. Each branch sets the header's Back and Next buttons,
 * the drawer, the inactivity timer, the progress bar, the floating control and the upload badge.
 * The shared tail then chooses a footer image path and loads it into the header helper's image
 * view. helper.dispatcher caches the last path so an unchanged path is not reloaded.
 */
package app.controller;

import android.view.View;

import app.dispatch.ResultReport;
import app.dispatch.SurveyVisibilityHolder;
import app.dispatch.ViewUpdateRunnable;
import app.font.FileBitmapLoader;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.export.SurveyFlowController;
import app.survey.model.MediaAttachment;
import app.survey.model.SurveyProperty;
import app.survey.model.SurveySetting;
import app.survey.widget.AspectBitmapView;
import app.survey.widget.SegmentedProgressBar;
import app.util.AppUtils;
import app.view.SurveyHelper;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.surveyscreen.ScreenFactory;
import com.teltaria.engine.widget.LegacySurveyHeader;

// Updates view visibility states based on current screen position and flags.
public final class ViewStateUpdater implements Action {
    public final boolean nextVisible;
    public final boolean skipReset;
    public final ActivityHolder2 host;

    public ViewStateUpdater(ActivityHolder2 host, boolean nextVisible, boolean skipReset) {
        this.host = host;
        this.nextVisible = nextVisible;
        this.skipReset = skipReset;
    }

    @Override
    public void perform() throws SurveyException {
        SurveyActivity activity = host.activity;
        LegacySurveyHeader header = activity.header;
        header.counter = 0;

        SurveyFlowController controller = activity.surveyController;

        // atFirstScreen is tested first, so a controller that is both first and last takes the
        // first-screen branch.
        if (controller.atFirstScreen) {
            header.setBackVisible(false);
            // nextVisible comes from the hide-start-screen setting in SurveyDriver.createView.
            if (nextVisible) {
                activity.header.setNextVisible(true);
            } else {
                activity.header.setNextVisible(false);
            }

            // legacyFlag is true only after a first-screen update and is cleared by the other two
            // branches.
            activity.legacyFlag = true;

            if (!activity.singleCallMode) {
                boolean shouldShowResultsFab;
                // A true resource boolean forces the results control on. Otherwise the
                // quick-survey switch decides, defaulting to false if reading it throws. If it is
                // still off, an enabled EnableReviewableResults setting turns it on.
                if (activity.getResources().getBoolean(2131034160)) {
                    shouldShowResultsFab = true;
                } else {
                    shouldShowResultsFab = false;
                    try {
                        shouldShowResultsFab = SurveyHelper.isShowQuickSurveySwitch();
                    } catch (SurveyException e) {
                    }
                }

                if (!shouldShowResultsFab) {
                    SurveyProperty enableReviewable = controller.getSetting(SurveySetting.EnableReviewableResults);

                    if (enableReviewable != null && enableReviewable.getBooleanValue()) {
                        shouldShowResultsFab = true;
                    }
                }

                // The drawer is updated by posting a ViewUpdateRunnable, mode 0 when results are
                // shown and mode 1 otherwise. Posting defers the change to the drawer's message
                // queue, and nothing is posted without a drawer view.
                if (shouldShowResultsFab) {
                    View drawerFrame = activity.drawerController.drawer;
                    if (drawerFrame != null) {
                        drawerFrame.post(
                                new ViewUpdateRunnable(activity.drawerController, 0));
                    }
                } else {
                    View drawerFrame = activity.drawerController.drawer;
                    if (drawerFrame != null) {
                        drawerFrame.post(
                                new ViewUpdateRunnable(activity.drawerController, 1));
                    }
                }
            } else {
                View drawerFrame = activity.drawerController.drawer;
                if (drawerFrame != null) {
                    drawerFrame.post(
                            new ViewUpdateRunnable(activity.drawerController, 1));
                }
            }

            // Only a timer that exists and is running has its start time reset to now. A stopped
            // timer is not started on the first screen.
            if (activity.inactivityTimer.timer != null) {
                if (activity.inactivityTimer.running) {
                    activity.inactivityTimer.startMillis = System.currentTimeMillis();
                }
            }

            SegmentedProgressBar segmentedProgressBar = (SegmentedProgressBar) activity.progressController.progressView;
            if (segmentedProgressBar != null) {
                // The bar is hidden on the first screen and shown elsewhere.
                segmentedProgressBar.setVisibility(View.GONE);
            }

            SurveyVisibilityHolder fabController = activity.fabController;
            // The floating control drops its reserved space on the first and last screens and
            // keeps it on middle screens. updateVisibility runs only when the flag actually
            // changes.
            if (fabController.visible && fabController.keepSpace) {
                fabController.keepSpace = false;
                fabController.updateVisibility();
            }

            ResultReport uploadFabController = activity.uploadFabController;
            // The upload badge is activated only on the first screen and deactivated on the
            // others, again only when the state changes.
            if (uploadFabController.showBadge && !uploadFabController.badgeActive) {
                uploadFabController.badgeActive = true;
                uploadFabController.updateBadge();
            }
        } else if (controller.atLastScreen) {
            // backDisabled hides Back on every screen except the first, where Back is always
            // hidden.
            if (activity.backDisabled) {
                header.setBackVisible(false);
            } else {
                header.setBackVisible(true);
            }

            // Next is always hidden on the last screen.
            activity.header.setNextVisible(false);

            View drawerFrame = activity.drawerController.drawer;
            if (drawerFrame != null) {
                drawerFrame.post(
                        new ViewUpdateRunnable(activity.drawerController, 1));
            }

            // skipReset comes from the auto-finish setting and suppresses the timer start here.
            // Middle screens always start it.
            if (!skipReset) {
                activity.inactivityTimer.startTimer();
            }

            activity.legacyFlag = false;

            SegmentedProgressBar segmentedProgressBar = (SegmentedProgressBar) activity.progressController.progressView;
            if (segmentedProgressBar != null) {
                segmentedProgressBar.setVisibility(View.VISIBLE);
            }

            // Progress is recomputed on every non-first screen after the bar is made visible.
            activity.progressController.updateProgress();

            SurveyVisibilityHolder fabController = activity.fabController;
            if (fabController.visible && fabController.keepSpace) {
                fabController.keepSpace = false;
                fabController.updateVisibility();
            }

            ResultReport uploadFabController = activity.uploadFabController;
            if (uploadFabController.showBadge && uploadFabController.badgeActive) {
                uploadFabController.badgeActive = false;
                uploadFabController.updateBadge();
            }
        } else {
            if (activity.backDisabled) {
                header.setBackVisible(false);
            } else {
                header.setBackVisible(true);
            }

            activity.header.setNextVisible(true);

            View drawerFrame = activity.drawerController.drawer;
            if (drawerFrame != null) {
                drawerFrame.post(
                        new ViewUpdateRunnable(activity.drawerController, 1));
            }

            activity.inactivityTimer.startTimer();

            activity.legacyFlag = false;

            SegmentedProgressBar segmentedProgressBar = (SegmentedProgressBar) activity.progressController.progressView;
            if (segmentedProgressBar != null) {
                segmentedProgressBar.setVisibility(View.VISIBLE);
            }

            activity.progressController.updateProgress();

            SurveyVisibilityHolder fabController = activity.fabController;
            if (fabController.visible && !fabController.keepSpace) {
                fabController.keepSpace = true;
                fabController.updateVisibility();
            }

            ResultReport uploadFabController = activity.uploadFabController;
            if (uploadFabController.showBadge && uploadFabController.badgeActive) {
                uploadFabController.badgeActive = false;
                uploadFabController.updateBadge();
            }
        }

        SurveyEngine helper = activity.headerHelper;
        // Image handling is skipped entirely when the helper has no image view or the activity is
        // in landscape.
        if (helper.opsList == null) {
            return;
        }

        // The cast requires helper.context to be a SurveyActivity.
        SurveyActivity hostActivity = (SurveyActivity) helper.context;
        if (AppUtils.isLandscape(hostActivity)) {
            return;
        }

        String imagePath = "";
        // The first screen with Next hidden, or the last screen, uses the first screen's hint, and
        // stays empty if there is none. Any other state uses survey.text. For example, a first
        // screen with Next shown takes survey.text, not the hint.
        if ((controller.atFirstScreen && !nextVisible) || (controller.atLastScreen)) {
            if (controller.getScreens().length != 0 && controller.getScreens()[0].hasHint()) {
                imagePath = controller.getScreens()[0].hint;
            }
        } else if (controller.survey.hasText()) {
            // The survey's text column holds its footer image path.
            imagePath = controller.survey.text;
        }

        // An empty path clears the cached path, the loader and the displayed bitmap.
        if (imagePath.length() == 0) {
            helper.dispatcher = "";
            if (helper.fontInfo != null) {
                helper.fontInfo = null;
            }

            ((AspectBitmapView) helper.opsList).setBitmap(null);
            ((AspectBitmapView) helper.opsList).requestLayout();
        } else if (((String) helper.dispatcher).length() == 0 || ((String) helper.dispatcher).compareTo(imagePath) != 0) {
            // Reloading happens only when the new path differs from the cached one. The same path
            // leaves the current bitmap untouched.
            helper.dispatcher = imagePath;
            if (helper.fontInfo != null) {
                helper.fontInfo = null;
            }

            MediaAttachment file;
            try {
                // A missing resource or any lookup failure leaves fontInfo null, which clears the
                // view below.
                file = ScreenFactory.findResource(
                        hostActivity,
                        imagePath,
                        controller.survey);
                if (file == null) {
                    helper.fontInfo = null;
                } else {
                    helper.fontInfo = file.getFile(hostActivity);
                }
            } catch (Exception e) {
                helper.fontInfo = null;
            }

            // This cast requires the value getFile returned to be a FileBitmapLoader.
            FileBitmapLoader imgCache = (FileBitmapLoader) helper.fontInfo;
            if (imgCache != null) {
                int h;
                try {
                    // The height comes from reqHeight when set, otherwise from the size loadSizing
                    // measures, and otherwise it is 0. A SurveyException also gives 0.
                    if (imgCache.reqHeight != null) {
                        h = imgCache.reqHeight.intValue();
                    } else {
                        h = 0;
                        if (imgCache.loadSizing()) {
                            h = imgCache.height;
                        }
                    }
                } catch (SurveyException e) {
                    h = 0;
                }

                ((AspectBitmapView) helper.opsList).setBitmap(null);
                // Images 2 px tall or less are dropped instead of decoded. A height of 2 clears
                // the loader, while 3 decodes the bitmap.
                if (h <= 2) {
                    ((FileBitmapLoader) helper.fontInfo).getClass();
                    helper.fontInfo = null;
                    ((AspectBitmapView) helper.opsList).setBitmap(null);
                } else {
                    // If decoding fails, the view keeps the null bitmap set just before.
                    try {
                        ((AspectBitmapView) helper.opsList).setBitmap(
                                ((FileBitmapLoader) helper.fontInfo).decodeBitmap());
                    } catch (SurveyException e) {

                    }
                }
            } else {
                ((AspectBitmapView) helper.opsList).setBitmap(null);
            }

            ((AspectBitmapView) helper.opsList).requestLayout();
        }
    }
}
