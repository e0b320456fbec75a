/*
 * Gives one object that meets many listener, factory and runner interfaces with default behaviour:
 * the change and progress callbacks do nothing, the yes/no checks return false, execute runs an
 * action at once on the calling thread, and create builds a framework SQLite open helper from a
 * holder's fields. Each constructor stores a kind tag, and callers pass new instances with their
 * own kind to network calls, for example 27 when a device is removed. In this class only
 * isCancelled switches on the kind, and both of its branches return false.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Path;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.controller.Action;
import app.controller.ActionRunner;
import app.controller.IndexListener;
import app.dispatch.SurveyVisibilityHolder;
import app.http.CancelSignal;
import app.http.ProgressListener;
import app.sqlite.OpenHelperFactory;
import app.survey.alarm.AlarmListener;
import app.survey.export.SurveyException;

import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import events.EventSink;
import events.ViewState;

import listeners.StateListener;

import holders.ListHolder;

import geometry.Bounds;

public class DefaultCallbacks
      implements CancelSignal, ProgressListener, StateListener, OpenHelperFactory, IndexListener, EventSink, ActionRunner, AlarmListener
{
      /**
       * Set by each constructor: 10 for the no-argument one, 7 for the list one, 18 for the bounds
       * one, or whatever value a caller passes; in this class only isCancelled reads it.
       */
      public final int kind;

      /**
       * Builds a path of one straight segment from the start point to the stop point; the path is
       * left open, so it is meant for stroking, not filling.
       */
      public static Path createLine(
            float xStart, float yStart,
            float xStop,float yStop)
      {
            Path path = new Path();
            path.moveTo(xStart, yStart);
            path.lineTo(xStop, yStop);
            return path;
      }

      @Override
      public void onReset()
      {
      }

      @Override
      public void onClear()
      {
      }

      @Override
      public void onUpdate()
      {
      }

      @Override
      public void onProgress(
            final int percent)
      {
      }

      @Override
      public void onIndexChanged(
            final int snapIndex)
      {
      }

      @Override
      public void execute(final Action action)
            throws SurveyException {
            // Runs the action on the caller's thread; a SurveyException from the action reaches
            // the caller unchanged.
            action.perform();
      }

      @Override
      public boolean shouldHandle(final ViewState viewState)
      {
            return false;
      }

      @Override
      public void onChanged(
            final ViewState viewState, final boolean b)
      {
      }

      public DefaultCallbacks()
      {
            this(10);
            new ArrayList<>();
            new HashMap<>();
      }

      @Override
      public boolean isCancelled()
      {
            // Both branches return false, so no kind value ever reports cancellation.
            switch (kind) {
                  case 0:
                        return false;
                  default:
                        return false;
            }
      }

      public boolean accepts(
            final CharSequence charSequence)
      {
            return false;
      }

      public DefaultCallbacks(
            final ListHolder mutableList)
      {
            this(7);
            new CopyOnWriteArrayList<>();
      }

      public Signature[] getSignatures(
            final PackageManager packageManager,
            final String s)
            throws PackageManager.NameNotFoundException
      {
            // Flag 64 is PackageManager.GET_SIGNATURES; without it the signatures field of the
            // returned PackageInfo is not filled in. An unknown package name throws
            // NameNotFoundException to the caller.
            return packageManager.getPackageInfo(s, 64).signatures;
      }

      private void onIndexChanged2(
            final int currentIndex)
      {
      }

      private void onModeChanged(
            final int pdfMode)
      {
      }

      public DefaultCallbacks(final int kind)
      {
            this.kind = kind;
      }

      @Override
      public SupportSQLiteOpenHelper create(
            final SurveyVisibilityHolder surveyVisibilityHolder)
      {
            // The holder's fields are cast as target to Context, view to String and extra to
            // the open helper's Callback. Any other types throw ClassCastException.
            return new FrameworkSQLiteOpenHelper(
                                              (Context) surveyVisibilityHolder.target,
                                              (String) surveyVisibilityHolder.view,
                                              (SupportSQLiteOpenHelper.Callback) surveyVisibilityHolder.extra,
                                              surveyVisibilityHolder.visible,
                                              surveyVisibilityHolder.keepSpace);
      }

      public DefaultCallbacks(
            final Bounds bounds, final Bounds bounds2)
      {
            this(18);
            // Calling getClass() on each bounds argument makes a null argument throw
            // NullPointerException here.
            bounds.getClass();
            bounds2.getClass();
            if (!(0.0f <= 0.0f)) {
                  throw new IllegalArgumentException();
            }
      }
}
