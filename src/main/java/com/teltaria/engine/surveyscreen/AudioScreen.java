/*
 * Plays an audio resource on a survey screen whose title holds both a resource reference and the
 * text to show. onPrepare splits the title into the two parts, shows the text and starts
 * asynchronous preparation of the player. onAttach keeps the screen on and shows the player
 * controls, and onDetach pauses playback and hides them. onRelease tears down the player and
 * holder, and the answer is always valid with nothing saved.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;

import com.teltaria.engine.widget.SurveyAudioHolder;

import app.dialog.AppUtils;
import app.font.CompatHelper;
import app.survey.db.ThumbnailRecord;
import app.survey.model.Question2;
import app.survey.model.Question;
import audio.SurveyAudioPlayer;

import java.io.File;
import java.io.IOException;

public final class AudioScreen extends BaseSurveyScreen {
    public SurveyAudioHolder audioHolder;
    public SurveyAudioPlayer audioPlayer;

    public AudioScreen(Context context, Question2 screen,
                       SurveyScreenListener listener) {
        super(context, screen, listener);
    }

    @Override
    public boolean isAnswerValid() {
        // Always true, because nothing is asked of the user on this screen.
        return true;
    }

    @Override
    public void onAttach() {
        this.applyKeepScreenOn(true);
        // The controls stay shown (no timeout) until the screen is detached.
        this.audioPlayer.listener.show(0);
    }

    @Override
    public void onDetach() {
        this.applyKeepScreenOn(false);
        this.audioPlayer.pause();
        this.audioPlayer.listener.hide();
    }

    @Override
    public void onFocusGained() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onPrepare() {
        // get media path
        final Question survey = this.getSurvey();
        final Question2 spec = this.getScreen();

        // build screen
        String path = AppUtils.getUrlPrefix(spec.title);
        String text = AppUtils.getUrlSuffix(spec.title);

        // A leading newline after the reference is dropped, so the shown text does not begin with
        // an empty line.
        if (text.startsWith("\n")) {
            text = text.substring(1);
        }

        this.setScreenText(text);
        this.setTextMaxHeightPercentage(30);

        // When no matching resource is found, the screen shows only text and the player is never
        // prepared.
        ThumbnailRecord entry = ScreenFactory.findResource(this.getContext(), path, survey);

        if (entry == null)
            return;

        File audio = CompatHelper.getSurveyResourceFile(this.getContext(), entry);
        final SurveyAudioPlayer player = this.audioPlayer;
        try {
            player.player.setDataSource(audio.getPath());
            player.player.setOnPreparedListener(player);
            // prepareAsync returns at once, and the player itself is the OnPreparedListener that
            // receives readiness. Setup failures are only printed, which leaves the screen without
            // audio.
            player.player.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRelease() {
        // release audio
        this.audioHolder.setAudioController(null);
        final SurveyAudioPlayer player = this.audioPlayer;
        player.listener.setAnchorView(null);
        player.listener.setMediaPlayer(null);
        player.listener = null;
        player.player.reset();
        player.player.release();
        player.player = null;
        player.holder = null;

        // release resources
        this.audioPlayer = null;
        this.audioHolder = null;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onValidate() {
        // nothing to validate
    }

}
