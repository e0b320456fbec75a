package app.emoji.compat;

import android.text.InputFilter;
import android.widget.TextView;

import app.survey.alarm.SurveyAlarmScheduler;

/**
 * Forwards to the impl only when EmojiCompat is configured.
 */
public final class EmojiTextViewHelper extends SurveyAlarmScheduler {
   public final EmojiTextViewHelperImpl helper;

   public EmojiTextViewHelper(TextView view) {
      this.helper = new EmojiTextViewHelperImpl(view);
   }

   @Override
   public final InputFilter[] applyFilters(InputFilter[] filters) {
      boolean configured = androidx.emoji2.text.EmojiCompat.isConfigured();
      if(!configured) {
         return filters;
      }

      return this.helper.applyFilters(filters);
   }

   @Override
   public final void setEnabledState(boolean state) {
      boolean configured = androidx.emoji2.text.EmojiCompat.isConfigured();
      if(configured) {
         this.helper.setEnabledState(state);
      }

   }

   @Override
   public final void setSelectedState(boolean state) {
      boolean configured = androidx.emoji2.text.EmojiCompat.isConfigured();
      EmojiTextViewHelperImpl helper = this.helper;
      if(!configured) {
         // Before EmojiCompat is configured, only the flag is stored, so a later call uses it. Filters and
         // transformation stay untouched.
         helper.enabled = state;
         return;
      }

      helper.setSelectedState(state);
   }
}
