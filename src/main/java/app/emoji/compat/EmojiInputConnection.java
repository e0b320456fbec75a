package app.emoji.compat;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import app.emoji.metadata.MetadataListTable;
import app.emoji.metadata.MetadataTable;
import app.support.RequestOptions;

/**
 * Wraps an input connection so editor extras carry the emoji metadata version and delete requests
 * reach the helper before the wrapped connection.
 */
public final class EmojiInputConnection extends InputConnectionWrapper {
   public final EditText editText;
   public final RequestOptions helper;

   public EmojiInputConnection(EditText editText, InputConnection connection, EditorInfo info) {
      super(connection, false);
      RequestOptions options = new RequestOptions(12);
      this.editText = editText;
      this.helper = options;
      // Extras are written only when the static field j is set and the load state is 1; otherwise
      // the EditorInfo is left as passed.
      if(androidx.emoji2.text.i_2.j != null) {
         androidx.emoji2.text.i_2 emojiCompat = androidx.emoji2.text.i_2.a();
         if(emojiCompat.b() == 1) {
            if(info != null) {
               // A fresh EditorInfo may have null extras, so a bundle is created before any key is
               // put.
               if(info.extras == null) {
                  info.extras = new Bundle();
               }

               androidx.emoji2.text.f_2 compatInternal = emojiCompat.e;
               compatInternal.getClass();
               BaseBundle extras = info.extras;
               MetadataTable metadata = (MetadataListTable)compatInternal.c.a;
               // Metadata version is read from the table's field at vtable offset 4, 0 when absent
               int offset = metadata.fieldOffset(4);
               extras.putInt("android.support.text.emoji.emojiCompat_metadataVersion", offset != 0 ? metadata.buffer.getInt(offset + metadata.position) : 0);
               Bundle replaceExtras = info.extras;
               compatInternal.a.getClass();
               // replaceAll is always reported as false.
               replaceExtras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll", false);
            }
         }
      }
   }

   @Override
   public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
      Editable editable = this.editText.getEditableText();
      boolean handled;
      // The helper gets the delete first, and the wrapped connection runs only if the helper
      // declines. The result is true if either one handled it.
      if(!RequestOptions.handleDeleteSurroundingText(this, editable, beforeLength, afterLength, false) && !super.deleteSurroundingText(beforeLength, afterLength)) {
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
      // Same order as deleteSurroundingText, with the final flag set to true for the code-point
      // variant.
      if(!RequestOptions.handleDeleteSurroundingText(this, editable, beforeLength, afterLength, true) && !super.deleteSurroundingTextInCodePoints(beforeLength, afterLength)) {
         handled = false;
      } else {
         handled = true;
      }

      return handled;
   }
}
