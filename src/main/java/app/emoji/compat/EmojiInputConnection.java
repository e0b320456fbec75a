/*
 * Wraps an EditText's InputConnection so that deletions from the input method can remove whole
 * emoji spans. The constructor advertises EmojiCompat data in the EditorInfo. Both delete methods
 * first let EmojiCompat.handleDeleteSurroundingText handle the request against the EditText's
 * editable, and fall back to the wrapped connection when it declines.
 */
package app.emoji.compat;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import app.support.DefaultCallbacks;

public final class EmojiInputConnection extends InputConnectionWrapper {
   public final EditText editText;
   public final DefaultCallbacks helper;

   public EmojiInputConnection(EditText editText, InputConnection connection, EditorInfo info) {
      // Passing false prevents setTarget from replacing the wrapped connection later.
      super(connection, false);
      DefaultCallbacks options = new DefaultCallbacks(12);
      this.editText = editText;
      this.helper = options;
      // Extras are written only when EmojiCompat is configured and the load state is 1; otherwise
      // the EditorInfo is left as passed.
      if(androidx.emoji2.text.EmojiCompat.isConfigured()) {
         androidx.emoji2.text.EmojiCompat emojiCompat = androidx.emoji2.text.EmojiCompat.get();
         // 1 is EmojiCompat's LOAD_STATE_SUCCEEDED; before that there is no metadata to advertise.
         if(emojiCompat.getLoadState() == 1) {
            if(info != null) {
               // The extras bundle is created first so that updateEditorInfo has a bundle to write
               // into.
               if(info.extras == null) {
                  info.extras = new Bundle();
               }

               // Puts the metadata version and the replaceAll flag into the extras.
               emojiCompat.updateEditorInfo(info);
            }
         }
      }
   }

   @Override
   public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
      Editable editable = this.editText.getEditableText();
      boolean handled;
      // The false flag counts lengths in chars, while the code-point variant below passes true.
      // The wrapped connection runs only when EmojiCompat reports that it did not handle the
      // deletion.
      if(!EmojiCompat.handleDeleteSurroundingText(this, editable, beforeLength, afterLength, false) && !super.deleteSurroundingText(beforeLength, afterLength)) {
         handled = false;
      } else {
         handled = true;
      }

      return handled;
   }

   @Override
   public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
      Editable editable = this.editText.getEditableText();
      boolean handled;
      if(!EmojiCompat.handleDeleteSurroundingText(this, editable, beforeLength, afterLength, true) && !super.deleteSurroundingTextInCodePoints(beforeLength, afterLength)) {
         handled = false;
      } else {
         handled = true;
      }

      return handled;
   }
}
