/*
 * A CheckBox whose background follows the theme. The XML android:background resource id is kept
 * and mapped through the controller's DrawableThemeManager, once at construction and again on each
 * refreshTheme.
 */
package com.teltaria.engine.widget;

import app.theme.BarcodeScannerController;
import app.theme.ThemeAware;
import app.theme.DrawableThemeManager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class ThemedCheckBox extends CheckBox implements ThemeAware {

  /**
   * 0 when android:background is missing or not a resource reference.
   */
  public int backgroundAttr = 0;

  public ThemedCheckBox(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    int background = 0;
    for (int i = 0; i < attrs.getAttributeCount(); ++i)
    {
      if (attrs.getAttributeNameResource(i) == android.R.attr.background)
      {
        background = attrs.getAttributeResourceValue(i, 0);
        break;
      }
    }
    backgroundAttr = background;
    
    int resId;
    if (isInEditMode())
    {
      resId = backgroundAttr;
    }
    else
    {
      BarcodeScannerController cntrl = BarcodeScannerController.getInstance(context);
      DrawableThemeManager dtManager = (DrawableThemeManager)cntrl.target;
      
      resId = dtManager.resolveDrawableResource(backgroundAttr);
    }
    
    // The background is only replaced when the theme maps to a different resource. In edit mode
    // the ids are equal, so the XML background stays.
    if (resId != 0 && backgroundAttr != resId)
    {
      setBackgroundResource(resId);
    }
  }
  
  @Override
  public final void refreshTheme() {
    // Unlike the constructor, this does not check isInEditMode and always goes through the
    // controller.
    BarcodeScannerController cntrl = BarcodeScannerController.getInstance(this.getContext());
    DrawableThemeManager dtManager = (DrawableThemeManager)cntrl.target;

    int resId = dtManager.resolveDrawableResource(backgroundAttr);
    // Any non-zero id is applied, even one equal to the XML one, so switching back to a theme
    // restores its background.
    if (resId != 0)
    {
      setBackgroundResource(resId);
    }
    
    postInvalidate();
  }
  
}
