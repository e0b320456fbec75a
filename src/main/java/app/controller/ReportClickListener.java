/*
 * Handles the OK button of the upload result dialogs shown by UploadCallback mode 0: kind 0 after
 * a success, kind 1 after a failure. Both kinds cast the callback's target to LaunchActivity and
 * reopen its error dialog with the stored dialogMessage and pendingError.
 */
package app.controller;

import android.content.DialogInterface;

import com.teltaria.engine.activity.LaunchActivity;

public final class ReportClickListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final UploadCallback owner;

   public ReportClickListener(UploadCallback owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      switch(this.kind) {
      case 0:
         LaunchActivity successActivity = (LaunchActivity)this.owner.target;
         successActivity.showErrorDialog(successActivity.dialogMessage, successActivity.pendingError);
         return;
      default:
         LaunchActivity failureActivity = (LaunchActivity)this.owner.target;
         failureActivity.showErrorDialog(failureActivity.dialogMessage, failureActivity.pendingError);
      }
   }
}
