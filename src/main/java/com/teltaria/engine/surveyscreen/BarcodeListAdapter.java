/*
 * Backs a list view with the scanned barcode strings held in items, which BarcodeSurveyScreen
 * fills, appends to and clears itself before calling notifyDataSetChanged. getView builds a
 * SurveyBarcodeItemView only when no view is offered for reuse, giving it a centered scrolling
 * text and a delete button. It then binds the row's string, its position and this adapter as
 * listener into the view. Row ids are plain positions.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.barcode.BarcodeItemListener;
import app.photo.RotatableIconView;
import com.teltaria.engine.widget.barcode2.SurveyBarcodeItemView;
import app.survey.widget.ClickActionListener;

import java.util.ArrayList;

public final class BarcodeListAdapter extends BaseAdapter implements BarcodeItemListener {

    // Outer screen (survey screen)
    public final BarcodeSurveyScreen screen;

    // List of scanned data
    public final ArrayList items = new ArrayList();

    /**
     * The screen supplies the Context used to build new row views and their resources.
     */
    public BarcodeListAdapter(BarcodeSurveyScreen screen) {
        this.screen = screen;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position itself, so after an earlier entry is removed the same string is
        // reported under a new id.
        return position;
    }

    // Update adapter layout
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // Only a fresh view is built here; a recycled convertView already has its children and
        // delete listener, so only the data binding below runs for it.
        if(convertView == null) {

            Context ctx = screen.getContext();

            // Create the item view with its text and delete button
            SurveyBarcodeItemView viewGroup = new SurveyBarcodeItemView(ctx, null, 0);
            convertView = viewGroup;
            viewGroup.layoutRequired = true;
            viewGroup.itemPosition = 0;
            viewGroup.itemListener = null;
            // One click handler per row view, created with selector 2 and the view itself, and
            // attached to the delete button further down.
            ClickActionListener listener = new ClickActionListener(2, viewGroup);
            // ViewGroups skip their own drawing by default; clearing willNotDraw lets this view
            // paint its divider, a light gray of rgb 224, 224, 224.
            viewGroup.setWillNotDraw(false);
            viewGroup.dividerRect = new Rect();
            viewGroup.dividerPaint = new Paint();
            viewGroup.dividerPaint.setColor(Color.rgb(224, 224, 224));
            viewGroup.textRect = new Rect();

            TextView textView = new TextView(viewGroup.getContext());
            viewGroup.textView = textView;
            textView.setTextSize(0, ctx.getResources().getDimension(2131166095));
            textView.setTextColor(ctx.getResources().getColor(2131099745));
            textView.setBackgroundColor(ctx.getResources().getColor(2131099750));
            textView.setText(2131820968);
            textView.setGravity(Gravity.CENTER);
            // Lets a barcode longer than the row scroll inside the text view instead of being cut
            // off.
            textView.setMovementMethod(new ScrollingMovementMethod());
            viewGroup.addView(textView);

            viewGroup.buttonSize = ctx.getResources().getDimensionPixelSize(2131166132);
            viewGroup.buttonRect = new Rect();

            RotatableIconView deleteButton = new RotatableIconView(ctx);
            viewGroup.deleteButton = deleteButton;
            deleteButton.setIconDrawable(2131231092);
            deleteButton.setIconScaleHeight(90);
            deleteButton.setOnClickListener(listener);
            viewGroup.addView(deleteButton);
        }

        // Get the item
        String item = (String) items.get(position);

        // Binding is skipped for a null entry.
        if(item != null) {

            // Views reaching this point are either built above or recycled from this adapter, so
            // the cast holds for them.
            SurveyBarcodeItemView itemScannerView = (SurveyBarcodeItemView) convertView;

            // Update the text in the view
            itemScannerView.setText(item);

            // Update position value
            itemScannerView.setItemPosition(position);

            // Assign listener for OnClick delete button events
            itemScannerView.setSurveyBarcodeItemListener(this);
        }

        return convertView;
    }
}
