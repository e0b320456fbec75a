/*
 * A RadioButton that paints a themed button drawable, centred horizontally, on white, with a
 * translucent error-colour overlay when validation alpha is set. The drawable comes from
 * android:button resolved through the shared DrawableThemeManager, both at construction and in
 * refreshTheme. onDraw does not call super, so the label and the stock button are never rendered.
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
import android.widget.RadioButton;

public class ThemedCenterRadioButton extends RadioButton implements ThemeAware{

  /**
   * Remembers the unresolved button resource, by default the stock radio button background, so
   * refreshTheme can map it to the current theme.
   */
  public final int buttonAttr;
  /**
   * The overlay opacity, in the 0 to 255 range taken by Color.argb; 0 skips the overlay.
   */
  public int validationAlpha = 0;
  public final int validationColor;

  public Drawable buttonDrawable;
  
  /**
   * Setting this true makes the view draw nothing.
   */
  public boolean skipDraw = false;
  
  public ThemedCenterRadioButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    int button = R.drawable.radiobutton_background_default;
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

    // The drawable is held only in this field; the platform button is not replaced, and onDraw
    // draws this one itself.
    buttonDrawable = context.getResources().getDrawable(resId);
    
    validationColor = getResources().getColor(R.color.gor_generic_error_red);
  }
  
  @Override
  public final void refreshTheme() {
    int resId;

    Context context = this.getContext();
    // Edit mode bypasses the controller and uses the raw XML resource.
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
    
    // postInvalidate queues the redraw, so a theme refresh may come from any thread.
    postInvalidate();
  }
  
  @Override
  public final void onDraw(Canvas canvas) {

    if (skipDraw) {
      return;
    }

    // Applying the current drawable state each frame makes the checked and pressed looks follow
    // the button's state.
    buttonDrawable.setState(getDrawableState());

    // Position the drawable vertically by the gravity settings and center it horizontally
    int vgrav = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
    int baseHeight = buttonDrawable.getIntrinsicHeight();
    int top;
    // Only BOTTOM and CENTER_VERTICAL move the drawable; every other vertical gravity puts it at
    // top 0. Bottom gravity with a height of 60 and a drawable 40 high gives a top of 20.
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
    // heightScaled is the intrinsic width; a 40 px drawable in an 80 px view starts at x = 20.
    int normalLeft = (getWidth() - heightScaled) / 2;

    buttonDrawable.setBounds(normalLeft, top, normalLeft + heightScaled, top + baseHeight);

    // The opaque white fill covers the whole canvas first, so the overlay colour is always seen
    // against white.
    canvas.drawColor(0xFFFFFFFF);

    if (validationAlpha != 0) {
      int vcRed = Color.red(validationColor);
      int vcGreen = Color.green(validationColor);
      int vcBlue = Color.blue(validationColor);
      // Only the alpha differs from the error colour; for example, an alpha of 128 gives a
      // half-strength red wash.
      canvas.drawColor(Color.argb(validationAlpha, vcRed, vcGreen, vcBlue));
    }

    buttonDrawable.draw(canvas);
  }

  public void setValidationAlpha(int alpha)
  {
    validationAlpha = alpha;
    invalidate();
  }

}
