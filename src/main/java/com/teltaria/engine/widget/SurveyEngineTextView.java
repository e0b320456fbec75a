/*
 * A TextView that remaps typefaces through a shared SurveyEngine: a bold request becomes fontInfo
 * and anything else becomes dispatcher. Both constructors call initFonts, which loads the engine
 * and then re-applies the current typeface so it passes through the remapping. Subclasses in this
 * package inherit this behaviour.
 */
package com.teltaria.engine.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.survey.export.SurveyException;
import app.survey.export.SurveyEngine;

public class SurveyEngineTextView extends TextView{

  public SurveyEngine fontSet;

  public SurveyEngineTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initFonts(context);
  }
  
  public SurveyEngineTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, 0);
    initFonts(context);
  }
  
  /**
   * Subclasses such as TTSQuestionTextView and ThemedAnswerTextView reach this through super(...),
   * before their own fields are assigned.
   */
  public final void initFonts(Context context)
  {
    if (isInEditMode()) return;
    
    try {
      fontSet = SurveyEngine.getInstance(context);
    } catch (SurveyException e) {
      // A null fontSet disables remapping, so any typeface later passed to setTypeface is applied
      // unchanged.
      fontSet = null;
    }
    
    Typeface tf = getTypeface();

    // Falling back to SANS_SERIF gives a non-bold typeface, so a view with no typeface still ends
    // up with the dispatcher font.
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
    // A null typeface skips the remapping, because isBold() cannot be called on it.
    if (typeFace == null)
    {
      super.setTypeface(typeFace, style);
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
