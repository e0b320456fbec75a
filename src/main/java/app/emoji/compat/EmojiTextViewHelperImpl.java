/*
 * Switches emoji processing on a TextView on or off by managing two hooks together: its own
 * EmojiInputFilter in the view's filter array, and an EmojiTransformationWrapper around the view's
 * transformation method. enabled is the single switch both hooks follow. setSelectedState changes
 * it and reapplies both hooks, while setEnabledState only reapplies the transformation.
 */
package app.emoji.compat;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import app.survey.alarm.SurveyAlarmScheduler;

public final class EmojiTextViewHelperImpl extends SurveyAlarmScheduler {
   public final TextView textView;
   /**
    * Starts true. EmojiTextViewHelper writes it directly while EmojiCompat is not configured, and
    * the stored value takes effect at the next setSelectedState or updateTransformation.
    */
   public boolean enabled;
   public final EmojiInputFilter inputFilter;

   public EmojiTextViewHelperImpl(TextView textView) {
      this.textView = textView;
      this.enabled = true;
      this.inputFilter = new EmojiInputFilter(textView);
   }

   @Override
   public final InputFilter[] applyFilters(InputFilter[] filters) {
      if(!this.enabled) {
         // When disabled, every EmojiInputFilter is removed, including ones owned by other
         // helpers, and the rest keep their order; e.g. [A, E, B] becomes [A, B]. Indexes are
         // collected first so the output array can be sized exactly.
         SparseArray emojiFilters = new SparseArray<>(1);

         for(int index = 0; index < filters.length; ++index) {
            InputFilter filter = filters[index];
            if(filter instanceof EmojiInputFilter) {
               emojiFilters.put(index, filter);
            }
         }

         // With nothing to remove, the same array object is returned.
         if(emojiFilters.size() == 0) {
            return filters;
         } else {
            int length = filters.length;
            InputFilter[] remaining = new InputFilter[filters.length - emojiFilters.size()];
            int target = 0;

            for(int index = 0; index < length; ++index) {
               if(emojiFilters.indexOfKey(index) < 0) {
                  remaining[target] = filters[index];
                  ++target;
               }
            }

            return remaining;
         }
      } else {
         int length = filters.length;

         // When enabled, the own filter is appended only if it is absent by identity; e.g. [A]
         // becomes [A, own], and [A, own] is returned as is.
         for(int index = 0; index < length; ++index) {
            if(filters[index] == this.inputFilter) {
               return filters;
            }
         }

         InputFilter[] extended = new InputFilter[filters.length + 1];
         System.arraycopy(filters, 0, extended, 0, length);
         extended[length] = this.inputFilter;
         return extended;
      }
   }

   @Override
   public final void setEnabledState(boolean state) {
      // false is ignored, leaving the transformation and the filters as they were.
      if(state) {
         this.updateTransformation();
      }

   }

   @Override
   public final void setSelectedState(boolean state) {
      this.enabled = state;
      this.updateTransformation();
      TextView textView = this.textView;
      textView.setFilters(this.applyFilters(textView.getFilters()));
   }

   public final void updateTransformation() {
      TextView textView = this.textView;
      TransformationMethod method = textView.getTransformationMethod();
      if(this.enabled) {
         // Password transformations are never wrapped, and an existing wrapper is not wrapped
         // again. Disabling unwraps one level, back to the wrapped method.
         if(!(method instanceof EmojiTransformationWrapper) && !(method instanceof PasswordTransformationMethod)) {
            method = new EmojiTransformationWrapper(method);
         }
      } else if(method instanceof EmojiTransformationWrapper) {
         method = ((EmojiTransformationWrapper)method).wrappedMethod;
      }

      textView.setTransformationMethod(method);
   }
}
