/*
 * A RadioButton whose typeface is swapped for one of two SurveyEngine typefaces, using the same
 * bold test as the other SurveyEngine widgets. The constructor loads the shared engine and then
 * pushes the current typeface back through the override, so the label font is remapped from the
 * start.
 */
package com.teltaria.engine.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import app.survey.export.SurveyException;
import app.survey.export.SurveyEngine;

public class SurveyEngineRadioButton extends RadioButton{

  public SurveyEngine fontSet;
  
  public SurveyEngineRadioButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    // Returning here leaves fontSet null, and the overrides then pass every typeface through as
    // given.
    if (isInEditMode()) return;
    
    try {
      fontSet = SurveyEngine.getInstance(context);
    } catch (SurveyException e) {
      // If loading the engine fails, the widget falls back to the platform fonts instead of
      // failing to inflate.
      fontSet = null;
    }
    
    // Fields are still unset during super(...), so a typeface applied there skipped the remapping;
    // setting it again here routes it through the override.
    Typeface tf = getTypeface();

    if (tf == null)
    {
      setTypeface(Typeface.SANS_SERIF);
    }
    else
    {
      setTypeface(tf);
    }
  }
  
  @Override
  public final void setTypeface(Typeface typeFace, int style) {
    Typeface myFontObject = typeFace;
    if (typeFace == null)
    {
      super.setTypeface(typeFace, style);
      return;
    }

    if (isInEditMode() == false && fontSet != null)
    {
      // A bold request maps to fontInfo, while regular and italic requests map to dispatcher.
      if (typeFace.isBold()) {
        
        myFontObject = (Typeface) fontSet.fontInfo;
        
      } else {
        
        myFontObject = (Typeface) fontSet.dispatcher;
        
      }
    }
    super.setTypeface(myFontObject, style);
  }

  @Override
  public void setTypeface(Typeface typeFace)
  {
    Typeface myFontObject = typeFace;
    if (typeFace == null)
    {
      super.setTypeface(typeFace);
      return;
    }
    
    if (isInEditMode() == false && fontSet != null)
    {
      if (typeFace.isBold()) {
        
        myFontObject = (Typeface) fontSet.fontInfo;
        
      } else {
        
        myFontObject = (Typeface) fontSet.dispatcher;
        
      }
    }
    super.setTypeface(myFontObject);
    
  }
  
  
}
