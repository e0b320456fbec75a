/*
 * Builds the survey screen that fits each question and wires up its views and listeners. It also
 * holds database, file and layout helpers used around those screens. createScreen picks a builder
 * from the ordinal of the question's type. The media, cognitive and timestamp builders then choose
 * a concrete screen from the question title, stored survey properties, boolean resources or the
 * survey's position. Each builder sets the screen's starting flags and listener objects, calls
 * setContentView, and only then looks up child views by id and attaches listeners. The resource
 * helpers keep thumbnail rows and files on disk in step, and the rest compute RecyclerView
 * scrollbar values or resolve theme attributes.
 */
package com.teltaria.engine.surveyscreen;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.SurveyAudioHolder;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.SurveyEngineTextView;
import com.teltaria.engine.widget.SurveyVideoHolder;
import com.teltaria.engine.widget.ThemedAnswerTextView;
import com.teltaria.engine.widget.ThemedEditText;
import com.teltaria.engine.widget.barcode2.SurveyBarcodeCapture;
import com.teltaria.engine.widget.button2.GenericButtonNormal;
import com.teltaria.engine.widget.media2.SurveyImageCapture;

import app.admin.ScreenTouchHandler;
import app.dispatch.ActionDispatcher;
import app.diagnostics.DiagnosticsLogger;
import app.font.CompatHelper;
import app.font.SurveyStore;
import app.http.TaggedHolder;
import app.player.VideoContainer;
import app.player.VideoController;
import app.player.VideoSurface;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import app.survey.SurveyUtils;
import app.survey.alarm.AlarmResultLoader;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.LyricsColumns;
import app.survey.db.SurveyDatabase;
import app.survey.db.ThumbnailColumns;
import app.survey.db.ThumbnailMapper;
import app.survey.db.ThumbnailRecord;
import app.survey.export.SurveyException;
import app.survey.job.Formatter2;
import app.survey.layout.BaseSurveyView;
import app.survey.model.AnswerKind;
import app.survey.model.MediaAttachment;
import app.survey.model.Question;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.widget.ClickActionListener;
import app.survey.widget.MediaControls;
import audio.SurveyAudioPlayer;
import input.AnswerTextWatcher;
import lombok.SneakyThrows;
import settings.Holder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds only static methods, so nothing here keeps state between calls.
 */
public abstract class ScreenFactory {

    /**
     * Builds the barcode scanning screen. The capture view reports scans back to the screen
     * itself, and the codes are shown in a list whose adapter is built from the same screen.
     */
    public static BarcodeSurveyScreen createBarcodeScreen(
            SurveyActivity surveyActivity, Question2 question, SurveyScreenListener surveyScreenListener) {

        BarcodeSurveyScreen barcodeSurveyScreen = new BarcodeSurveyScreen(surveyActivity, question, surveyScreenListener);
        // Several codes can be collected on one screen, the camera starts closed and no action is
        // pending.
        barcodeSurveyScreen.multipleAnswers = true;
        barcodeSurveyScreen.cameraOpened = false;
        barcodeSurveyScreen.onBarcodeFound = new ActionDispatcher(13, barcodeSurveyScreen);
        barcodeSurveyScreen.actionPending = false;
        barcodeSurveyScreen.scanListener = new TaggedHolder(17, barcodeSurveyScreen);
        barcodeSurveyScreen.setContentView(R.layout.survey_screen_barcode);
        barcodeSurveyScreen.barcodeCapture = (SurveyBarcodeCapture) barcodeSurveyScreen.findViewById(R.id.barcode_view);
        barcodeSurveyScreen.barcodeCapture.setSurveyBarcodeCaptureListener(barcodeSurveyScreen);
        ListView barcodeList = (ListView) barcodeSurveyScreen.findViewById(R.id.barcode_list);
        // The adapter is stored on the screen and set on the list in one step, so the screen holds
        // the same instance the list uses.
        barcodeList.setAdapter(barcodeSurveyScreen.listAdapter = new BarcodeListAdapter(barcodeSurveyScreen));

        return barcodeSurveyScreen;
    }

    /**
     * Builds the photo capture screen, with the capture view reporting back to the screen as its
     * listener.
     */
    public static PhotoSurveyScreen createImageCaptureScreen(
            SurveyActivity surveyActivity, Question2 question, SurveyScreenListener surveyScreenListener) {

        PhotoSurveyScreen photoSurveyScreen = new PhotoSurveyScreen(surveyActivity, question, surveyScreenListener);
        photoSurveyScreen.captureStarted = false;
        photoSurveyScreen.captureHandler = new AlarmResultLoader(19, photoSurveyScreen);
        photoSurveyScreen.pendingSave = false;
        photoSurveyScreen.pendingTask = new ActionDispatcher(19, photoSurveyScreen);
        photoSurveyScreen.setContentView(R.layout.survey_screen_photo_capture);
        photoSurveyScreen.imageCapture = (SurveyImageCapture) photoSurveyScreen.findViewById(R.id.image_capture_view);
        photoSurveyScreen.imageCapture.setSurveyImageCaptureListener(photoSurveyScreen);
        // GPS location is stored with the photo only when the host activity's GPS helper reports
        // location enabled; otherwise the capture view keeps its default. screenHost must be a
        // BaseSurveyView here, or the cast throws.
        if (((BaseSurveyView) photoSurveyScreen.screenHost).activity.gpsHelper.locationEnabled) {
            photoSurveyScreen.imageCapture.setStoreGpsLocation(true);
        }

        return photoSurveyScreen;
    }


    /**
     * Chooses among three screens, tested in order: a cognitive start screen, a filterable list,
     * or free text input.
     */
    public static BaseSurveyScreen createCognitiveScreen(
            SurveyActivity surveyActivity, Question2 question, SurveyScreenListener screenListener) throws SurveyException {

        // Lowercasing with a fixed locale keeps the prefix test independent of the device
        // language. For example, "&Cognitive Test" matches, but a title with the marker later in
        // the text does not.
        Locale locale = Locale.ENGLISH;
        if (question.title.toLowerCase(locale).startsWith("&cognitive")) {
            CognitiveStartScreen cognitiveStartScreen = new CognitiveStartScreen(surveyActivity, question, screenListener);
            // An empty stored answer and a hidden status line are the start screen's initial
            // state, before the start button is pressed.
            cognitiveStartScreen.storedAnswer = "";
            cognitiveStartScreen.answerHolder
                    = new ClickActionListener(7, cognitiveStartScreen);
            cognitiveStartScreen.setContentView(R.layout.survey_screen_cognitive_start);
            cognitiveStartScreen.container = (LinearLayout) cognitiveStartScreen.findViewById(R.id.cognitive_layout);
            cognitiveStartScreen.startButton = (SurveyEngineButton) cognitiveStartScreen.findViewById(R.id.start_cognitive);
            cognitiveStartScreen.startButton.setOnClickListener(cognitiveStartScreen.answerHolder);
            cognitiveStartScreen.statusText
                    = (ThemedAnswerTextView) cognitiveStartScreen.findViewById(R.id.status_text);
            cognitiveStartScreen.statusText.setVisibility(View.GONE);
            return cognitiveStartScreen;
        } else if (SurveyUtils.loadSurveyValue(
                surveyActivity, question, AnswerKind.SelectListId) != null) {
            return new FilterableListScreen(surveyActivity, question, screenListener);
        } else if (SurveyDatabase.countRows(surveyActivity, SurveyDatabase.photoTable, "OIFDNVSJKD",
                SurveyDatabase.buildWhereClause(new WorkRequestBuilder[]{LyricsColumns.questionIdColumn}),
                new String[]{String.valueOf(question.id)}) > 0L) {
            return new FilterableListScreen(surveyActivity, question, screenListener);
        } else {
            TextInputScreen textInputScreen = new TextInputScreen(surveyActivity, question, screenListener);
            // No input has been attempted yet, and negative input starts disabled until onPrepare
            // allows it.
            textInputScreen.hasInput = false;
            textInputScreen.allowNegative = false;
            // Expand and collapse use the same listener class and differ only by the second
            // argument, 0 or 1.
            textInputScreen.expandListener = new ActionClickListener2(textInputScreen, 0);
            textInputScreen.collapseListener = new ActionClickListener2(textInputScreen, 1);
            textInputScreen.textWatcher = new AnswerTextWatcher(textInputScreen, 3);
            textInputScreen.setContentView(R.layout.survey_screen_text_input);
            textInputScreen.container = (LinearLayout) textInputScreen.findViewById(R.id.screen_scroll);
            textInputScreen.prefixView = (ThemedAnswerTextView) textInputScreen.findViewById(R.id.txt_prefix);
            textInputScreen.suffixView = (ThemedAnswerTextView) textInputScreen.findViewById(R.id.txt_suffix);
            // On linked border layouts the prefix and suffix labels switch to their alternate
            // color.
            if (textInputScreen.isLinkedBorder()) {
                textInputScreen.prefixView.enableAltColor();
                textInputScreen.suffixView.enableAltColor();
            }
            textInputScreen.inputField = (ThemedEditText) textInputScreen.findViewById(R.id.edit);
            textInputScreen.inputField.setFocusable(true);
            textInputScreen.inputField.setFocusableInTouchMode(true);
            // The watcher is attached only after inputField has been looked up. setContentView
            // must come before every findViewById in these builders.
            textInputScreen.inputField.addTextChangedListener(textInputScreen.textWatcher);
            textInputScreen.messageView = (SurveyEngineTextView) textInputScreen.findViewById(R.id.result_text);
            textInputScreen.expandButton = (SurveyEngineButton) textInputScreen.findViewById(R.id.open_button);
            textInputScreen.expandButton.setOnClickListener(textInputScreen.expandListener);
            // Both expand and collapse buttons start hidden until the
            // screen decides to show them.
            textInputScreen.expandButton.setVisibility(View.GONE);
            textInputScreen.collapseButton = (SurveyEngineButton) textInputScreen.findViewById(R.id.close_button);
            textInputScreen.collapseButton.setVisibility(View.GONE);
            textInputScreen.collapseButton.setOnClickListener(textInputScreen.collapseListener);
            return textInputScreen;
        }
    }

    /**
     * Chooses a date or time screen from two boolean resources and one stored question property.
     */
    public static BaseSurveyScreen createTimestampScreen(
            SurveyActivity surveyActivity, Question2 question, SurveyScreenListener surveyScreenListener) {
        // The simple date screen needs the has_date_picker flag and a stored DateTimeStamp
        // property that is true. A missing property counts as false.
        if (surveyActivity.getResources().getBoolean(R.bool.has_date_picker)) {
            QuestionProperty surveyValue = SurveyUtils.loadSurveyValue(
                    surveyActivity, question, AnswerKind.DateTimeStamp);
            if (surveyValue != null && surveyValue.getBooleanValue()) {
                DateScreen timestampScreen = new DateScreen(surveyActivity, question, surveyScreenListener);
                timestampScreen.hasDate = false;
                timestampScreen.dateSet = false;
                // Values are formatted with a fixed 24 hour pattern that includes seconds.
                timestampScreen.pattern = "yyyy-MM-dd HH:mm:ss";
                // Mode 0 goes on the select button and mode 1 on the clickable date selector row.
                timestampScreen.clickListener3 = new DateClickListener(timestampScreen, 0);
                DateClickListener selectionHandler = new DateClickListener(timestampScreen, 1);
                timestampScreen.setContentView(R.layout.survey_screen_datetime_simple);
                timestampScreen.clearButton = (GenericButtonNormal) timestampScreen.findViewById(R.id.btn_select_timestamp);
                timestampScreen.clearButton.setOnClickListener(timestampScreen.clickListener3);
                timestampScreen.clearRow = (LinearLayout) timestampScreen.findViewById(R.id.date_selector);
                timestampScreen.dateRow = (LinearLayout) timestampScreen.findViewById(R.id.date_layout);
                timestampScreen.dateText = (SurveyEngineTextView) timestampScreen.findViewById(R.id.formatted_date);
                timestampScreen.timeRow = (LinearLayout) timestampScreen.findViewById(R.id.time_layout);
                timestampScreen.timeText = (SurveyEngineTextView) timestampScreen.findViewById(R.id.formatted_time);
                timestampScreen.clearRow.setClickable(true);
                timestampScreen.clearRow.setOnClickListener(selectionHandler);
                return timestampScreen;
            } else if (surveyActivity.getResources().getBoolean(R.bool.has_survey_date)) {
                return new DateTimeSurveyScreen(surveyActivity, question, surveyScreenListener);
            } else {
                return new DateTimeScreen(surveyActivity, question, surveyScreenListener);
            }
        } else if (surveyActivity.getResources().getBoolean(R.bool.has_survey_date)) {
            return new DateTimeSurveyScreen(surveyActivity, question, surveyScreenListener);
        } else {
            return new DateTimeScreen(surveyActivity, question, surveyScreenListener);
        }
    }

    /**
     * Chooses a video, audio or plain result screen for this question type.
     */
    public static BaseSurveyScreen createMediaScreen(
            SurveyActivity surveyActivity, Question2 question, SurveyScreenListener surveyScreenListener) {
        // Linked border layouts always get a ResultScreen. Other layouts rely on the listener
        // being a BaseSurveyView for the cast below.
        if (surveyScreenListener.getScreenLayoutType()
                != SurveyScreenLayoutType.SurveyScreenLayoutTypeLinkedBorder) {
            BaseSurveyView surveyView = (BaseSurveyView) surveyScreenListener;
            // On the first or the last screen, the screen falls back to ResultScreen, which then
            // acts as the start or finish screen.
            if (!surveyView.getSurveyController().atFirstScreen && !surveyView.getSurveyController().atLastScreen) {
                // The title doubles as the media address. It must start with "http" and contain
                // "mp4" for video or "mp3" for audio, checked without regard to case. A title
                // starting "HTTP" and containing "clip.MP4" gives a video screen; an http title
                // with neither marker gets a ResultScreen.
                String mediaLabel = question.title;
                Locale locale = Locale.ENGLISH;
                if (mediaLabel.toLowerCase(locale).startsWith("http")
                        && mediaLabel.toLowerCase(locale).contains("mp4")) {
                    VideoScreen videoScreen = new VideoScreen(surveyActivity, question, surveyScreenListener);
                    // No media session exists yet and playback starts off.
                    videoScreen.videoSession = null;
                    videoScreen.playing = false;
                    videoScreen.mediaSession = new ClickActionListener(10, videoScreen);
                    videoScreen.loader = new ActionDispatcher(21, videoScreen);
                    videoScreen.setContentView(R.layout.survey_screen_video);
                    videoScreen.videoHolder
                            = (SurveyVideoHolder) videoScreen.findViewById(R.id.video_holder);
                    Context context = videoScreen.getContext();
                    ViewGroup screenLayout = surveyView.getSurveyMainLayout();
                    // The controller starts with zero replays and clicks, not completed, and with
                    // no action listener until the screen's listener is set further down.
                    VideoController videoController = new VideoController();
                    videoController.replayCounter = 0;
                    videoController.mediaClickCount = 0;
                    videoController.completed = false;
                    videoController.actionListener = null;
                    videoController.doubleTapListener
                            = new AlarmResultLoader(23, videoController);
                    videoController.parentLayout = screenLayout;
                    // The container wraps a FrameLayout that receives its touches. Its counters,
                    // distance and the two int pairs for the first and last touch positions start
                    // at zero.
                    VideoContainer videoContainer = new VideoContainer(context);
                    videoContainer.listener = null;
                    videoContainer.touchHandler = new ScreenTouchHandler(6, videoContainer);
                    videoContainer.addView(videoContainer.frame = new FrameLayout(context));
                    videoContainer.frame.setOnTouchListener(videoContainer.touchHandler);
                    videoContainer.touchStart = new int[2];
                    videoContainer.touchCount = 0;
                    videoContainer.clickCount = 0;
                    videoContainer.touchLast = new int[2];
                    videoContainer.touchDistance = 0.0F;
                    videoController.container = videoContainer;
                    // The container gets a fixed view id, and its listener is the double tap
                    // listener created above.
                    videoContainer.setId(R.id.controller_container);
                    videoController.container.listener = videoController.doubleTapListener;
                    videoController.player = new MediaPlayer();
                    // The surface owns a TextureView and is itself that view's texture listener.
                    // It starts with no surface and no player.
                    VideoSurface videoSurface = new VideoSurface();
                    videoSurface.lock = new ReentrantLock();
                    (videoSurface.textureView = new TextureView(context)).setSurfaceTextureListener(videoSurface);
                    videoSurface.surface = null;
                    videoSurface.surfaceAvailable = false;
                    videoSurface.player = null;
                    videoSurface.playerAttached = false;
                    videoController.surface = videoSurface;
                    MediaPlayer mediaPlayer = videoController.player;
                    // Player and surface fields are changed only while the lock is held.
                    // surfaceAvailable was set false just above, so here the player is only
                    // recorded and marked attached. setSurface runs only when a surface is already
                    // available.
                    videoSurface.lock.lock();
                    String surfaceState = videoSurface.surfaceAvailable ? "With Surface Available" : "No Surface Available";
                    DiagnosticsLogger.logDebug(VideoSurface.class, "setMediaPlayer ".concat(surfaceState));
                    videoSurface.player = mediaPlayer;
                    videoSurface.playerAttached = true;
                    if (videoSurface.surfaceAvailable) {
                        mediaPlayer.setSurface(videoSurface.surface);
                    }
                    videoSurface.lock.unlock();
                    // The texture view fills the container frame; -1 is MATCH_PARENT for both
                    // width and height.
                    videoController.container.frame.addView(videoController.surface.textureView, new ViewGroup.LayoutParams(-1, -1));
                    // The on-screen controls are anchored to the container frame, drive playback
                    // through the controller and show the full screen control.
                    videoController.controller = new MediaControls(context);
                    videoController.controller.setAnchorView(videoController.container.frame);
                    videoController.controller.setMediaPlayer(videoController);
                    videoController.controller.setFullScreenVisible(true);
                    videoController.ready = false;
                    videoScreen.videoController = videoController;
                    // The links go both ways: the controller calls the screen's media session
                    // listener, and the video holder gets the controller.
                    videoController.actionListener = videoScreen.mediaSession;
                    videoScreen.videoHolder.setVideoController(videoController);
                    return videoScreen;
                } else if (mediaLabel.toLowerCase(locale).startsWith("http") && mediaLabel.toLowerCase(locale).contains("mp3")) {
                    // Audio uses a SurveyAudioPlayer with its own MediaPlayer. Its controls are
                    // anchored to the audio holder, hide the full screen control and are kept
                    // visible.
                    AudioScreen audioScreen = new AudioScreen(surveyActivity, question, surveyScreenListener);
                    audioScreen.setContentView(R.layout.survey_screen_audio);
                    audioScreen.audioHolder
                            = (SurveyAudioHolder) audioScreen.findViewById(R.id.audio_holder);
                    Context context = audioScreen.getContext();
                    SurveyAudioHolder audioHolder = audioScreen.audioHolder;
                    SurveyAudioPlayer audioPlayer = new SurveyAudioPlayer();
                    audioPlayer.holder = audioHolder;
                    audioPlayer.player = new MediaPlayer();
                    audioPlayer.listener = new MediaControls(context);
                    audioPlayer.listener.setAnchorView(audioPlayer.holder);
                    audioPlayer.listener.setMediaPlayer(audioPlayer);
                    audioPlayer.listener.setFullScreenVisible(false);
                    audioPlayer.listener.keepVisible = true;
                    audioPlayer.listener.showFor(3000);
                    audioScreen.audioPlayer = audioPlayer;
                    audioScreen.audioHolder.setAudioController(audioPlayer);

                    return audioScreen;
                } else {
                    // Titles that are not http mp4 or mp3 addresses get a ResultScreen.
                    return new ResultScreen(surveyActivity, question, surveyScreenListener);
                }
            } else {
                return new ResultScreen(surveyActivity, question, surveyScreenListener);
            }
        } else {
            return new ResultScreen(surveyActivity, question, surveyScreenListener);
        }
    }

    @SneakyThrows
    public static BaseSurveyScreen createScreen(
            SurveyActivity surveyActivity, Question2 question,
            SurveyScreenListener surveyScreenListener) {

        try {
            // Dispatch on the ordinal of the question's screen type, in QuestionType's declaration
            // order (0 Information ... 14 DropDown); SectionContainer and Unimplemented have no screen.
            switch (question.getType().ordinal()) {
                case 0:
                    return createMediaScreen(surveyActivity, question, surveyScreenListener);
                case 1:
                    return new SelectionScreen(surveyActivity, question, surveyScreenListener);
                case 2:
                    return new SliderScreen(surveyActivity, question, surveyScreenListener);
                case 3:
                    return new MultipleChoiceScreen(surveyActivity, question, surveyScreenListener);
                case 4:
                    return createCognitiveScreen(surveyActivity, question, surveyScreenListener);
                case 5:
                    return createTimestampScreen(surveyActivity, question, surveyScreenListener);
                case 6:
                    return new SurveyTableFragment(surveyActivity, question, surveyScreenListener);
                case 7:
                    return new SignatureSurveyScreen(surveyActivity, question, surveyScreenListener);
                case 8:
                    return createImageCaptureScreen(surveyActivity, question, surveyScreenListener);
                case 9:
                    return createBarcodeScreen(surveyActivity, question, surveyScreenListener);
                case 10:
                    return new LoopScreen(surveyActivity, question, surveyScreenListener);
                case 11:
                    return new LocationSurveyScreen(surveyActivity, question, surveyScreenListener);
                // Any ordinal without a case, 12 among them, goes to the default branch.
                case 13:
                    return new RankingScreen(surveyActivity, question, surveyScreenListener);
                case 14:
                    return new LinkedDropDownScreen(surveyActivity, question, surveyScreenListener);
                default:
                    // The question's type name is logged before a SurveyException with code 10 is
                    // thrown.
                    DiagnosticsLogger.logError(ScreenFactory.class, "Unknown screen type '" + question.typeName + "'");
                    throw new SurveyException(10,
                            new Exception("Unhandled screen type '" + question.typeName + "'. Cannot create screen layout."));
            }
        } catch (SurveyException e) {
            // A SurveyException, including the one from the default branch, is rethrown unchanged
            // so it is not wrapped a second time.
            throw e;
        } catch (Exception e) {
            // Any other failure while building a screen, such as a failed view cast, is wrapped in
            // a SurveyException with code 10.
            throw new SurveyException(10, e);
        }
    }

    /**
     * Removes thumbnail rows that have no matching row in the transition table, together with
     * their files. It then deletes files in the resource directory that no stored uuid names.
     */
    public static void cleanOrphanedResources(Context context) throws SurveyException {

        // Find orphaned thumbnail records
        TaggedHolder thumbnailTable = ThumbnailMapper.thumbnailTable;
        StringBuilder joinBuilder = new StringBuilder();
        // The join is the thumbnail table LEFT JOIN the transition table, matched on the thumbnail
        // owner id column. Rows with no match get a null join column, and the filter selects
        // those.
        joinBuilder.append(thumbnailTable).append(" LEFT JOIN ");
        TaggedHolder transitionTable = SurveyDatabase.transitionTable;
        joinBuilder.append(transitionTable).append(" ON (").append(transitionTable).append(".FDHAEAGSFZ=");
        String joinTable = Formatter2.appendAndBuild(joinBuilder.append(thumbnailTable).append("."),
                (String) ThumbnailColumns.ownerIdColumn.primary, ")");
        String filter = "(" + transitionTable + ".FDHAEAGSFZ IS NULL)";

        // Delete orphaned thumbnail records
        Holder orphanedRows = SurveyDatabase.queryTable(
                context, joinTable, ThumbnailColumns.allColumns, filter, null, 0L, null, false);
        MediaAttachment[] orphanedResources;
        // If reading the rows fails, the holder is closed before the exception is rethrown, so it
        // is closed on both paths.
        try {
            orphanedResources = ThumbnailMapper.readAll(orphanedRows);
        } catch (SurveyException e) {
            orphanedRows.close();
            throw e;
        }
        orphanedRows.close();
        // Each orphan goes through deleteResource, which removes the row by id and then its file
        // if one exists.
        for (MediaAttachment resource : orphanedResources) {
            deleteResource(context, resource);
        }

        // Delete files on disk that no stored resource refers to
        String[] uuids;
        String[] files;
        // Reads the uuid column of every row in that table, with no filter.
        Holder cursor = SurveyDatabase.queryTable(
                context, "NRVRJZEIEJ", new WorkRequestBuilder[] { ThumbnailColumns.uuidColumn },
                null, null, 0L, null, false);
        if (!cursor.isEmpty()) {
            // The array is sized from the cursor's row count and filled from the first row until
            // moveToNext fails; the cursor is closed after the last row. An empty result gives an
            // empty array.
            uuids = new String[((Cursor) cursor.source).getCount()];
            cursor.moveFirst();
            for (int i = 0;; ++i) {
                uuids[i] = cursor.getString2(ThumbnailColumns.uuidColumn);
                if (!((Cursor) cursor.source).moveToNext()) {
                    cursor.close();
                    break;
                }
            }
        } else {
            cursor.close();
            uuids = new String[0];
        }
        File fileDirectory = CompatHelper.getResourceDirectory(context);
        // File.list returns null when the directory cannot be listed, and that is treated as no
        // files.
        String[] filenames = fileDirectory.list();
        if (filenames != null) {
            files = filenames;
        } else {
            files = new String[0];
        }

        // File names are compared with uuids only when the two counts differ; with equal counts no
        // file is deleted. For example, with 5 files and 4 uuids, each file whose name matches no
        // uuid is removed.
        if (files.length != uuids.length) {
            List<String> uuidList = Arrays.asList(uuids);
            List<String> stringList = Arrays.asList(files);

            // The names are copied into an ArrayList because a list from Arrays.asList has a fixed
            // size and cannot remove elements.
            ArrayList<String> strings = new ArrayList<String>(stringList);
            strings.removeAll(uuidList);

            DiagnosticsLogger.logTechnical(CompatHelper.class,
                    "Found " + strings.size() + " orphaned resource files on disk. Cleaning up.");
            for (String string1 : strings) {
                File file = new File(fileDirectory, string1);
                file.delete();
            }
            strings.clear();
        }
    }

    /**
     * Looks up at most one thumbnail row whose owner id equals the question's serverId and whose
     * file name equals requestedPath. It returns null when there is none.
     */
    public static ThumbnailRecord findResource(Context context, String requestedPath, Question fromQuestion) {
        Holder result = SurveyDatabase.queryRows(
                context, ThumbnailMapper.thumbnailTable, ThumbnailColumns.allColumns,
                new WorkRequestBuilder[]{ ThumbnailColumns.ownerIdColumn, ThumbnailColumns.fileNameColumn },
                new String[]{ String.valueOf(fromQuestion.serverId), requestedPath }, 1L);
        if (result.isEmpty()) {
            result.close();
            return null;
        } else {
            // The holder is closed after the row is read, just as it is on the empty path.
            result.moveFirst();
            ThumbnailRecord resource = ThumbnailMapper.readRecord(result);
            result.close();
            return resource;
        }
    }

    /**
     * Deletes the thumbnail row whose id equals resource.serverId, which insertResource sets from
     * insertRow. serverId must not be null, or unboxing it throws.
     */
    public static boolean deleteResource(Context context, MediaAttachment resource) throws SurveyException {
        TaggedHolder table = ThumbnailMapper.thumbnailTable;
        int deletedRows = SurveyDatabase.deleteRows(
                context, table, new WorkRequestBuilder[] { ThumbnailColumns.idColumn }, new String[]{
                String.valueOf(resource.serverId.longValue())
        });
        // The file is removed only when a row was deleted. The method then returns true even if no
        // file existed, and false when no row matched.
        if (deletedRows > 0) {
            File resourcePath = CompatHelper.getSurveyResourceFile(context, resource);
            if (resourcePath.exists()) {
                resourcePath.delete();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inserts one thumbnail row built from the attachment and writes the new row id back to
     * resource.serverId, which deleteResource later matches.
     */
    public static void insertResource(Context context, MediaAttachment resource) throws SurveyException {
        TaggedHolder table = ThumbnailMapper.thumbnailTable;
        ContentValues values = new ContentValues();
        // The owner column holds the attachment's recordId, while findResource matches that column
        // against a question's serverId.
        SurveyDatabase.putRequiredLong(values, ThumbnailColumns.ownerIdColumn, resource.recordId);
        SurveyDatabase.putRequiredString(values, ThumbnailColumns.fileNameColumn, resource.fileName);
        // The type is stored as the key that typeNames maps to the attachment's type.
        SurveyDatabase.putRequiredString(values, ThumbnailColumns.typeColumn,
                (String) SurveyStore.findKeyByValue(ThumbnailMapper.typeNames, resource.type));
        SurveyDatabase.putRequiredString(values, ThumbnailColumns.uuidColumn, resource.uuid);

        resource.serverId = SurveyDatabase.insertRow(context, table, values);
    }

    /**
     * Returns the scrollbar extent for the range from startChild to endChild. It returns 0 when
     * either item count is zero or a child is null.
     */
    public static int countVisibleItems(
            RecyclerView.State state, OrientationHelper orientation, View startChild,
            View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getItemCount() == 0 || state.getItemCount() == 0
                || startChild == null || endChild == null) {
            return 0;
        }

        // Without smooth scrolling the extent is an item count: positions 3 and 7 give 5.
        if (!smoothScrollbarEnabled) {
            return Math.abs(layoutManager.getPosition(startChild)
                    - layoutManager.getPosition(endChild)) + 1;
        }

        // With smooth scrolling it is the pixel span of the two children, capped at the layout's
        // total space. A decorated start of -100 and end of 900 span 1000, limited to 800 on an
        // 800 pixel layout.
        int val = orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild);
        return Math.min(orientation.getTotalSpace(), val);
    }

    /**
     * Returns the scrollbar offset in the same units as countVisibleItems and computeItemExtent:
     * items without smooth scrolling, estimated pixels with it.
     */
    public static int computeItemOffset(RecyclerView.State state, OrientationHelper orientation, View startChild, View endChild,
                                        RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled, boolean reverseLayout) {
        if (layoutManager.getItemCount() == 0 || state.getItemCount() == 0
                || startChild == null || endChild == null) {
            return 0;
        }
        // Taking the min and max makes the result independent of which child comes first in layout
        // order.
        int startPosition = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
        int endPosition = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
        int scrollRemaining;
        // In reverse layout the offset counts the items after the last visible one: 100 items with
        // the end at position 14 give 85. Otherwise it is the first visible position, for example
        // 10.
        if (reverseLayout) {
            scrollRemaining = Math.max(0, state.getItemCount() - endPosition - 1);
        } else {
            scrollRemaining = Math.max(0, startPosition);
        }

        if (!smoothScrollbarEnabled) {
            return scrollRemaining;
        }
        // The average item size is the pixel span divided by the visible item count: 500 pixels
        // over positions 10 to 14 gives 100 per item.
        int itemExtent = Math.abs(orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild));
        float pixelsPerItem = (float) itemExtent /
                (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1);
        int layoutStart = orientation.getStartAfterPadding();
        int decoratedStart = orientation.getDecoratedStart(startChild);
        // startFrame adds how far the first child sits before the padded start. A padded start of
        // 0 and a child start of -30 add 30, so an offset of 10 items gives round(100 * 10 + 30) =
        // 1030.
        int startFrame = layoutStart - decoratedStart;

        return Math.round(pixelsPerItem * scrollRemaining + startFrame);
    }

    /**
     * Returns the scrollbar range in the same units as the two methods above.
     */
    public static int computeItemExtent(RecyclerView.State state, OrientationHelper orientation, View startChild, View endChild,
                                        RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getItemCount() == 0 || state.getItemCount() == 0
                || startChild == null || endChild == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            return state.getItemCount();
        }

        int decoratedEnd = orientation.getDecoratedEnd(endChild);
        int decoratedStart = orientation.getDecoratedStart(startChild);
        int items = decoratedEnd - decoratedStart;
        // With smooth scrolling the average visible item size is scaled to all items. At 100
        // pixels per item, 100 items give 10000, and the cast drops any fraction.
        float pixelsPerItem = (float) items /
                (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1);
        return ((int) (pixelsPerItem * state.getItemCount()));
    }

    /**
     * Resolves a theme attribute, following references to its final value. It returns null when
     * the theme does not define the attribute.
     */
    public static TypedValue resolveThemeAttribute(Context context, int attrRes) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        if (theme.resolveAttribute(attrRes, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    /**
     * Does the same lookup, but a missing attribute becomes an IllegalArgumentException. Its
     * message starts with the given suffix and names the attribute's resource.
     */
    public static TypedValue resolveThemeAttributeOrThrow(Context context,
                                                              int attrRes,
                                                              String exceptionMessageSuffix) {
        TypedValue typedValue = resolveThemeAttribute(context, attrRes);
        if (typedValue == null) {
            throw new IllegalArgumentException(
                    String.format(
                            "%1$s requires a value for the %2$s attribute to be set in your app theme."
                                    + " You can either set the attribute in your theme or update "
                                    + "your theme to inherit from Theme.MaterialComponents (or a descendant).",
                            exceptionMessageSuffix, context.getResources().getResourceName(attrRes)));
        }
        return typedValue;
    }
}
