/*
 * EmojiCompat init callback that reprocesses a TextView's text once EmojiCompat finishes loading;
 * EmojiInputFilter registers it while loading is pending. The view and the filter are both held
 * weakly, so a pending callback does not keep them alive. It acts only when both still exist, the
 * filter is still among the view's filters, and the view is attached to a window.
 */
package app.emoji.compat;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class EmojiFilterRefresher extends androidx.emoji2.text.EmojiCompat.InitCallback {
   public final WeakReference viewRef;
   public final WeakReference filterRef;

   public EmojiFilterRefresher(TextView view, EmojiInputFilter filter) {
      this.viewRef = new WeakReference<>(view);
      this.filterRef = new WeakReference<>(filter);
   }

   @Override
   public final void onInitialized() {
      TextView view = (TextView)this.viewRef.get();
      InputFilter filter = (InputFilter)this.filterRef.get();
      if(filter != null && view != null) {
         InputFilter[] filters = view.getFilters();
         if(filters != null) {
            int length = filters.length;
            int index = 0;

            // This is a search by identity. If the filter has been removed from the view, the
            // method returns without touching the text.
            while(true) {
               if(index >= length) {
                  return;
               }

               if(filters[index] == filter) {
                  break;
               }

               ++index;
            }

            if(!view.isAttachedToWindow()) {
               return;
            }

            CharSequence text = view.getText();
            androidx.emoji2.text.EmojiCompat emojiCompat = androidx.emoji2.text.EmojiCompat.get();
            int textLength;
            if(text == null) {
               textLength = 0;
            } else {
               emojiCompat.getClass();
               textLength = text.length();
            }

            CharSequence processed = emojiCompat.process(text, 0, textLength);
            // process returns the same object when it adds nothing, so identity here means no
            // emoji were found and setText is skipped.
            if(text == processed) {
               return;
            }

            // The selection is read from the processed text before setText and restored afterward.
            // Both ends are restored when both are set; otherwise whichever single end is
            // non-negative; otherwise none.
            int selectionStart = Selection.getSelectionStart(processed);
            int selectionEnd = Selection.getSelectionEnd(processed);
            view.setText(processed);
            if(processed instanceof Spannable) {
               Spannable spannable = (Spannable)processed;
               if(selectionStart >= 0 && selectionEnd >= 0) {
                  Selection.setSelection(spannable, selectionStart, selectionEnd);
                  return;
               }

               if(selectionStart >= 0) {
                  Selection.setSelection(spannable, selectionStart);
                  return;
               }

               if(selectionEnd >= 0) {
                  Selection.setSelection(spannable, selectionEnd);
                  return;
               }
            }
         }
      }

   }
}
