/*
 * KeyListener that forwards every call to a delegate. The one exception is onKeyDown, which first
 * offers the delete and forward-delete keys to EmojiCompat.handleOnKeyDown, so that a whole emoji
 * can go in one press. A key EmojiCompat consumes never reaches the delegate.
 */
package app.emoji.compat;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

import app.support.DefaultCallbacks;
import androidx.emoji2.text.EmojiCompat;

public final class EmojiKeyListener implements KeyListener {
   public final KeyListener delegate;
   public final DefaultCallbacks helper;

   public EmojiKeyListener(KeyListener delegate) {
      DefaultCallbacks options = new DefaultCallbacks(13);
      this.helper = options;
      this.delegate = delegate;
   }

   @Override
   public final void clearMetaKeyState(View view, Editable editable, int states) {
      this.delegate.clearMetaKeyState(view, editable, states);
   }

   @Override
   public final int getInputType() {
      return this.delegate.getInputType();
   }

   @Override
   public final boolean onKeyDown(View view, Editable editable, int keyCode, KeyEvent event) {
      this.helper.getClass();
      boolean handled;
      // 67 is KEYCODE_DEL, 112 is KEYCODE_FORWARD_DEL
      if(keyCode == 67) {
         handled = EmojiCompat.handleOnKeyDown(editable, keyCode, event);
      } else if(keyCode == 112) {
         handled = EmojiCompat.handleOnKeyDown(editable, keyCode, event);
      } else {
         handled = false;
      }

      if(handled) {
         // When EmojiCompat consumes a key, the meta-key state is adjusted here as for any handled
         // keypress, because the delegate does not see that key.
         MetaKeyKeyListener.adjustMetaAfterKeypress(editable);
      }

      // The delegate runs only when EmojiCompat did not consume the key.
      return handled || this.delegate.onKeyDown(view, editable, keyCode, event);
   }

   @Override
   public final boolean onKeyOther(View view, Editable editable, KeyEvent event) {
      return this.delegate.onKeyOther(view, editable, event);
   }

   @Override
   public final boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent event) {
      return this.delegate.onKeyUp(view, editable, keyCode, event);
   }
}
