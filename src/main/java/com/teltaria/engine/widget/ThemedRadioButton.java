package com.teltaria.engine.widget;

import app.theme.BarcodeScannerController;
import app.theme.DrawableThemeManager;
import app.theme.ThemeAware;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Themed radio button custom control
 * 
 */
public class ThemedRadioButton extends RadioButton implements ThemeAware
{
	public int backgroundAttr = 0;

	/**
	 * Constructor
	 * 
	 * @param context The application context
	 * @param set An attribute set (from the XML)
	 */
	public ThemedRadioButton(Context context, AttributeSet set)
	{
		super(context, set);

		// Get the background attribute from the view
		int nCount = set.getAttributeCount();
		// Only the first android:background is kept; without one, backgroundAttr stays 0.
		for (int i = 0; i < nCount; ++i)
		{
			int resId = set.getAttributeNameResource(i);
			if (resId == android.R.attr.background)
			{
				backgroundAttr = set.getAttributeResourceValue(i, 0);
				break;
			}
		}

		// Resolve the resource
		int resId;
		// In the layout editor the raw id is used; otherwise the theme resolves it. The background
		// is replaced only by a nonzero id that differs from the raw one, because the superclass
		// already applied the raw one from XML.
		if (isInEditMode())
		{
			resId = backgroundAttr;
		}
		else
		{
			BarcodeScannerController engine = BarcodeScannerController
				.getInstance(context);
			DrawableThemeManager theme = (DrawableThemeManager) engine
				.target;
			resId = theme.resolveDrawableResource(backgroundAttr);
		}

		// Set the background style to the resolved and inflated resource
		if (resId != 0 && backgroundAttr != resId)
			this.setBackgroundResource(resId);
	}

	/**
	 * Refresh control theme
	 */
	@Override
	public final void refreshTheme()
	{
		// Refresh background
		BarcodeScannerController engine = BarcodeScannerController
			.getInstance(this.getContext());
		DrawableThemeManager theme = (DrawableThemeManager) engine.target;
		int resId = theme.resolveDrawableResource(backgroundAttr);
		// Unlike the constructor, a raw id that resolves to itself is applied again, since a
		// previous theme may have replaced the background.
		if (resId != 0)
			this.setBackgroundResource(resId);

		// Invalidate
		this.postInvalidate();
	}
}
