/*
 * Text adapter for a wheel widget that styles each row's TextView. Every row gets a sans-serif
 * typeface and the gravity held in align, and row 0 also gets a fixed text colour. getItemView
 * records the row index in pos before delegating, and configureText reads pos when it styles the
 * view. The kind value selects a switch branch, but all three branches do the same thing.
 */
package app.admin;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kankan.wheel.widget.adapters.ArrayTextAdapter;

public final class OptionsAdapter
extends ArrayTextAdapter
{
    /**
     * Written by getItemView on every call. Because it is shared, configureText only sees the
     * right row when it runs for the row just requested.
     */
    public int pos;
    /**
     * Gravity passed to setGravity for every row. It is public and not set by the constructor, so
     * callers assign it after construction.
     */
    public int align;
    public final int kind;

    @Override
    public final View getItemView(int n, View view, LinearLayout linearLayout)
    {
        switch (this.kind)
        {
        case 0: {
            // configureText reads pos, so pos holds the index of the row most recently passed to
            // getItemView.
            this.pos = n;
            return super.getItemView(n, view, linearLayout);
        }
        case 1: {
            this.pos = n;
            return super.getItemView(n, view, linearLayout);
        }
        default: {
            this.pos = n;
            return super.getItemView(n, view, linearLayout);
        }
        }
    }

    @Override
    public final void configureText(TextView textView)
    {
        switch (this.kind)
        {
            case 0: {
                super.configureText(textView);
                if (this.pos == 0) {
                    textView.setTextColor(-16776976);
                }
                textView.setTypeface(Typeface.SANS_SERIF);
                textView.setGravity(this.align);
                return;
            }
            case 1: {
                super.configureText(textView);
                if (this.pos == 0) {
                    textView.setTextColor(-16776976);
                }
                textView.setTypeface(Typeface.SANS_SERIF);
                textView.setGravity(this.align);
                return;
            }
            default: {
                super.configureText(textView);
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
