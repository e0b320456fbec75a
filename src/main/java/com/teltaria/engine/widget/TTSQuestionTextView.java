/*
 * A question label that builds on the SurveyEngine text view. It sizes and colours its text from
 * the shared TextStyleManager and can draw two icons stacked in a left-hand gutter, a speaker and
 * a red asterisk. The caller's padding is kept in paddingRect, and updatePadding derives both the
 * real padding and the icon bounds from it. onMeasure grows the height so the icons fit, and
 * onDraw paints them over the text. Showing or hiding an icon goes through setSpeakVisible or
 * setmRequiredVisible, which recompute padding before redrawing.
 */
package com.teltaria.engine.widget;

import com.teltaria.engine.R;

import app.theme.BarcodeScannerController;
import app.theme.ThemeColorAware;
import app.theme.ThemeChangeListener;
import app.theme.TextStyleManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

public class TTSQuestionTextView extends SurveyEngineTextView implements ThemeChangeListener, ThemeColorAware {
  
  /**
   * Holds the resource id from the XML android:textSize attribute, or 0 when the attribute is
   * absent or is not a resource reference.
   */
  public final int textSizeAttr;
  public final int gap;
  public final int iconSize;
  
  public final Drawable speakIcon;
  public final Drawable requiredIcon;
  public final Rect speakBounds;
  public final Rect requiredBounds;
  public final Rect paddingRect;
  public final int requiredIconSize;
  
  public boolean speakVisible;
  public boolean requiredVisible;
  public final int requiredOffset;

  public boolean useAltColor = false;
  
  public TTSQuestionTextView(Context context, AttributeSet attrs)
  {
    // The three-argument SurveyEngineTextView constructor runs initFonts, so typeface remapping is
    // in place before the size and colour work below.
    super(context, attrs, 0);

    int textSize = 0;
    // The attributes are scanned by hand so the size keeps its resource id, which the theme can
    // then map to a different dimension.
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
    
    // In the layout editor no controller exists, so the XML id is used as is, which makes the size
    // check below a no-op.
    if (isInEditMode())
    {
      resId = textSizeAttr;
    }
    else
    {
      BarcodeScannerController cntrl = BarcodeScannerController.getInstance(context);
      TextStyleManager tsManager = (TextStyleManager)cntrl.context;
      
      // The active textSize entry selects which table maps the XML dimension to a themed one.
      resId = TextStyleManager.textSizeDrawables[tsManager.textSize].resolveResourceId(textSizeAttr);
    }
    // The size is only reset when the theme picks a different resource; an equal id means the XML
    // size already applied by super(...) is correct.
    if (resId != 0 && textSizeAttr != resId)
    {
      setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(resId));
    }
    
    if (isInEditMode() == false)
    {
      // useAltColor is still false here, so the constructor takes the textColor branch unless the
      // field's initial value changes.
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
    
    this.speakVisible = false;
    // gap and requiredOffset are both 1 px; gap separates the icons from the edges, and
    // requiredOffset sets the asterisk's left edge and the space between the stacked icons.
    this.gap = 1;
    this.requiredVisible = false;
    this.requiredOffset = 1;
    
    
    this.speakIcon = context.getResources().getDrawable(R.drawable.ic_speaker_black);
    this.iconSize = context.getResources().getDimensionPixelSize(R.dimen.speaker_image_size);
    this.speakBounds = new Rect();
    // These starting bounds only matter until updatePadding runs; that method rewrites them for
    // each icon that is visible.
    this.speakBounds.set(this.gap, 0, this.iconSize + this.gap, this.iconSize + this.gap);
    
    this.requiredIcon = context.getResources().getDrawable(R.drawable.ic_asterisk_red);
    // Both icons take their size from the same dimension resource, which is why updatePadding can
    // reserve gutter width from iconSize alone.
    this.requiredIconSize = context.getResources().getDimensionPixelSize(R.dimen.speaker_image_size);
    this.requiredBounds = new Rect();
    this.requiredBounds.set(requiredOffset, 0, this.requiredIconSize + requiredOffset, this.requiredIconSize + requiredOffset);
    
    // The padding super(...) applied is captured here before updatePadding replaces the left
    // padding with the icon gutter.
    this.paddingRect = new Rect();
    this.paddingRect.set(
        super.getPaddingLeft(),
        super.getPaddingTop(),
        super.getPaddingRight(),
        super.getPaddingBottom());
    updatePadding();
  }
  
  /**
   * The colour is chosen by useAltColor, the same choice enableAltColor makes, so a theme-colour
   * refresh keeps the alternate colour once enabled.
   */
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

    // Unlike the constructor, any non-zero id is applied, because the size set by an earlier theme
    // may no longer match.
    int resId = TextStyleManager.textSizeDrawables[tsManager.textSize].resolveResourceId(textSizeAttr);
    
    if (resId != 0)
    {
      setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(resId));
    }

    // postInvalidate schedules the redraw, which keeps this callback usable from outside the UI
    // thread.
    postInvalidate();

  }
  
  public final void enableAltColor()
  {
    // The guard makes repeat calls do nothing; the change is one-way, since nothing shown sets
    // useAltColor back to false.
    if (useAltColor == false)
    {
      useAltColor = true;
      setTextColor(((TextStyleManager)
          BarcodeScannerController
          .getInstance(getContext()).context)
          .getTextColor());
    }
  }
  
  public final void updatePadding()
  {
    // With either icon shown, the caller's left padding is replaced by a gutter of iconSize + 2 ×
    // gap, for example 24 + 2 = 26 px.
    int paddingLeft = (this.speakVisible || this.requiredVisible ? this.iconSize + (this.gap * 2) : this.paddingRect.left);
    
    if (this.requiredVisible)
    {
      // When both icons are shown, the asterisk sits at the top and the speaker starts just below
      // it. With a top padding of 8 and a size of 24, the asterisk spans 8 to 32 and the speaker
      // spans 33 to 57.
      int top = this.paddingRect.top + this.requiredIconSize + this.requiredOffset;
      
      this.requiredBounds.set(
          this.requiredOffset,
          this.paddingRect.top,
          this.requiredIconSize + this.requiredOffset,
          this.paddingRect.top + this.requiredIconSize);
      
      if (this.speakVisible)
      {
        this.speakBounds.set(this.gap, top, this.gap + this.iconSize, top + this.iconSize);
      }
    }
    else if (this.speakVisible)
    {
      this.speakBounds.set(this.gap, this.paddingRect.top, this.gap + this.iconSize, this.paddingRect.top + this.iconSize);
    }
    
    // super.setPadding is called directly, because this class's setPadding override would
    // overwrite paddingRect with the derived values.
    super.setPadding(paddingLeft, this.paddingRect.top, this.paddingRect.right, this.paddingRect.bottom);
  }
  
  @Override
  public int getPaddingLeft()
  {
    // The caller's left padding is reported, not the enlarged gutter. The null check covers calls
    // made during super(...), before paddingRect is assigned.
    return this.paddingRect != null ? this.paddingRect.left : super.getPaddingLeft();
  }

  @Override
  public final void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if (this.speakVisible && this.speakIcon != null)
    {
      int scrollY = getScrollY();
      
      // Bounds are in content coordinates, so the icon scrolls with the text. While scrollY is
      // below the icon's bottom, the top scrollY pixels are clipped away; for bounds 8 to 32 and a
      // scrollY of 10, only 18 to 32 is drawn. Once scrolled past the bottom, the icon is not
      // drawn.
      if (scrollY == 0)
      {
        this.speakIcon.setBounds(this.speakBounds);
        this.speakIcon.draw(canvas);
      }
      else if (scrollY < this.speakBounds.bottom)
      {
        canvas.save();
        canvas.clipRect(this.speakBounds.left, this.speakBounds.top + scrollY, this.speakBounds.right, this.speakBounds.bottom);
        this.speakIcon.setBounds(this.speakBounds);
        this.speakIcon.draw(canvas);
        canvas.restore();
      }
    }

    if (this.requiredVisible && this.requiredIcon != null)
    {
      // This uses the same clipping rule as the speaker icon, applied to the asterisk bounds.
      int top = this.requiredBounds.top;
      int scrollY = getScrollY();
      
      if (scrollY == 0)
      {
        this.requiredIcon.setBounds(this.requiredBounds);
        this.requiredIcon.draw(canvas);
      }
      else if (scrollY < this.requiredBounds.bottom)
      {
        canvas.save();
        canvas.clipRect(this.requiredBounds.left, top + scrollY, this.requiredBounds.right, this.requiredBounds.bottom);
        this.requiredIcon.setBounds(this.requiredBounds);
        this.requiredIcon.draw(canvas);
        canvas.restore();
      }
    }
  }
  
  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    
    if(this.speakVisible || this.requiredVisible)
    {
      int measuredWidth = getMeasuredWidth();
      int measuredHeight = getMeasuredHeight();
      int iconRequiredHeight;
      
      if (this.speakVisible && this.requiredVisible)
      {
        // The stacked height counts gap between the icons; for example 24 + 24 + 1 = 49 px.
        iconRequiredHeight = this.iconSize + this.requiredIconSize + this.gap;
      }
      else if (this.requiredVisible)
      {
        iconRequiredHeight = this.requiredIconSize;
      }
      else
      {
        iconRequiredHeight = this.iconSize;
      }
      
      int totalVerticalPadding = this.paddingRect.top + this.paddingRect.bottom;
      // Check againts the current height of the TextView if it at least satisfies the minimum required height for the drawable.
      // This is to prevent cropping of the drawable in the event the height is WRAP_CONTENT and the text length is too short.
      if (measuredHeight - totalVerticalPadding < iconRequiredHeight)
      {
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // An EXACTLY spec is left alone even if it crops the icons. Otherwise the height becomes
        // padding plus icons, for example 16 + 49 = 65, capped at an AT_MOST size, so a limit of
        // 50 gives 50.
        if (heightSpecMode != MeasureSpec.EXACTLY)
        {
          int desiredHeight = totalVerticalPadding + iconRequiredHeight;
          if (heightSpecMode == MeasureSpec.AT_MOST)
          {
            desiredHeight = Math.min(desiredHeight, heightSpecSize);
          }
          setMeasuredDimension(measuredWidth, desiredHeight);
        }
      }
    }
  }
  
  @Override
  public final void setPadding(int left, int top, int right, int bottom)
  {
    // During super(...), paddingRect is still null and the padding goes straight through. After
    // that, the request is stored as the caller's padding and the real padding is recomputed.
    if (this.paddingRect != null)
    {
      this.paddingRect.set(left, top, right, bottom);
      updatePadding();
    }
    else
    {
      super.setPadding(left, top, right, bottom);
    }
  }
  
  public void setSpeakVisible(boolean visible)
  {
    // updatePadding runs first so that the icon bounds and gutter are current before the redraw
    // and re-measure it triggers.
    this.speakVisible = visible;
    updatePadding();
    invalidate();
    forceLayout();
  }
  
  /**
   * This follows the same order as setSpeakVisible, applied to the asterisk icon.
   */
  public void setmRequiredVisible(boolean visible)
  {
    this.requiredVisible = visible;
    
    updatePadding();
    invalidate();
    forceLayout();
  }
}
