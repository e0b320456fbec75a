/*
 * InputFilter that runs text entering a TextView through EmojiCompat. When EmojiCompat is loaded,
 * it returns the processed source range. While loading is pending, it registers one reused
 * EmojiFilterRefresher so the text is processed once loading completes. In all other cases it
 * returns source unchanged.
 */
package app.emoji.compat;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

public final class EmojiInputFilter implements InputFilter {
   public EmojiFilterRefresher refresher;
   public final TextView textView;

   public EmojiInputFilter(TextView textView) {
      this.textView = textView;
   }

   @Override
   public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int destStart, int destEnd) {
      TextView textView = this.textView;
      if(textView.isInEditMode()) {
         return source;
      }

      int loadState = androidx.emoji2.text.EmojiCompat.get().getLoadState();
      if(loadState != 0) {
         if(loadState == 1) {
            // Two cases are skipped: an empty view being given its own current text, and a null
            // source. By && precedence, the null check stands alone.
            if(destEnd == 0 && destStart == 0 && dest.length() == 0 && source == textView.getText() || source == null) {
               return source;
            }

            // Only start..end is processed; e.g. start 2 and end 5 on a 7-char source pass the
            // 3-char slice.
            if(start != 0 || end != source.length()) {
               source = source.subSequence(start, end);
            }

            source = androidx.emoji2.text.EmojiCompat.get().process(source, 0, source.length());
            return source;
         }

         // States 0 (loading) and 3 (default, load not yet started) fall through to the refresher
         // registration; any other state returns source.
         if(loadState != 3) {
            return source;
         }
      }

      androidx.emoji2.text.EmojiCompat emojiCompat = androidx.emoji2.text.EmojiCompat.get();
      if(this.refresher == null) {
         this.refresher = new EmojiFilterRefresher(textView, this);
      }

      emojiCompat.registerInitCallback(this.refresher);
      return source;
   }
}
