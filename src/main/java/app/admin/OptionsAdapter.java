package app.admin;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.BaseOptionAdapter;

/**
 * Option list adapter. Every kind value gets the same view handling and styling: row 0 is
 * coloured, and every row gets sans-serif text with the align gravity.
 */
public final class OptionsAdapter
extends BaseOptionAdapter
{
    public int pos;
    public int align;
    public final int kind;

    @Override
    public final View getView(int n, View view, LinearLayout linearLayout)
    {
        switch (this.kind)
        {
        case 0: {
            // styleTextView reads pos, so pos holds the index of the row most recently passed to
            // getView.
            this.pos = n;
            return super.getView(n, view, linearLayout);
        }
        case 1: {
            this.pos = n;
            return super.getView(n, view, linearLayout);
        }
        default: {
            this.pos = n;
            return super.getView(n, view, linearLayout);
        }
        }
    }

    @Override
    public final void styleTextView(TextView textView)
    {
        switch (this.kind)
        {
            case 0: {
                super.styleTextView(textView);
                if (this.pos == 0) {
                    // -16776976 is the ARGB int 0xFF0000F0, an opaque blue. Only row 0 gets it;
                    // the other rows keep the base colour.
                    textView.setTextColor(-16776976);
                }
                textView.setTypeface(Typeface.SANS_SERIF);
                // align is never set in this class, so it stays 0 (no gravity) unless a caller
                // assigns it.
                textView.setGravity(this.align);
                return;
            }
            case 1: {
                super.styleTextView(textView);
                if (this.pos == 0) {
                    textView.setTextColor(-16776976);
                }
                textView.setTypeface(Typeface.SANS_SERIF);
                textView.setGravity(this.align);
                return;
            }
            default: {
                super.styleTextView(textView);
                if (this.pos == 0) {
                    textView.setTextColor(-16776976);
                }
                textView.setTypeface(Typeface.SANS_SERIF);
                textView.setGravity(this.align);
                return;
            }
        }
    }

    public OptionsAdapter(int n, Context context, Object[] objectArray)
    {
        super(context,objectArray);
        this.kind = n;
    }
}
