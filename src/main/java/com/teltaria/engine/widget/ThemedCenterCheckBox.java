/*
 * A CheckBox that draws only a themed button drawable, centred horizontally, over a white
 * background that can carry an optional red validation tint. The constructor and refreshTheme both
 * resolve the XML android:button resource through the controller's DrawableThemeManager. onDraw
 * replaces the platform drawing entirely, so neither the text nor the standard button is drawn.
 */
package com.teltaria.engine.widget;

import com.teltaria.engine.R;

import app.theme.BarcodeScannerController;
import app.theme.ThemeAware;
import app.theme.DrawableThemeManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;

public class ThemedCenterCheckBox extends CheckBox implements ThemeAware {
  
  /**
   * The resource id from android:button, or the default checkbox drawable when the attribute is
   * absent; it is kept so each theme change can resolve it again.
   */
  public final int buttonAttr;
  /**
   * This is the alpha (0 to 255) of the validation overlay; 0 means no overlay is painted.
   */
  public int validationAlpha = 0;
  public final int validationColor;

  public Drawable buttonDrawable;
  
  /**
   * When true, onDraw paints nothing at all, not even the white fill.
   */
  public boolean skipDraw = false;
  
  public ThemedCenterCheckBox(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    int button = R.drawable.custom_checkbox_background_default;
    for (int i = 0; i < attrs.getAttributeCount(); ++i)
    {
      if (attrs.getAttributeNameResource(i) == android.R.attr.button)
      {
         button = attrs.getAttributeResourceValue(i, 0);
        break;
      }
    }
    buttonAttr = button;
    int resId;
    if (isInEditMode())
    {
      resId = buttonAttr;
    }
    else
    {
      BarcodeScannerController cntrl = BarcodeScannerController.getInstance(context);
      DrawableThemeManager dtManager = (DrawableThemeManager)cntrl.target;
      
      resId = dtManager.resolveDrawableResource(buttonAttr);
    }

    // The drawable is loaded separately and never passed to setButtonDrawable, so only onDraw
    // below displays it.
    buttonDrawable = context.getResources().getDrawable(resId);
    
    validationColor = getResources().getColor(R.color.gor_generic_error_red);
  }
  
  @Override
  public final void refreshTheme() {
    int resId;
    
    Context context = this.getContext();
    // In the layout editor no controller is available, so the unthemed XML resource is used.
    if (isInEditMode())
    {
      resId = buttonAttr;
    }
    else
    {
      BarcodeScannerController cntrl = BarcodeScannerController.getInstance(context);
      DrawableThemeManager dtManager = (DrawableThemeManager)cntrl.target;
      
      resId = dtManager.resolveDrawableResource(buttonAttr);
    }
    
    buttonDrawable = context.getResources().getDrawable(resId);
    
    postInvalidate();
  }
  
  @Override
  public final void onDraw(Canvas canvas) {

    if (skipDraw) {
      return;
    }

    // The view's state is copied onto the drawable on every frame, so checked, pressed and focused
    // changes show without any other hook.
    buttonDrawable.setState(getDrawableState());

    // Position the drawable vertically by the gravity settings and center it horizontally
    int vgrav = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
    int baseHeight = buttonDrawable.getIntrinsicHeight();
    int top;
    // Any vertical gravity other than BOTTOM or CENTER_VERTICAL falls to the top. For
    // CENTER_VERTICAL, a height of 60 and a drawable 40 high give a top of 10.
    switch (vgrav) {
      case Gravity.BOTTOM:
        top = getHeight() - baseHeight;
        break;

      case Gravity.CENTER_VERTICAL:
        top = (getHeight() - baseHeight) / 2;
        break;

      default:
      case Gravity.TOP:
        top = 0;
        break;
    }

    int heightScaled = buttonDrawable.getIntrinsicWidth();
    // Despite its name, heightScaled holds the intrinsic width. With a view 100 wide and a
    // drawable 40 wide, the left edge is 30.
    int normalLeft = (getWidth() - heightScaled) / 2;

    buttonDrawable.setBounds(normalLeft, top, normalLeft + heightScaled, top + baseHeight);

    // The white fill is drawn before the tint so the overlay always blends against white, whatever
    // background is set.
    canvas.drawColor(0xFFFFFFFF);

    if (validationAlpha != 0) {
      int vcRed = Color.red(validationColor);
      int vcGreen = Color.green(validationColor);
      int vcBlue = Color.blue(validationColor);
      // The error colour's RGB is kept and its alpha replaced, so validationAlpha alone controls
      // how strong the tint is.
      canvas.drawColor(Color.argb(validationAlpha, vcRed, vcGreen, vcBlue));
    }

    buttonDrawable.draw(canvas);
  }

  /**
   * invalidate is used here rather than postInvalidate, so this is meant to be called on the UI
   * thread.
   */
  public void setValidationAlpha(int alpha)
  {
    validationAlpha = alpha;
    invalidate();
  }
}
