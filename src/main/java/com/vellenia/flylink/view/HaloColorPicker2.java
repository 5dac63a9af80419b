/*
 * A square touch colour picker that stretches an image resource into a bitmap and reports the
 * bitmap pixel under the finger as the picked colour. onSizeChanged sets the radius, places the
 * marker for currentColor and renders the image, and onDraw paints that bitmap and the marker.
 * changePoint still places the marker by hue angle and saturation radius, so it only points at the
 * matching pixel when the image lays its hues out that way. Listeners hear each accepted drag step
 * and, on release, a changed selection.
 */
package com.vellenia.flylink.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.vellenia.flylink.R;
import com.vellenia.flylink.utils.DisplayUtils;

public class HaloColorPicker2 extends View implements IOriginalColor {
    private static final String TAG = "HaloColorPicker";
    private Paint mPaint, mHaloPaint, mPointPaint, mCirclePaint;
    private float mRadius;
    private float mWidth;
    private float mHeight;
    private float centerWheelX;
    private float centerWheelY;
    private int pointRadius = DisplayUtils.dp2px(5);
    private PointF currentPoint = new PointF();
    private PointF markerPoint = new PointF();
    // White until a colour is set or picked; a later size change keeps the colour.
    private int currentColor = WHITE;
    private Context mContext;
    private boolean isExist = true;
    Bitmap colorWheelBitmap;

    public HaloColorPicker2(Context context) {
        this(context, null);
    }

    public HaloColorPicker2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HaloColorPicker2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mContext = context;
        // The styled attributes are obtained and recycled without reading any value.
        context.obtainStyledAttributes(attrs, R.styleable.halo_color_picker).recycle();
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

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = Math.min(widthSize, heightSize);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // Radius is half of the shorter side less the marker radius, e.g. 300 by 300 with a 15 px
        // marker gives 135.
        mRadius = w > h ? h / 2f : w / 2f;
        mRadius -= pointRadius;
        centerWheelX = w / 2f;
        centerWheelY = h / 2f;
        markerPoint.x = centerWheelX;
        markerPoint.y = centerWheelY;
        // The marker is placed before the bitmap exists, and currentColor is not read back from
        // the image afterwards.
        changePoint(currentColor);
        colorWheelBitmap = getBitmap(w, h);
    }

    public Bitmap getBitmap(int width,int height){
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.mipmap.rgb_bg);
        // Only a BitmapDrawable or a platform VectorDrawable gets drawn; any other drawable, or
        // none, leaves the bitmap fully transparent, so every picked colour becomes 0.
        Drawable bitmapDrawable = drawable instanceof BitmapDrawable ? drawable : null;
        bitmapDrawable = drawable instanceof VectorDrawable ? drawable : bitmapDrawable;
        Bitmap bitmap =  Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        if(bitmapDrawable == null){
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        // The image is stretched over the whole view, so its centre is taken as the wheel centre.
        bitmapDrawable.setBounds(0, 0, width, height);
        bitmapDrawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // colorWheelBitmap is null until onSizeChanged runs, and this call needs it.
        canvas.drawBitmap(colorWheelBitmap, 0, 0, mPaint);
        drawPoint(canvas);
    }

    /**
     * A white 8 dp ring, then a fill in the current colour at the same radius; both are
     * transparent while isExist is false.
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
            // ACTION_DOWN falls through here, so a tap picks a colour just as a drag step does.
            case MotionEvent.ACTION_MOVE:
                if (!isExist)
                    isExist = true;
                update(event);
                break;
            case MotionEvent.ACTION_UP:
                // Fires only when the colour differs from the one at touch-down; ACTION_CANCEL
                // sends nothing.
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
                // Keeps a scrolling parent from taking the gesture once the finger is down.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                LasteventY = event.getRawY();
                // Control returns to the parent only after the finger has moved down on screen by
                // more than the view's height.
                if (noNeedThisEvent())
                    getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    // Whether the parent may intercept the touch events again
    private boolean noNeedThisEvent() {
        return LasteventY - eventY > mHeight;
    }

    private OnColorPickerChangerListener onColorPickerChangerListener;

    private void onColorPickerChanger() {
        // Channels are taken from the packed ARGB int and alpha is dropped.
        if (onColorPickerChangerListener != null)
            onColorPickerChangerListener.onColorPickerChanger(currentColor, (currentColor & 0xff0000) >> 16, (currentColor & 0x00ff00) >> 8, (currentColor & 0x0000ff));
    }

    private void update(MotionEvent event) {
        updateSelector(event.getX(), event.getY());
    }

    private void updateSelector(float tx, float ty) {
        float x = tx - centerWheelX;
        float y = ty - centerWheelY;

        // Touches farther out than mRadius less 1.8 marker radii are ignored, e.g. 135 - 27 = 108
        // px from the centre.
        if (Math.sqrt(x * x + y * y) > mRadius - pointRadius * 1.8) {
            return;
        }
        currentPoint.x = x + centerWheelX;
        currentPoint.y = y + centerWheelY;
        markerPoint.x = currentPoint.x;
        markerPoint.y = currentPoint.y;
        // The colour is the image pixel under the finger, including its alpha.
        currentColor = getColorAtPoint(tx, ty);
        if (onColorPickerChangerListener != null)
            onColorPickerChangerListener.onColorMove(currentColor, (currentColor & 0xff0000) >> 16, (currentColor & 0x00ff00) >> 8, (currentColor & 0x0000ff));
        invalidate();
    }

    private int getColorAtPoint(float tx, float ty) {
        // Touch coordinates are truncated to whole pixels.
        return getPixelColor(colorWheelBitmap, (int) tx, (int) ty);
    }

    public int getPixelColor(Bitmap bitmap, int x, int y) {
        // Coordinates outside the bitmap keep the current colour, since getPixel would throw for
        // them.
        if (x >= 0 && x < bitmap.getWidth() && y >= 0 && y < bitmap.getHeight())
            return bitmap.getPixel(x, y);
        return currentColor;
    }

    public void setCurrentColor(int color) {
        // Stored as given, even if the image has no such pixel; no listener is called.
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
        // Saturation scales mRadius, Y is subtracted because screen Y grows downwards, and
        // brightness is ignored.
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

    public void setExist(boolean isExist) {
        this.isExist = isExist;
        invalidate();
    }

    public boolean getExist() {
        return isExist;
    }

    public interface OnColorPickerChangerListener {
        public void onColorMove(int color, int r, int g, int b);

        public void onColorPickerChanger(int color, int r, int g, int b);
    }


}
