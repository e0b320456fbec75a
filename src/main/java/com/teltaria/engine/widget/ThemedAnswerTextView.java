/*
 * An answer label, built on the SurveyEngine text view, that takes its text size and colour from
 * the shared TextStyleManager. The XML textSize resource id is remembered, so onThemeChanged can
 * map it again through the themed size table. refreshTextColor, updateTextColor and enableAltColor
 * pick between the manager's textColor field and its getTextColor() result, depending on
 * useAltColor.
 */
package com.teltaria.engine.widget;

import app.theme.BarcodeScannerController;
import app.theme.ThemeColorAware;
import app.theme.ThemeChangeListener;
import app.theme.TextStyleManager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

public class ThemedAnswerTextView extends SurveyEngineTextView implements ThemeChangeListener, ThemeColorAware {

  public boolean useAltColor = false;
  /**
   * The resource id from android:textSize, or 0 when the attribute is absent or not a resource
   * reference; 0 also makes every later size lookup keep the current size.
   */
  public final int textSizeAttr;

  public ThemedAnswerTextView(Context context, AttributeSet attrs)
  {
    // The two-argument SurveyEngineTextView constructor runs initFonts before any of the size work
    // here.
    super(context, attrs);
    
    int textSize = 0;
    for (int i = 0; i < attrs.getAttributeCount(); ++i)
    {
      if (attrs.getAttributeNameResource(i) == android.R.attr.textSize)
      {
        textSize = attrs.getAttributeResourceValue(i, 0);
        break;
      }
    }
    textSizeAttr = textSize;
    int resId;

    if (isInEditMode())
    {
      resId = textSizeAttr;
    }
    else
    {
      BarcodeScannerController cntrl = BarcodeScannerController.getInstance(context);
      TextStyleManager tsManager = (TextStyleManager)cntrl.context;
      
      // This class indexes the size table by themeVersion, whereas TTSQuestionTextView indexes it
      // by textSize.
      resId = TextStyleManager.textSizeDrawables[tsManager.themeVersion].resolveResourceId(textSizeAttr);
    }
    // An id equal to the XML one means the size super(...) already applied stands; this is always
    // the case in the layout editor.
    if (resId != 0 && textSizeAttr != resId)
    {
      setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(resId));  
    }
    
    if (isInEditMode() == false)
    {
      // This branch is never taken during construction, because useAltColor is still at its
      // initial false.
      if (useAltColor == true)
      {
        setTextColor(((TextStyleManager)
                      BarcodeScannerController
                      .getInstance(getContext()).context)
                        .getTextColor());
      }
      else
      {
        setTextColor((((TextStyleManager)
            BarcodeScannerController
            .getInstance(getContext()).context))
             .textColor);
      }
    }
  }
  
  @Override
  public final void refreshTextColor()
  {
    if (useAltColor == true)
    {
      setTextColor(((TextStyleManager)
                    BarcodeScannerController
                    .getInstance(getContext()).context)
                      .getTextColor());
    }
    else
    {
      setTextColor((((TextStyleManager)
          BarcodeScannerController
          .getInstance(getContext()).context))
           .textColor);
    }    
  }
  
  @Override
  public final void onThemeChanged() {
    TextStyleManager tsManager = (TextStyleManager)BarcodeScannerController.getInstance(getContext()).context;

    int resId = TextStyleManager.textSizeDrawables[tsManager.themeVersion].resolveResourceId(textSizeAttr);

    // A zero id leaves the current size in place. Any other id is applied even if it is unchanged,
    // so a later theme can undo an earlier one.
    if (resId != 0)
    {
      setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(resId));
    }
    
    postInvalidate();
  }
  
  public final void enableAltColor()
  {
    // After the first call, later calls do nothing, since useAltColor never returns to false in
    // this class.
    if (useAltColor == false)
    {
      useAltColor = true;
      setTextColor(((TextStyleManager)
          BarcodeScannerController
          .getInstance(getContext()).context)
          .getTextColor());
    }
  }
  
  /**
   * This makes the same choice as refreshTextColor, and can be called directly rather than through
   * the ThemeColorAware interface.
   */
  public final void updateTextColor()
  {
    if (useAltColor == true)
    {
      setTextColor(((TextStyleManager)
          BarcodeScannerController
          .getInstance(getContext()).context)
          .getTextColor());
    }
    else
    {
      setTextColor((((TextStyleManager)
          BarcodeScannerController
          .getInstance(getContext()).context))
          .textColor);
    }
  }


}
