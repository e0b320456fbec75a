/*
 * An EditText that replaces each non-null typeface it is given with one of two typefaces held by a
 * shared SurveyEngine: fontInfo when the requested typeface is bold, dispatcher otherwise. Both
 * setTypeface overloads apply this rule, and the constructor re-applies the current typeface once
 * the engine is loaded.
 */
package com.teltaria.engine.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import app.survey.export.SurveyException;
import app.survey.export.SurveyEngine;

public class SurveyEngineEditText extends EditText{
  
  public SurveyEngine fontSet;
  
  public SurveyEngineEditText(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // In the layout editor the engine is never loaded, so fontSet stays null and both overrides
    // pass typefaces through unchanged.
    if (isInEditMode()) return;
    
    try {
      fontSet = SurveyEngine.getInstance(context);
    } catch (SurveyException e) {
      fontSet = null;
    }
    // The current typeface is re-applied because any setTypeface call made inside super(...) ran
    // while fontSet was still null and was not remapped. A null typeface becomes SANS_SERIF, which
    // is not bold and so maps to dispatcher.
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
      // Boldness is read from the incoming typeface itself; the style argument plays no part in
      // choosing the replacement.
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
