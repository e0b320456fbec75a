/*
 * Edit text whose text size follows the app's text style setting and which reports taps while it
 * is disabled. The resource id given for android:textSize is mapped through the style table picked
 * by the style manager's themeVersion, both at construction and in onThemeChanged. While the view
 * is disabled, a press followed by a release is consumed and turned into one call on the
 * disabled-click listener.
 */
package com.teltaria.engine.widget;

import app.survey.widget.DisabledClickListener;
import app.theme.BarcodeScannerController;
import app.theme.TextStyleManager;
import app.theme.ThemeChangeListener;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

public class ThemedEditText extends SurveyEngineEditText implements ThemeChangeListener {

    /**
     * Resource id from android:textSize in the XML, or 0 when the attribute is absent or is not a
     * resource reference; kept as the source id for later mappings.
     */
    public final int textSizeAttrId;
    public boolean touchPending;
    public DisabledClickListener disabledClickListener = null;
    
    public ThemedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        touchPending = false;
        
        int resId = 0;
        int count = attrs.getAttributeCount();

        for (int i = 0; i < count; i++) {
            if (attrs.getAttributeNameResource(i) == android.R.attr.textSize) {
                resId = attrs.getAttributeResourceValue(i, 0);
                break;
            }
        }

        textSizeAttrId = resId;

        int textResId;

        // The layout editor has no style manager, so the id maps to itself and no size is applied
        // below.
        if (isInEditMode()) {
            textResId = textSizeAttrId;
        } else {
        	TextStyleManager tsm = (TextStyleManager)BarcodeScannerController.getInstance(context).context;
            textResId = TextStyleManager.textSizeDrawables[tsm.themeVersion].resolveResourceId(textSizeAttrId);
        }

        // The XML has already applied the unmapped size, so only a different, nonzero id overrides
        // it.
        if (textResId != 0 && textSizeAttrId != textResId) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(textResId));
        }
    }

    @Override
    public final void onThemeChanged() {
    	TextStyleManager tsm = (TextStyleManager)BarcodeScannerController.getInstance(getContext()).context;
        int textResId = TextStyleManager.textSizeDrawables[tsm.themeVersion].resolveResourceId(textSizeAttrId);

        if (textResId != 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(textResId));
        }

        postInvalidate();
    }
    
    @Override
    public final void onTextChanged(CharSequence text, int start, int before,
            int after) {
        super.onTextChanged(text, start, before, after);
    }
    
    
    @Override
	public final boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            return super.onTouchEvent(event);
        }
        else {
            // The press is consumed so that this view also receives the matching release.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchPending = true;
                return true;
            }else if (event.getAction() == MotionEvent.ACTION_UP && touchPending) {
                touchPending = false;
                if (disabledClickListener != null && !this.isEnabled()) {
                    disabledClickListener.onDisabledClick();
                }
                return true;
            }else {
                return super.onTouchEvent(event);
            }
        }
    }

    public void setOnDisabledClickListener(DisabledClickListener dl) {
        disabledClickListener = dl;
    }
}
