/*
 * Inserts received ClipData items into a TextView's editable text. The first non-null item
 * replaces the current selection, and each later item is added after a newline. Null is then
 * returned to mark the payload as handled, while payloads from source 2 are passed back untouched.
 */
package app.text2;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import prefetch.ContentInfo2;
import prefetch.ContentInfoImpl;
import prefetch.OnReceiveContentListener;

public final class TextViewContentReceiver implements OnReceiveContentListener {

    public TextViewContentReceiver() {
    }

    @Override
    public final ContentInfo2 onReceiveContent(View view, ContentInfo2 payload) {
        if (Log.isLoggable("ReceiveContent", 3)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        // Returning the payload rather than null leaves it unconsumed.
        if (payload.impl.getSource() == 2) {
            return payload;
        }
        ContentInfoImpl impl = payload.impl;
        ClipData clip = impl.getClip();
        int flags = impl.getFlags();
        // When bit 1 is set, items are coerced to text and their spans are dropped through
        // toString; otherwise their styling is kept.
        boolean asPlainText = (flags & 1) != 0;
        // The view must be a TextView that holds an Editable, or these casts throw
        // ClassCastException.
        TextView textView = (TextView) view;
        Editable editable = (Editable) textView.getText();
        Context context = textView.getContext();
        boolean didFirst = false;
        for (int i = 0; i < clip.getItemCount(); i++) {
            CharSequence text;
            if (asPlainText) {
                text = clip.getItemAt(i).coerceToText(context);
                text = (text instanceof Spanned) ? text.toString() : text;
            } else {
                text = clip.getItemAt(i).coerceToStyledText(context);
            }
            if (text == null) continue;
            if (!didFirst) {
                // Orders the two selection ends and clamps them at 0. A reversed selection 8..3
                // gives 3..8, and no selection (both -1) gives 0..0, so the text is inserted at
                // the start.
                int selectionStart = Math.max(0, Math.min(Selection.getSelectionStart(editable), Selection.getSelectionEnd(editable)));
                int selectionEnd = Math.max(0, Math.max(Selection.getSelectionStart(editable), Selection.getSelectionEnd(editable)));
                Selection.setSelection(editable, selectionEnd);
                editable.replace(selectionStart, selectionEnd, text);
                didFirst = true;
            } else {
                // Items after the first go in at the cursor, so items A, B and C come out
                // separated by newlines.
                editable.insert(Selection.getSelectionEnd(editable), "\n");
                editable.insert(Selection.getSelectionEnd(editable), text);
            }
        }
        return null; // consumed
    }
}
