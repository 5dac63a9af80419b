/*
 * A square touch colour wheel: onSizeChanged sizes the wheel and renders it once into a bitmap,
 * and onDraw paints that bitmap, the selection marker and a white rim. Touches move the marker and
 * recompute the colour as HSV, with hue from the angle around the centre, saturation from the
 * distance to it and brightness fixed at 1. changePoint runs the same mapping backwards to place
 * the marker for a given colour. currentColor, markerPoint and mRadius are shared by drawing,
 * touch handling and the setters. Listeners hear each accepted drag step and, on release, a
 * changed selection.
 */
package com.vellenia.flylink.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vellenia.flylink.R;
import com.vellenia.flylink.utils.DisplayUtils;

public class HaloColorPicker extends View implements IOriginalColor {
    private static final String TAG = "HaloColorPicker";
    private Paint mPaint, mHaloPaint, mPointPaint, mCirclePaint;
    private BlurMaskFilter blurMaskFilter;
    private float mHaloWidth;
    private int mHaloColor;
    private float mRadius;
    private float mWidth;
    private float mHeight;
    private float centerWheelX;
    private float centerWheelY;
    /**
     * Marker radius in pixels; it is also subtracted from the wheel radius and, times 1.8, sets
     * the touch inset.
     */
    private int pointRadius = DisplayUtils.dp2px(5);
    private PointF currentPoint = new PointF();
    private PointF markerPoint = new PointF();
    //从左往右：红、紫、蓝、青、绿、黄、红
    private int[] mColors = new int[]{RED, PURPLE, BLUE, CYAN, GREEN, YELLOW, RED};
    // White until a colour is set or picked; a later size change keeps the colour.
    private int currentColor = WHITE;
    private Context mContext;
    /**
     * When false the marker is painted fully transparent; any touch sets it back to true.
     */
    private boolean isExist = true;
    /**
     * Null until the first onSizeChanged, and onDraw draws it without a check.
     */
    Bitmap colorWheelBitmap;

    public HaloColorPicker(Context context) {
        this(context, null);
    }

    public HaloColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HaloColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A software layer is used because BlurMaskFilter has no effect under hardware
        // acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.halo_color_picker);
        // getDimension returns pixels; 70 px is used when the layout sets no haloWidth, and the
        // value shrinks the wheel radius in onSizeChanged.
        mHaloWidth = typedArray.getDimension(R.styleable.halo_color_picker_haloWidth, 70);
        typedArray.recycle();
        mHaloPaint = new Paint();
        mHaloPaint.setColor(Color.WHITE);
        mHaloPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mHaloPaint.setAntiAlias(true);
        mPaint = new Paint();
        //设置抗锯齿
        mPaint.setAntiAlias(true);
        //设置颜色
        mPaint.setColor(Color.WHITE);
        //填充效果
        mPaint.setStyle(Paint.Style.FILL);
        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mPointPaint.setColor(Color.WHITE);
        mPointPaint.setStyle(Paint.Style.STROKE);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setStyle(Paint.Style.STROKE);

        // Outer blur spreading haloWidth plus the marker radius beyond a shape's edge; only
        // drawHalo puts it on a paint.
        blurMaskFilter = new BlurMaskFilter(mHaloWidth + pointRadius, BlurMaskFilter.Blur.OUTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Spec modes are ignored: both sides take the smaller offered size, so 400 by 300 becomes
        // 300 by 300.
        int width = Math.min(widthSize, heightSize);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // Radius is half of the shorter side less the halo width and the marker radius, e.g. side
        // 300, halo 70 and marker 15 give (300 - 70 - 15) / 2 = 107.5.
        mRadius = w > h ? h - mHaloWidth : w - mHaloWidth;
        mRadius = (mRadius - pointRadius) / 2;
        centerWheelX = w / 2f;
        centerWheelY = h / 2f;
        // The marker is reset to the centre, then changePoint moves it to where currentColor sits
        // on the new radius; this has to come before the bitmap is built, because that step reads
        // the colour back at the marker.
        markerPoint.x = centerWheelX;
        markerPoint.y = centerWheelY;
        mHaloColor = currentColor;
        changePoint(currentColor);
        colorWheelBitmap = createColorWheelBitmap(w, h);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(colorWheelBitmap, 0, 0, mPaint);
        drawPoint(canvas);
        drawCircle(canvas);

    }

    /**
     * The 10 dp stroke is centred on mRadius, so half of it covers the wheel's outer edge.
     */
    private void drawCircle(Canvas canvas) {
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(DisplayUtils.dp2px(10));
        canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius, mCirclePaint);
    }

    /**
     * The white ring is drawn first, then a fill in the current colour inside it at the same
     * radius.
     */
    private void drawPoint(Canvas canvas) {
        if (isExist)
            mPointPaint.setColor(Color.WHITE);
        else
            mPointPaint.setColor(Color.TRANSPARENT);
        mPointPaint.setStyle(Paint.Style.STROKE);
        mPointPaint.setStrokeWidth(DisplayUtils.dp2px(8));
        canvas.drawCircle(markerPoint.x, markerPoint.y, pointRadius, mPointPaint);

        if (isExist)
            mPointPaint.setColor(currentColor);
        else
            mPointPaint.setColor(Color.TRANSPARENT);
        mPointPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(markerPoint.x, markerPoint.y, pointRadius, mPointPaint);
    }

    private void drawHalo(Canvas canvas) {
        mHaloPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mHaloPaint.setColor(Color.WHITE);
        mHaloPaint.setMaskFilter(blurMaskFilter);
        canvas.drawCircle(mWidth / 2, mWidth / 2, mRadius, mHaloPaint);
    }

    private Bitmap createColorWheelBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int colorCount = 12;
        // Twelve hues 30 degrees apart in falling order (index 0 is hue 0, index 1 is 330, index 2
        // is 300). SweepGradient runs clockwise on screen from the right, so hue rises
        // counterclockwise, the same direction getColorAtPoint reads.
        int colorAngleStep = 360 / colorCount;
        int colors[] = new int[colorCount + 1];
        float hsv[] = new float[]{0f, 1f, 1f};
        for (int i = 0; i < colors.length; i++) {
            hsv[0] = (360 - (i * colorAngleStep)) % 360f;
            colors[i] = Color.HSVToColor(hsv);
        }
        colors[colorCount] = colors[0];

        SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, colors, null);
        // Opaque white at the centre fading to transparent white at mRadius, composed over the hue
        // sweep, so colours grow more saturated towards the rim.
        RadialGradient radialGradient = new RadialGradient(width / 2, height / 2, mRadius, WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);

        mPaint.setShader(composeShader);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(width / 2, height / 2, mRadius, mPaint);

        // currentColor is replaced by the computed colour at the marker, so a colour set earlier
        // comes back at full brightness and at the marker's whole-pixel position.
        currentColor = getColorAtPoint(markerPoint.x, markerPoint.y);
        mHaloColor = currentColor;
        return bitmap;
    }

    // Color at touch-down, compared with the color on release
    private static int colorTmp;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // colorTmp is static, so the value saved here is shared by every instance of this
                // class.
                colorTmp = currentColor;
                downPointF.x = event.getX();
                downPointF.y = event.getY();
            // ACTION_DOWN has no break and falls through here, so a tap picks a colour just as a
            // drag step does.
            case MotionEvent.ACTION_MOVE:
                if (!isExist)
                    isExist = true;
                update(event);
                break;
            // The release callback fires only when the colour differs from the one at touch-down;
            // ACTION_CANCEL is not handled and sends nothing.
            case MotionEvent.ACTION_UP:
                if (colorTmp != currentColor)
                    onColorPickerChanger();
                break;
        }
        return true;
    }

    private PointF downPointF = new PointF();
    float eventY;
    float LasteventY;
    int height;


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eventY = event.getRawY();
                // Stops a scrolling parent from taking the gesture as soon as the finger lands on
                // the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                LasteventY = event.getRawY();
                if (noNeedThisEvent())
                    getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    // Whether the parent may intercept the touch events again
    private boolean noNeedThisEvent() {
        // Raw screen Y, so with a height of 300 and a touch-down at 500, a move to 801 returns
        // true; upward moves never do.
        return LasteventY - eventY > mHeight;
    }

    private OnColorPickerChangerListener onColorPickerChangerListener;

    private void onColorPickerChanger() {
        // The channels are taken from the packed ARGB int and alpha is dropped, e.g. 0xFF00FF00
        // gives r 0, g 255, b 0.
        if (onColorPickerChangerListener != null)
            onColorPickerChangerListener.onColorPickerChanger(currentColor, (currentColor & 0xff0000) >> 16, (currentColor & 0x00ff00) >> 8, (currentColor & 0x0000ff));
    }

    private void update(MotionEvent event) {
        updateSelector(event.getX(), event.getY());
    }

    private void updateSelector(float tx, float ty) {
        float x = tx - centerWheelX;
        float y = ty - centerWheelY;

        // Touches farther out than mRadius less 1.8 marker radii are ignored, e.g. 107.5 - 27 =
        // 80.5 px from the centre, so the marker stays inside the wheel.
        if (Math.sqrt(x * x + y * y) > mRadius - pointRadius * 1.8) {
            return;
        }
        currentPoint.x = x + centerWheelX;
        currentPoint.y = y + centerWheelY;
        markerPoint.x = currentPoint.x;
        markerPoint.y = currentPoint.y;
        currentColor = getColorAtPoint(tx, ty);
        mHaloColor = currentColor;
        if (onColorPickerChangerListener != null)
            onColorPickerChangerListener.onColorMove(currentColor, (currentColor & 0xff0000) >> 16, (currentColor & 0x00ff00) >> 8, (currentColor & 0x0000ff));
        invalidate();
    }

    private int getColorAtPoint(float tx, float ty) {
        float x = tx - centerWheelX;
        float y = ty - centerWheelY;
        double d = Math.sqrt(x * x + y * y);
        float hsv[] = new float[]{0f, 0f, 1f};
        // atan2 of y and negated x, plus 180, gives the counterclockwise angle from the right with
        // screen Y pointing down: right is 360, above the centre 90, left 180. A point 50 px left
        // of the centre with mRadius 100 gets hue 180 and saturation 0.5.
        hsv[0] = (float) (Math.atan2(y, -x) / Math.PI * 180) + 180;
        hsv[1] = Math.max(0f, Math.min(1f, (float) (d / mRadius)));
        return Color.HSVToColor(hsv);
    }

    public void setCurrentColor(int color) {
        // Neither listener is called. Before layout mRadius and the view size are 0, so the marker
        // lands at 0,0 until onSizeChanged places it again.
        this.currentColor = color;
        changePoint(color);
        invalidate();
    }

    public int getCurrentColor() {
        return currentColor;
    }

    private void changePoint(int color) {
        float hsv[] = new float[]{0f, 1f, 1f};
        Color.colorToHSV(color, hsv);
        double x;
        double y;
        // Saturation scales mRadius and Y is subtracted because screen Y grows downwards;
        // brightness is ignored. Pure green, hue 120 and saturation 1, lands mRadius/2 left of the
        // centre and 0.866 mRadius above it, while white sits at the centre.
        float angle = (float) (Math.toRadians(hsv[0]));
        float radius = hsv[1] * mRadius;
        x = (float) (radius * Math.cos(angle) + (this.getWidth() / 2f));
        y = (float) ((this.getHeight() / 2f) - radius * Math.sin(angle));

        markerPoint.x = (int) x;
        markerPoint.y = (int) y;
    }

    public void setOnColorPickerChangerListener(OnColorPickerChangerListener onColorPickerChangerListener) {
        this.onColorPickerChangerListener = onColorPickerChangerListener;
    }

    /**
     * Only shows or hides the marker; touches stay active.
     */
    public void setExist(boolean isExist) {
        this.isExist = isExist;
        invalidate();
    }

    public boolean getExist() {
        return isExist;
    }

    /**
     * onColorMove fires on every accepted down or move step and onColorPickerChanger on a release
     * with a changed colour; both get the packed colour and its 0 to 255 channels.
     */
    public interface OnColorPickerChangerListener {
        public void onColorMove(int color, int r, int g, int b);

        public void onColorPickerChanger(int color, int r, int g, int b);
    }


}
