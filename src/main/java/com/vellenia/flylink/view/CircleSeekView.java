/*
 * Draws one round-capped arc as a ring inside the largest centred square of the view. Colour,
 * stroke width and both angles are read once from XML attributes in the constructor; onDraw only
 * works out geometry from them.
 */
package com.vellenia.flylink.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.vellenia.flylink.R;

/**
 * 色温环: the arc track around the colour temperature value (styleable CircularSeekBar).
 * Angles in degrees, clockwise from 3 o'clock.
 */
public class CircleSeekView extends View {
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mStartAngle;
    private float mEndAngle;

    public CircleSeekView(Context context) {
        this(context, null);
    }

    public CircleSeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults are grey, a 10 px stroke and both angles at 270, which is 12 o'clock, so an
        // unstyled view shows a full grey ring.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularSeekBar);
        mCirclePaint.setColor(typedArray.getColor(R.styleable.CircularSeekBar_circle_color, Color.GRAY));
        mCirclePaint.setStrokeWidth(typedArray.getDimension(R.styleable.CircularSeekBar_circle_stroke_width, 10));
        mStartAngle = typedArray.getFloat(R.styleable.CircularSeekBar_start_angle, 270);
        mEndAngle = typedArray.getFloat(R.styleable.CircularSeekBar_end_angle, 270);
        typedArray.recycle();
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mCirclePaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        // Insets the square by half the stroke, because a stroke is centred on its path and its
        // outer half would otherwise be clipped. Example: a 200×100 view with stroke 10 gives left
        // 50 and the rect (55,5)-(145,95).
        mRect.set(left + half, top + half, left + size - half, top + size - half);
        // equal angles draw the whole circle
        float sweep = (mEndAngle - mStartAngle + 360) % 360;
        // Example: start 135 and end 45 give (45-135+360)%360 = 270 degrees, swept clockwise from
        // 135.
        canvas.drawArc(mRect, mStartAngle, sweep == 0 ? 360 : sweep, false, mCirclePaint);
    }
}
