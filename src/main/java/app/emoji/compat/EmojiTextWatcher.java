/*
 * TextWatcher that runs newly typed text in an EditText through EmojiCompat. Once EmojiCompat is
 * loaded, onTextChanged processes just the changed range. While loading is pending, it registers
 * one reused ButtonClickListener, built on the EditText, as an init callback. refreshSelection is
 * the static step that reprocesses the whole editable after loading while keeping the cursor in
 * place.
 */
package app.emoji.compat;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class EmojiTextWatcher implements TextWatcher {
   public ButtonClickListener refresher;
   public final EditText editText;
   public boolean enabled;

   public EmojiTextWatcher(EditText editText) {
      this.editText = editText;
      this.enabled = true;
   }

   public static void refreshSelection(EditText text, int loadState) {
      // Only load state 1 (LOAD_STATE_SUCCEEDED) with a non-null, attached EditText does anything.
      if(loadState == 1) {
         if(text != null) {
            if(text.isAttachedToWindow()) {
               Editable editable = text.getEditableText();
               // The selection is captured before process and restored after it. Both ends are
               // restored if both are set; otherwise the single non-negative end.
               int selectionStart = Selection.getSelectionStart(editable);
               int selectionEnd = Selection.getSelectionEnd(editable);
               androidx.emoji2.text.EmojiCompat emojiCompat = androidx.emoji2.text.EmojiCompat.get();
               int length;
               if(editable == null) {
                  length = 0;
               } else {
                  emojiCompat.getClass();
                  length = editable.length();
               }

               emojiCompat.process(editable, 0, length);
               if(selectionStart >= 0 && selectionEnd >= 0) {
                  Selection.setSelection(editable, selectionStart, selectionEnd);
               } else if(selectionStart >= 0) {
                  Selection.setSelection(editable, selectionStart);
               } else if(selectionEnd >= 0) {
                  Selection.setSelection(editable, selectionEnd);
               }
            }
         }
      }

   }

   @Override
   public final void afterTextChanged(Editable editable) {
   }

   @Override
   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence text, int start, int before, int count) {
      EditText editText = this.editText;
      if(!editText.isInEditMode() && this.enabled) {
         if(androidx.emoji2.text.EmojiCompat.isConfigured()) {
            // Only changes that do not shrink the text are processed; e.g. replacing 3 chars with
            // 1 (before 3, count 1) is skipped.
            if(before <= count) {
               if(text instanceof Spannable) {
                  int loadState = androidx.emoji2.text.EmojiCompat.get().getLoadState();
                  if(loadState != 0) {
                     // States 0 and 3 reach the callback registration below; state 2 or any other
                     // state returns.
                     if(loadState != 1) {
                        if(loadState != 3) {
                           return;
                        }
                     } else {
                        Spannable spannable = (Spannable)text;
                        // Only the inserted range is processed. Example: typing 'c' at the end of
                        // 'ab' gives start 2 and count 1, so chars 2 to 3.
                        androidx.emoji2.text.EmojiCompat.get().process(spannable, start, count + start);
                        return;
                     }
                  }

                  androidx.emoji2.text.EmojiCompat emojiCompat = androidx.emoji2.text.EmojiCompat.get();
                  if(this.refresher == null) {
                     this.refresher = new ButtonClickListener(editText);
                  }

                  emojiCompat.registerInitCallback(this.refresher);
               }
            }
         }
      }

   }
}
