package app.survey.layout;

import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.surveyscreen.BaseSurveyScreen;
import com.teltaria.engine.surveyscreen.ScreenFactory;

import app.controller.Action;
import app.controller.ActivityHolder2;
import app.controller.ResultSupplier;
import app.survey.model.Question2;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import app.assets.DirectExecutor;

import kotlin.jvm.functions.Function0;

/**
 * The kind field and the interface method called pick the behaviour. get builds a single-screen
 * layout. perform activates a screen for kind 1 and syncs the keyboard otherwise. attachCompleter queues
 * foreground work for kind 2 and a function otherwise. The types of owner and target follow kind,
 * so a mismatched pair throws ClassCastException.
 */
public final class WorkerTask implements ResultSupplier, Action, CallbackToFutureAdapter.Resolver {
   public final Object owner;
   public final Object target;
   public final int kind;

   public WorkerTask(int kind, Object owner, Object target) {
      this.kind = kind;
      this.owner = owner;
      this.target = target;
   }

   /**
    * Kind 3 pairs an executor service with a function for attachCompleter's default branch.
    */
   public WorkerTask(ExecutorService executorService, Function0 function) {
      this.kind = 3;
      this.owner = executorService;
      this.target = function;
   }

   @Override
   public Object get() {
      // get ignores kind. owner must be a SurveyActivity and target a Question2, and the back
      // callback and overlay view are cleared before the screen is attached.
      SurveyActivity surveyactivity = (SurveyActivity)this.owner;
      SingleScreenLayout singlescreenlayout = new SingleScreenLayout(surveyactivity);
      singlescreenlayout.defaultCallback = null;
      singlescreenlayout.currentView = null;
      singlescreenlayout.setSurveyScreen(ScreenFactory.createScreen(surveyactivity, (Question2)this.target, singlescreenlayout));
      return singlescreenlayout;
   }

   @Override
   public void perform() {
      switch(kind){
         case 1: {
            LinkedBorderLayout layout = (LinkedBorderLayout)this.owner;
            BaseSurveyScreen screen = (BaseSurveyScreen)this.target;
            // The screen is activated before the layout records it as active.
            screen.activate();
            layout.currentScreen = screen;
            return;
         }
         default: {
            ActivityHolder2 holder = (ActivityHolder2)this.owner;
            BaseSurveyView view = (BaseSurveyView)this.target;
            // A detached view never changes the keyboard. keyboardShown tracks the last request,
            // so a hide happens only after a show, and focus moves to the view first.
            if (!view.detached) {
               boolean wantsKeyboard = view.wantsKeyboard();
               SurveyActivity surveyactivity = holder.activity;
               if (wantsKeyboard) {
                  surveyactivity.keyboardShown = true;
                  surveyactivity.showKeyboard(view);
               } else if (surveyactivity.keyboardShown) {
                  surveyactivity.keyboardShown = false;
                  view.requestFocus();
                  surveyactivity.hideKeyboard(view);
               }
            }
            return;
         }
      }
   }

   @Override
   public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
      switch(kind){
         case 2: {
            // One flag is shared by the cancellation listener and the queued task. The listener
            // runs directly on the cancelling thread.
            AtomicBoolean mCompleted = new AtomicBoolean(false);
            completer.addCancellationListener(() -> mCompleted.set(true), new DirectExecutor(0));
            // Runs the request unless cancelled first, and completes the completer with its result
            // or its failure.
            Runnable innerTask = () -> {
               if (mCompleted.get()) return;
               try { completer.set(((kotlin.jvm.functions.Function0) this.target).invoke()); } catch (Throwable t) { completer.setException(t); }
            };
            ((Executor)this.owner).execute(innerTask);
            return "setForegroundAsync";
         }
         default: {
            AtomicBoolean mCompleted = new AtomicBoolean(false);
            completer.addCancellationListener(() -> mCompleted.set(true), new DirectExecutor(0));
            Runnable innerTask = () -> {
               if (mCompleted.get()) return;
               try { completer.set(((Function0) this.target).invoke()); } catch (Throwable t) { completer.setException(t); }
            };
            ((ExecutorService) this.owner).execute(innerTask);
            return "WorkerTask";
         }
      }
   }
}
