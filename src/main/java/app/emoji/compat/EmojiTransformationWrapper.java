package app.emoji.compat;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * Wraps a text view's transformation method so the transformed text also gets its emoji replaced
 * once EmojiCompat has loaded. wrappedMethod may be null, and is restored when emoji are disabled.
 */
public final class EmojiTransformationWrapper implements TransformationMethod {
   public final TransformationMethod wrappedMethod;

   public EmojiTransformationWrapper(TransformationMethod wrappedMethod) {
      this.wrappedMethod = wrappedMethod;
   }

   @Override
   public CharSequence getTransformation(CharSequence source, View view) {
      if(view.isInEditMode()) {
         return source;
      }
      if(this.wrappedMethod != null) {
         source = this.wrappedMethod.getTransformation(source, view);
      }
      // Until EmojiCompat has loaded, the text stays as the wrapped method left it.
      if(source != null && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
         return EmojiCompat.get().process(source);
      }
      return source;
   }

   @Override
   public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
      if(this.wrappedMethod != null) {
         this.wrappedMethod.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
      }
   }
}
