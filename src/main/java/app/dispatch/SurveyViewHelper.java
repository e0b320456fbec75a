package app.dispatch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.widget.LinearLayout;

import app.diagnostics.DiagnosticsLogger;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.export.SurveyFlowController;
import app.survey.widget.SegmentedProgressBar;

import androidx.core.graphics.ColorUtils;
import androidx.appcompat.content.res.AppCompatResources;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.appcompat.widget.ThemeUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Color, drawable and progress-bar helpers for survey views.
 */
public final class SurveyViewHelper{

	/**
	 * Fields are typed Object and cast at each use. A value that does not match the cast throws
	 * ClassCastException.
	 */
	public Object activity;
	public Object primaryIds;
	public Object progressView;
	public Object currentResult;
	public Serializable secondaryIds;
	public Object progressSteps;

	/**
	 * Checks if the given ID is contained within the ID array.
	 */
	public static boolean containsId(final int[] ids, final int id){
		// An empty array yields false; a null array throws NullPointerException.
		for(final int currentId : ids){
			if(currentId == id){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Creates a four-state ColorStateList around the given base color.
	 */
	public static ColorStateList createButtonTint(final Context context, final int baseColor){
		// ColorStateList uses the first state set that matches. Disabled must therefore come
		// before pressed and focused, and the empty set must come last as the catch-all.
		final int[][] states = new int[4][];
		final int[] colors = new int[4];
		
		// The AppCompat theme colours are read through their named attrs (the fixed 0x7f04.. numbers
		// cannot be given to attr resources by aapt here).
		final int primaryColor = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlHighlight);
		
		states[0] = new int[] {-android.R.attr.state_enabled};
		colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorButtonNormal);
		
		states[1] = new int[] {android.R.attr.state_pressed};
		// Pressed and focused share the same composite of the theme color with the base color.
		colors[1] = ColorUtils.compositeColors(primaryColor, baseColor);
		
		states[2] = new int[] {android.R.attr.state_focused};
		colors[2] = ColorUtils.compositeColors(primaryColor, baseColor);
		
		states[3] = new int[0];
		colors[3] = baseColor;
		
		return new ColorStateList(states, colors);
	}

	/**
	 * Creates a three-layer progress drawable from two drawables, each drawn
	 * into a square bitmap of the requested dimension when not already that size.
	 */
	public static LayerDrawable createProgressDrawable(final AppCompatDrawableManager drawableProvider,
			final Context context, final int dimensionResId){
		
		// Each source drawable is reused when it is already a dimension-square bitmap. Otherwise
		// it is drawn into a new ARGB_8888 bitmap of that size.
		final Resources resources = context.getResources();
		final int dimension = resources.getDimensionPixelSize(dimensionResId);
		
		Drawable backgroundDrawable = drawableProvider.getDrawable(context, 2131230825);
		Drawable labelDrawable = drawableProvider.getDrawable(context, 2131230826);
		
		BitmapDrawable backgroundBitmap1;
		BitmapDrawable backgroundBitmap2;
		
		if(backgroundDrawable instanceof BitmapDrawable &&
				backgroundDrawable.getIntrinsicWidth() == dimension &&
				backgroundDrawable.getIntrinsicHeight() == dimension){
			// Already correct size
			final BitmapDrawable bitmapDrawable = (BitmapDrawable)backgroundDrawable;
			backgroundBitmap1 = bitmapDrawable;
			// A separate drawable over the same bitmap, so the tile mode set on the third layer
			// leaves the first layer untouched.
			backgroundBitmap2 = new BitmapDrawable(bitmapDrawable.getBitmap());
		}
		else{
			// Draw into a bitmap of the requested size
			final Bitmap scaledBitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(scaledBitmap);
			backgroundDrawable.setBounds(0, 0, dimension, dimension);
			backgroundDrawable.draw(canvas);
			backgroundBitmap1 = new BitmapDrawable(scaledBitmap);
			// Two drawables wrap one bitmap, for the same reason as above: the tiling applies only
			// to the third layer.
			backgroundBitmap2 = new BitmapDrawable(scaledBitmap);
		}
		
		// Enable horizontal tiling for background2
		backgroundBitmap2.setTileModeX(Shader.TileMode.REPEAT);
		
		final BitmapDrawable labelBitmap;
		
		if(labelDrawable instanceof BitmapDrawable &&
				labelDrawable.getIntrinsicWidth() == dimension &&
				labelDrawable.getIntrinsicHeight() == dimension){
			// Already correct size
			labelBitmap = (BitmapDrawable)labelDrawable;
		}
		else{
			// Draw into a bitmap of the requested size
			final Bitmap scaledLabel = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(scaledLabel);
			labelDrawable.setBounds(0, 0, dimension, dimension);
			labelDrawable.draw(canvas);
			labelBitmap = new BitmapDrawable(scaledLabel);
		}
		
		// Create layer drawable with three layers
		final LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
				backgroundBitmap1, labelBitmap, backgroundBitmap2
		});
		
		// Set layer IDs for progress bar
		layerDrawable.setId(0, 16908288); // android.R.id.background
		layerDrawable.setId(1, 16908303); // android.R.id.secondaryProgress
		layerDrawable.setId(2, 16908301); // android.R.id.progress
		
		return layerDrawable;
	}

	/**
	 * Applies a color filter to a mutated drawable; a null mode uses the default tint mode.
	 */
	public static void applyTint(final Drawable drawable, final int color, final PorterDuff.Mode tintMode){
		// mutate() keeps the filter from reaching other drawables that share this drawable's
		// constant state.
		drawable.mutate().setColorFilter(ResourceManagerInternal.getPorterDuffColorFilter(color, tintMode == null ? PorterDuff.Mode.SRC_IN : tintMode));
	}

	/**
	 * Retrieves the ColorStateList for a given drawable resource ID.
	 * Returns null for unrecognized resources.
	 */
	public ColorStateList getColorStateList(final Context context, final int resourceId){
		if(resourceId == 2131230782){
			return AppCompatResources.getColorStateList(context, 2131099711);
		}
		
		if(resourceId == 2131230828){
			return AppCompatResources.getColorStateList(context, 2131099714);
		}
		
		if(resourceId == 2131230827){
			int[][] states = new int[3][];
			final int[] colors = new int[3];
			
			final ColorStateList primaryColorState = ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorSwitchThumbNormal);
			
			if(primaryColorState != null && primaryColorState.isStateful()){
				states[0] = new int[] {-android.R.attr.state_enabled};
				// Falls back to 0 (transparent) when the list defines no color for the disabled
				// state.
				colors[0] = primaryColorState.getColorForState(states[0], 0);
				
				states[1] = new int[] {android.R.attr.state_checked};
				colors[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated);
				
				states[2] = new int[0];
				colors[2] = primaryColorState.getDefaultColor();
			}
			else{
				states[0] = new int[] {-android.R.attr.state_enabled};
				colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
				
				states[1] = new int[] {android.R.attr.state_checked};
				colors[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated);
				
				states[2] = new int[0];
				colors[2] = ThemeUtils.getThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
			}
			
			return new ColorStateList(states, colors);
		}
		
		if(resourceId == 2131230770){
			return createButtonTint(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorButtonNormal));
		}
		
		if(resourceId == 2131230764){
			// Base color 0 is fully transparent, so the default state draws nothing.
			return createButtonTint(context, 0);
		}
		
		if(resourceId == 2131230769){
			return createButtonTint(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent));
		}
		
		if(resourceId == 2131230823 || resourceId == 2131230824){
			return AppCompatResources.getColorStateList(context, 2131099713);
		}
		
		if(primaryIds instanceof int[] && containsId((int[])primaryIds, resourceId)){
			return ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorControlNormal);
		}
		
		if(secondaryIds instanceof int[] && containsId((int[])secondaryIds, resourceId)){
			return AppCompatResources.getColorStateList(context, 2131099710);
		}
		
		if(progressSteps instanceof int[] && containsId((int[])progressSteps, resourceId)){
			return AppCompatResources.getColorStateList(context, 2131099709);
		}
		
		if(resourceId == 2131230820){
			return AppCompatResources.getColorStateList(context, 2131099712);
		}
		
		return null;
	}

	/**
	 * Attaches a progress indicator to a container layout.
	 * Creates and adds the progress view if it doesn't exist.
	 */
	public void attachProgressView(final LinearLayout container){
		// Return if already attached to this container
		if(primaryIds == container){
			return;
		}
		
		// Remove from current container
		if(primaryIds != null && progressView != null){
			((LinearLayout)primaryIds).removeView((SegmentedProgressBar)progressView);
		}
		
		// Update container reference
		primaryIds = container;
		
		// If no container, set to indeterminate and return
		if(container == null){
			((SegmentedProgressBar)progressView).indeterminate = true;
			((SegmentedProgressBar)progressView).labelDrawable = null;
			((SegmentedProgressBar)progressView).rightDrawable = null;
			((SegmentedProgressBar)progressView).leftDrawable = null;
			progressView = null;
			return;
		}
		
		// Create progress view if it doesn't exist
		if((SegmentedProgressBar)progressView == null){
			final SegmentedProgressBar newProgressBar = new SegmentedProgressBar((SurveyActivity)activity);
			
			// Initialize progress bar properties
			newProgressBar.indeterminate = false;
			newProgressBar.fixedHeight = 40;
			newProgressBar.max = 100;
			newProgressBar.progress = 0;
			newProgressBar.labelY = 0;
			newProgressBar.labelDrawable = newProgressBar.getResources().getDrawable(2131231311);
			newProgressBar.rightDrawable = newProgressBar.getResources().getDrawable(2131231309);
			newProgressBar.leftDrawable = newProgressBar.getResources().getDrawable(2131231310);
			
			// Get typeface and setup text rendering
			final SurveyActivity activity = (SurveyActivity)this.activity;
			Typeface typeface;
			try{
				// The engine's dispatcher slot holds its normal typeface.
				typeface = (Typeface)SurveyEngine.
						getInstance(activity).
						dispatcher;
			} catch(final SurveyException ex){
				DiagnosticsLogger.logAppError(SegmentedProgressBar.class, "Failed to get typeface from survey engine", ex);
				typeface = Typeface.SANS_SERIF;
			}
			
			final float textSize = activity.getResources().getDimension(2131166084);
			newProgressBar.labelPaint = new TextPaint();
			newProgressBar.labelPaint.setTypeface(typeface);
			newProgressBar.labelPaint.setTextSize(textSize);
			newProgressBar.labelPaint.setColor(Color.BLACK);
			
			// Calculate required height
			final Paint.FontMetrics fontMetrics = newProgressBar.labelPaint.getFontMetrics();
			// Ascent is negative, so abs is taken. Example: ascent -30 and descent 8 give 38.
			final float textHeight = Math.abs(fontMetrics.ascent) + fontMetrics.descent;
			int requiredHeight;
			
			final Rect padding = new Rect();
			// Example: padding 4 + 4 with text height 38 needs 46. If the label drawable is 50
			// tall, 50 is used. The height is the larger of the two.
			if(newProgressBar.labelDrawable.getPadding(padding)){
				requiredHeight = padding.top + padding.bottom + (int)textHeight;
			}
			else{
				requiredHeight = (int)textHeight;
			}
			
			if(requiredHeight > newProgressBar.labelDrawable.getIntrinsicHeight()){
				newProgressBar.fixedHeight = requiredHeight;
			}
			else{
				newProgressBar.fixedHeight = newProgressBar.labelDrawable.getIntrinsicHeight();
			}
			
			newProgressBar.rightClip = null;
			newProgressBar.rightBounds = null;
			newProgressBar.leftClip = null;
			newProgressBar.leftBounds = null;
			newProgressBar.labelRect = null;
			newProgressBar.labelLayout = null;
			newProgressBar.labelText = "0%";
			
			progressView = newProgressBar;
			
			((SegmentedProgressBar)progressView).setId(2131296300);
		}
		
		// Add progress view to container
		((SegmentedProgressBar)progressView).setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout)primaryIds).addView((SegmentedProgressBar)progressView);
	}

	/** Update progress bar */
	public void updateProgress(){
		// If no result or steps defined, return
		if((SurveyFlowController)currentResult == null || ((ArrayList<?>)progressSteps).size() == 0 ||
				(SegmentedProgressBar)progressView == null){
			return;
		}
		
		// Get root survey question ID (loop order for LoopContainer, otherwise survey ID)
		Long currentId;
		try{
			// Both keys are boxed as Long, so progressSteps must hold Long values for indexOf to
			// match. Any failure here, such as an empty screens array, leaves progress unchanged.
			currentId = WorkerUtils.isLoopContainer(((SurveyFlowController)currentResult).getScreens()[0]) ? Long.valueOf(((SurveyFlowController)currentResult).getScreens()[0].order) :
					Long.valueOf(((SurveyFlowController)currentResult).getScreens()[0].surveyId);
		} catch(final Exception ex){
			return;
		}


		// Find position in steps and update progress
		final int stepIndex = ((ArrayList<?>)progressSteps).indexOf(currentId);
		
		// The step index is used directly as the progress value. An index above the max is
		// ignored, not clamped.
		if(stepIndex < 0 || stepIndex > ((SegmentedProgressBar)progressView).getProgressMax()){
			return;
		}

		((SegmentedProgressBar)progressView).setProgress(stepIndex);
	}
}
