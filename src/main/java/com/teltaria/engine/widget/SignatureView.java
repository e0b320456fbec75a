/*
 * Captures a handwritten signature from touch input as strokes in a SignaturePath, or shows a
 * fixed bitmap in place of the strokes. Touch events build the strokes: a down starts one, moves
 * add points, and an up or cancel ends it. onDraw then paints a background, a baseline with an "X"
 * marker, and the strokes or the bitmap on top. In read-only mode with no strokes it draws a
 * locale-dependent placeholder instead, and a tap is handed to the owning screen through
 * clickListener. getSVGPath and setSVGPath export and restore the signature as M, L and C path
 * text, and onDraw recomputes viewHeight, which onMeasure reads after requestLayout.
 */
package com.teltaria.engine.widget;

import app.view.SurveyHelper;

import app.survey.widget.OnClearListener;
import app.survey.widget.OnSignListener;
import app.survey.widget.OnSignatureClickListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltaria.engine.R;
import com.teltaria.engine.surveyscreen.SignatureSurveyScreen;

import app.dispatch.ActionDispatcher;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.survey.job.Formatter2;
import app.survey.alarm.AlarmResultLoader;

import path.PathSegment;
import path.PointF2;
import path.Stroke;

import java.util.Vector;

import mapping.JobTypeMapper;

import signature.SignaturePath;

public class SignatureView extends View {

    /**
     * Background color used in read-only mode, read once from the survey_bg color resource in the
     * constructor.
     */
    public final int readonlyColor;
    /**
     * Background color used while signing is allowed: opaque gray with red, green and blue at 170.
     */
    public final int placeholderColor;

    /**
     * Id of the pointer drawing the current stroke, or INVALID_POINTER_ID when no stroke is in
     * progress.
     */
    public int activePointerId;
    /**
     * When positive, onDraw uses this as the view height; at 0 the height follows the width
     * instead.
     */
    public int forcedHeight;
    /**
     * The path that holds the actual signature.
     */
    public final SignaturePath signaturePath;

    /**
     * When true, touches draw nothing and a completed tap goes to clickListener instead.
     */
    public boolean readonly;

    /**
     * Horizontal inset in pixels of the baseline and the "X" from the left edge; the line is inset
     * by the same amount on the right.
     */
    public int linePadding;

    /**
     * The height of this view.
     */
    public int viewHeight;
    /**
     * Paint for the non-English caption; its text size is rescaled on each placeholder draw and
     * keeps the last computed size.
     */
    public Paint textPaint;
    public OnSignListener signListener;
    /**
     * When non-null, drawn in place of the strokes; onTouchEvent ignores input while it is set and
     * isEmpty reports false.
     */
    public Bitmap displayBitmap;
    public Drawable placeholderDrawable;
    /**
     * Chooses between the two placeholder drawables and whether onDraw adds the localized caption.
     */
    public boolean isEnglish;

	public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        activePointerId = MotionEvent.INVALID_POINTER_ID;
        forcedHeight = 0;
        readonly = false;
        linePadding = 20;
        displayBitmap = null;
        
        this.placeholderDrawable = null;
        this.isEnglish = true;

        // Set default values.
        viewHeight = 100;
        pressed = false;

        // The stroke list and stroke paint are assigned directly, so strokes are drawn black,
        // antialiased and 2.5 px wide.
        signaturePath = new SignaturePath(4);
        signaturePath.strokes = new Vector<>();
        Paint strokePaint = new Paint();
        signaturePath.paint = strokePaint;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2.5F);
        strokePaint.setColor(Color.BLACK);

        Paint normalPaint = new Paint();
        normalPaint.setColor(Color.BLACK);
        // onDraw's empty read-only branch reads the same color resource again instead of using
        // this field.
        readonlyColor = getContext().getResources().getColor(R.color.survey_bg);
        placeholderColor = Color.argb(255, 170, 170, 170);

        // If the locale lookup throws, isEnglish stays true, so the English drawable is loaded
        // below even though the catch clears the field.
        try {
			// The placeholder image depends on the current locale
			getContext();
			String loc = SurveyHelper.getCurrentLocale();
			// Only the exact string "en" counts as English; a value such as "en_US" gives a
			// nonzero compareTo and selects the other drawable.
			if(loc.compareTo("en")!=0)
				isEnglish = false;
		} catch (SurveyException e) {
			this.placeholderDrawable = null;
		}
        
        if(isEnglish)
        	this.placeholderDrawable = this.getResources().getDrawable(R.drawable.visual_sign_en);
        else
        	this.placeholderDrawable = this.getResources().getDrawable(R.drawable.visual_sign);
        
        this.textPaint = new Paint();
        this.textPaint.setColor(Color.BLACK);
        this.textPaint.setAntiAlias(true);
    }
    
    public final void drawBaseline(Canvas canvas, int width, int height){
    	int padX = this.linePadding;
		int padY = height / 2;
    	
		Paint linePAint = new Paint();
        linePAint.setColor(Color.BLACK);
        linePAint.setAntiAlias(true);
        linePAint.setTypeface(Typeface.MONOSPACE);
        linePAint.setTextSize(20);
        linePAint.setFakeBoldText(true);
        canvas.drawLine(padX, padY + 10, width - padX, padY + 10, linePAint);
        canvas.drawText("X", padX, padY, linePAint);
    }
    
    /**
     * Any display bitmap counts as a signature whatever its pixels; otherwise the pad is empty
     * only with no strokes, so a single tap's stroke already counts.
     */
    public final boolean isEmpty(){
    	return (this.displayBitmap == null) ? (((Vector) this.signaturePath.strokes).size() == 0) : false;
    }

    /**
     * Returns a Bitmap representation of the signature.
     *
     * @return signature bitmap
     */
    public Bitmap getBitmap() {
        // Renders only the strokes on white at the current view size, without the background, the
        // baseline or displayBitmap; call it after layout, since createBitmap rejects a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        signaturePath.draw(canvas);
        return bitmap;
    }

    /**
     * Returns a SVG representation of the signature.
     *
     * @return signature SVG path data
     */
    public String getSVGPath() {
        // Writes each segment as a command letter followed by its coordinates and a space, strokes
        // one after another; for C the order is control 1, control 2, end point, the same order
        // setSVGPath reads them back.
        String result = "";
        for (Stroke stroke:signaturePath.strokes) {
            // The builder starts from the text gathered so far, and the current stroke's text is
            // appended to it once all of the stroke's segments are done.
            StringBuilder builder = JobTypeMapper.startBuilder(result);

            String strokeStr = "";
            for (PathSegment segment:stroke.segments) {
                // 0 = move, 1 = line, 2 = cubic curve
                switch (JobTypeMapper.typeIndex(segment.type)) {
                    case 0 :
                        if ((segment.point.x != Float.NaN) && (segment.point.y != Float.NaN)) {
                            strokeStr = JobTypeMapper.startBuilder(Formatter2.appendText(strokeStr, "M"))
                                             .append(String.valueOf(segment.point.x))
                                             .append(",")
                                             .append(String.valueOf(segment.point.y))
                                             .toString();
                            strokeStr = Formatter2.appendText(strokeStr, " ");
                        }
                        break;
                    case 1:
                        if ((segment.point.x != Float.NaN) && (segment.point.y != Float.NaN)) {
                            strokeStr = JobTypeMapper.startBuilder(Formatter2.appendText(strokeStr, "L"))
                                            .append(String.valueOf(segment.point.x))
                                            .append(",")
                                            .append(String.valueOf(segment.point.y))
                                            .toString();
                            strokeStr = Formatter2.appendText(strokeStr, " ");
                        }
                        break;
                    case 2:
                        if ((segment.point.x != Float.NaN) && (segment.point.y != Float.NaN) &&
                                (segment.controls[0].x != Float.NaN) && (segment.controls[0].y != Float.NaN) &&
                                (segment.controls[1].x != Float.NaN) && (segment.controls[1].y != Float.NaN)) {
                            strokeStr = JobTypeMapper.startBuilder(
                                    Formatter2.appendText(
                                            JobTypeMapper.startBuilder(
                                                    Formatter2.appendText(
                                                            JobTypeMapper.startBuilder(
                                                                    Formatter2.appendText(strokeStr, "C")
                                                              )
                                                              .append(String.valueOf(segment.controls[0].x))
                                                              .append(",")
                                                              .append(String.valueOf(segment.controls[0].y))
                                                              .toString(),
                                                    ",")
                                            )
                                            .append(String.valueOf(segment.controls[1].x))
                                            .append(",")
                                            .append(String.valueOf(segment.controls[1].y))
                                            .toString(),
                                    ","))
                                    .append(String.valueOf(segment.point.x))
                                    .append(",")
                                    .append(String.valueOf(segment.point.y))
                                    .toString();
                            strokeStr = Formatter2.appendText(strokeStr, " ");
                        }
                        break;
                }
            }

            result = builder
                        .append(strokeStr)
                        .toString();
        }
        return result;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // With no display bitmap there are two cases: the read-only empty placeholder, which
        // returns early, and the normal pad that draws the strokes.
        if (displayBitmap == null) {
            if (readonly && (((Vector) signaturePath.strokes).size() == 0)) {
                canvas.drawColor(getContext().getResources().getColor(R.color.survey_bg));

                if (placeholderDrawable != null) {
                	// The placeholder is stretched to the view width but keeps its own intrinsic
                	// height.
                	if(isEnglish){
	                    placeholderDrawable.setBounds(
	                            0,
	                            0,
	                            getWidth(),
	                            placeholderDrawable.getIntrinsicHeight()
	                        );
	                    placeholderDrawable.draw(canvas);
                	}else{
                		placeholderDrawable.setBounds(
	                            0,
	                            0,
	                            getWidth(),
	                            placeholderDrawable.getIntrinsicHeight()
	                        );
	                    placeholderDrawable.draw(canvas);
					    
						// texPaint refers to the field's Paint object, so the size set below
						// persists and is the starting size for the next draw's rescale.
						Paint texPaint = this.textPaint;
						// The caption is fitted into a fixed box from (50,8) to (400,52), which is
						// 350 px wide and 44 px high.
						Rect bgRect = new Rect(50, 8, 400, 52);
						String caption = AppHelper.getString(this.getContext(), R.string.masuk);
						
						//resize text
						int len = caption.length();
						int width = bgRect.width();
						int height = bgRect.height();
						// Scales the size so that len characters of average "O" width fill the 350
						// px width. For example, size 20, ten Os measuring 120 px and a
						// 7-character caption give 20 × 350 / 84 ≈ 83.
						texPaint.setTextSize((int) (texPaint.getTextSize() * (width / (texPaint.measureText("OOOOOOOOOO")*len/10))));
						texPaint.setTextSize((int) (texPaint.getTextSize() * (width / (texPaint.measureText("OOOOOOOOOO")*len/10))));
						Paint.FontMetricsInt metrics = texPaint.getFontMetricsInt();
						float h = metrics.descent - metrics.ascent;
						// If the font's ascent-to-descent height exceeds the 44 px box, the size
						// shrinks in proportion; for example, h = 97 at size 83 gives 44 / 97 × 83
						// ≈ 37.
						if(h > height)
						{
						   //too tall, decrease text Size
						    texPaint.setTextSize((int)(height / h * texPaint.getTextSize()) );
						}
						this.textPaint = texPaint;
						
						Rect textRect = new Rect();
						
						//draw text
						texPaint.getTextBounds(caption, 0, caption.length(), textRect);
			    		// The text starts at the box's left edge, and its baseline sits at the box
			    		// top plus the text height plus half the spare height; a 30 px text gives
			    		// 8 + 30 + 7 = 45.
			    		int x = bgRect.left;
			    		int y = (bgRect.top + textRect.height());
			    		float heightf = bgRect.height() - textRect.height();
			    		int offSetY = (int) (heightf/2);
			    		
			    		canvas.drawText(caption, x, y + offSetY, texPaint);
                	}
                    
                   // The view height follows the placeholder height plus 5 px, and layout is
                   // requested only when that value changes, so redraws don't keep triggering
                   // layout.
                   if(viewHeight != placeholderDrawable.getIntrinsicHeight()+5){
                    	viewHeight = placeholderDrawable.getIntrinsicHeight()+5;
                    	requestLayout();
                    }
                }
                // Returns before the baseline and strokes are drawn, so an empty read-only pad
                // shows only the placeholder.
                return;
            }

            if(forcedHeight > 0){
            	if(viewHeight != forcedHeight){
            		viewHeight = forcedHeight;
            		requestLayout();
            	}
            }else{
	            // The integer division comes before the multiply: a width of 1080 or 1085 gives 10
	            // × 65 = 650, and any width below 100 gives 0.
	            if (viewHeight != (getWidth() / 100 * 65)){
	                viewHeight = getWidth() / 100 * 65;
	                requestLayout();
	            }
            }

            // The baseline uses the computed viewHeight, which can differ from getHeight() until
            // the requested layout has run.
            int width = getWidth();
            int height = viewHeight;

            if (readonly) {
                canvas.drawColor(readonlyColor);
            } else {
                canvas.drawColor(placeholderColor);
            }
            drawBaseline(canvas, width, height);

            // The strokes are painted last, so they sit over the background and the baseline.
            signaturePath.draw(canvas);
        } else {
            if(forcedHeight > 0){
            	if(viewHeight != forcedHeight){
            		viewHeight = forcedHeight;
            		requestLayout();
            	}
            }else{
	            if (viewHeight != (getWidth() / 100 * 65)){
	                viewHeight = getWidth() / 100 * 65;
	                requestLayout();
	            }
            }

            int width = getWidth();
            int height = viewHeight;

            if (readonly) {
                canvas.drawColor(readonlyColor);
            } else {
                canvas.drawColor(placeholderColor);
            }
            drawBaseline(canvas, width, height);

            // The bitmap is drawn unscaled at the top-left over the background; setDisplayBitmap
            // has already drawn its own baseline into it.
            canvas.drawBitmap(displayBitmap, 0, 0, null);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before the first layout getWidth() is 0, so resolveSize yields a nonzero width only when
        // the parent gives an EXACTLY spec.
        widthMeasureSpec = resolveSize(getWidth(), widthMeasureSpec);
        // The height comes from viewHeight, which onDraw updates before it calls requestLayout.
        heightMeasureSpec = resolveSize(viewHeight, heightMeasureSpec);

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Redraws so that onDraw recomputes viewHeight from the new width.
        invalidate();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // While a display bitmap is shown, every touch is consumed without drawing or click
        // handling.
        if (displayBitmap != null) {
            return true;
        }
        
        int action = event.getAction();

        // In read-only mode the events only track a tap: a down sets pressed, and an up with
        // pressed still set counts as a click.
        if (this.readonly) {
            switch (action & MotionEvent.ACTION_MASK) {
                case (MotionEvent.ACTION_DOWN):
                    pressed = true;
                    return true;

                case (MotionEvent.ACTION_MOVE):
                    return false;

                case (MotionEvent.ACTION_UP):
                    if (pressed) {
                        pressed = false;

                        if (clickListener != null) {
                            // clickListener must be an AlarmResultLoader holding a
                            // SignatureSurveyScreen, otherwise the cast throws. The tap starts
                            // signing only if the screen is editable, its panel is not open and its signature
                            // view is empty.
                            SignatureSurveyScreen screen = (SignatureSurveyScreen) ((AlarmResultLoader) clickListener).target;
                            if (screen.isEditable() && !screen.saved && screen.signatureView.isEmpty()) {
                                SignatureSurveyScreen.hideSignaturePanel(screen);
                                return true;
                            }
                        }
                        return true;
                    }
                    return false;

                // Cancel and outside events clear pressed, so a later up is not taken as a tap.
                case (MotionEvent.ACTION_CANCEL):
                    pressed = false;
                    return false;

                case (MotionEvent.ACTION_OUTSIDE):
                    pressed = false;
                    return false;
            }

            return false;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            // A new stroke begins at the touch point, and the first pointer becomes the one whose
            // moves extend it.
            case MotionEvent.ACTION_DOWN: {
                float downX = event.getX();
                float downY = event.getY();
                Stroke stroke = new Stroke();
                stroke.moveTo(new PointF2(downX, downY));
                ((Vector) signaturePath.strokes).add(stroke);

                activePointerId = event.getPointerId(0);

                invalidate();

                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = event.findPointerIndex(activePointerId);

                // Batched samples since the last event are added oldest first, before the current
                // position, so fast movements keep all their points.
                int count = event.getHistorySize();

                for (int i = 0; i < count; i++) {
                    float x = event.getHistoricalX(pointerIndex, i);
                    float y = event.getHistoricalY(pointerIndex, i);

                    signaturePath.addPoint(x, y);
                }

                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);
                signaturePath.addPoint(x, y);
                invalidate();

                return true;
            }

            // The final position is added before endStroke closes the stroke.
            case MotionEvent.ACTION_UP: {
                int pointerIndex = event.findPointerIndex(activePointerId);

                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);

                signaturePath.addPoint(x, y);
                signaturePath.endStroke();

                // The listener fires only when the first stroke ends (the stroke count reaches
                // one), not for later strokes. signListener must be an ActionDispatcher holding a
                // SignatureSurveyScreen.
                if (((Vector) signaturePath.strokes).size() == 1) {
                    if (signListener != null) {
                        ((SignatureSurveyScreen) ((ActionDispatcher) signListener).target).onSignatureChanged();
                    }
                }

                activePointerId = MotionEvent.INVALID_POINTER_ID;
                invalidate();

                return true;
            }

            // A cancel ends the current stroke without adding a final point, but still sends the
            // first-stroke notification.
            case MotionEvent.ACTION_CANCEL: {
                signaturePath.endStroke();

                if (((Vector) signaturePath.strokes).size() == 1) {
                    if (signListener != null) {
                        ((SignatureSurveyScreen) ((ActionDispatcher) signListener).target).onSignatureChanged();
                    }
                }

                activePointerId = MotionEvent.INVALID_POINTER_ID;
                invalidate();

                return true;
            }

            // Lifting a secondary finger is ignored; lifting the active one ends its stroke at its
            // position and starts a new stroke at the other pointer, which becomes active.
            case MotionEvent.ACTION_POINTER_UP: {
                // Extracts the index of the lifted pointer from the action's pointer-index bits.
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);

                    // The replacement pointer is index 1 if index 0 was lifted, otherwise index 0.
                    int nextPointerIndex = (pointerIndex == 0)? 1 : 0;

                    float x2 = event.getX(nextPointerIndex);
                    float y2 = event.getY(nextPointerIndex);

                    signaturePath.addPoint(x, y);
                    signaturePath.endStroke();

                    if (((Vector) signaturePath.strokes).size() == 1) {
                        if (signListener != null) {
                            ((SignatureSurveyScreen) ((ActionDispatcher) signListener).target).onSignatureChanged();
                        }
                    }

                    activePointerId = event.getPointerId(nextPointerIndex);

                    Stroke stroke = new Stroke();
                    stroke.moveTo(new PointF2(x2, y2));
                    ((Vector) signaturePath.strokes).add(stroke);
                    invalidate();
                }

                return true;
            }

            // Other actions, including a second finger going down, go to the default View handling
            // and start no stroke.
            default:
                return super.onTouchEvent(event);
        }
        
    }    

    /**
     * Sets the bitmap displayed in the view.
     * <p>This method will discard all strokes.</p>
     * @param displayBitmap the signature Bitmap
     */
    public void setDisplayBitmap(Bitmap displayBitmap) {
        ((Vector) signaturePath.strokes).clear();

        // The copy is a mutable ARGB_8888 bitmap, so the baseline is drawn into this view's copy
        // rather than the caller's bitmap, sized by the bitmap's own dimensions.
        this.displayBitmap = displayBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (this.displayBitmap != null) {
            Canvas canvas = new Canvas(this.displayBitmap);
            drawBaseline(canvas, this.displayBitmap.getWidth(), this.displayBitmap.getHeight());

            // The listener is told on every call here, unlike touch input, which notifies only
            // when the first stroke ends.
            if (signListener != null) {
                ((SignatureSurveyScreen) ((ActionDispatcher) signListener).target).onSignatureChanged();
            }
        }
    }

    /**
     * Sets the SVG path represented as a string.
     * <p>This method will discard all strokes.</p>
     * <p>Commands other than MLC are ignored.</p>
     * 
     * @param svg signature path SVG string
     */
     public void setSVGPath(String svg) {
        float pathPointX;
        float pathPointY;

        float pathControl1X;
        float pathControl1Y;
        float pathControl2X;
        float pathControl2Y;

        // The bitmap is this view's own copy from setDisplayBitmap, so recycling frees its pixels
        // without touching the caller's bitmap.
        if (this.displayBitmap != null) {
            this.displayBitmap.recycle();
            this.displayBitmap = null;
        }

        Vector strokes = (Vector) signaturePath.strokes;
        strokes.clear();
        // Text of 4 characters or fewer leaves the pad empty with no notification; even "M1,2" is
        // 4 characters long.
        if (svg.length() > 4) {
            Stroke stroke = new Stroke();
            // Tokens are split on single spaces, and a trailing space from getSVGPath gives no
            // token because split drops trailing empty strings. All commands go into one Stroke,
            // so several exported strokes come back as one stroke containing several moves.
            String[] svgComponents = svg.split(" ");
            for(String svgCommand:svgComponents) {
                // The first character is the command and the rest are comma-separated numbers; a
                // malformed number makes Float.valueOf throw NumberFormatException, and commands
                // other than M, L and C are skipped.
                String command = svgCommand.substring(0, 1);
                String[] commandValues = svgCommand.substring(1).split(",");

                if (command.compareTo("M") == 0) {
                    pathPointX = Float.valueOf(commandValues[0]);
                    pathPointY = Float.valueOf(commandValues[1]);
                    stroke.moveTo(new PointF2(pathPointX, pathPointY));
                } else if (command.compareTo("L") == 0) {
                    pathPointX = Float.valueOf(commandValues[0]);
                    pathPointY = Float.valueOf(commandValues[1]);
                    stroke.lineTo(new PointF2(pathPointX, pathPointY));
                } else if (command.compareTo("C") == 0) {
                    pathControl1X = Float.valueOf(commandValues[0]);
                    pathControl1Y = Float.valueOf(commandValues[1]);
                    pathControl2X = Float.valueOf(commandValues[2]);
                    pathControl2Y = Float.valueOf(commandValues[3]);
                    pathPointX = Float.valueOf(commandValues[4]);
                    pathPointY = Float.valueOf(commandValues[5]);
                    // The text lists the control points first and the end point last, but cubicTo
                    // takes the end point first.
                    stroke.cubicTo(new PointF2(pathPointX, pathPointY),
                                   new PointF2(pathControl1X, pathControl1Y),
                                   new PointF2(pathControl2X, pathControl2Y));
                }
            }

            strokes.add(stroke);
        }

        // Whenever the text was longer than 4 characters, exactly one stroke was added above, so
        // the listener is notified in that case.
        if (((Vector) signaturePath.strokes).size() == 1) {
            if (signListener != null) {
                ((SignatureSurveyScreen) ((ActionDispatcher) signListener).target).onSignatureChanged();
            }
        }

        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * Discards the strokes and any shown bitmap, leaving an empty pad.
     */
    public void clear() {
        ((Vector) signaturePath.strokes).clear();
        // Clearing the pad does not notify signListener.
        if (this.displayBitmap != null) {
            this.displayBitmap.recycle();
            this.displayBitmap = null;
        }
        postInvalidate();
    }

    /**
     * Takes effect on the next draw, since nothing here triggers a redraw.
     */
    public void setLinePadding(int linePadding) {
		this.linePadding = linePadding;
	}

	/**
	 * Applied on the next onDraw, which then requests layout if the height changed; nothing here
	 * triggers a redraw.
	 */
	public void setForcedHeight(int forcedHeight) {
		this.forcedHeight = forcedHeight;
	}

	/**
	 * Redraws because the background color and the placeholder depend on this flag.
	 */
	public void setReadonly(boolean readonly) {
        this.readonly = readonly;
        postInvalidate();
    }
	
	/**
	 * Notified from touch input when the first stroke ends, on every setDisplayBitmap call, and
	 * from setSVGPath when it adds a stroke; it must be an ActionDispatcher whose target is a
	 * SignatureSurveyScreen.
	 */
	public void setOnSignListener(OnSignListener listener) {
        this.signListener = listener;
    }
	
	public void setOnClearListener(OnClearListener listener) {
    }

    public void setOnSignatureClickListener(OnSignatureClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Used only for read-only taps, where it is cast to AlarmResultLoader.
     */
    public OnSignatureClickListener clickListener;
    /**
     * Set by a read-only down and cleared by an up, a cancel or an outside event.
     */
    public boolean pressed;
}
