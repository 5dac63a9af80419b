/*
 * Draws a text label on a rounded rectangle or a circle built from two stacked shapes: an outer
 * fill whose color depends on the type, paint style and selection flag, and a shape in the
 * background color inset by 2dp on top of it. init reads every setting from XML attributes. When
 * the view has no exact size, onMeasure sizes it around the measured text bounds plus padding.
 * onSizeChanged records the final size, which drawBackground and drawText both read. Drawing runs
 * in this order: background, then the TextView's own rendering, then the custom text centered in
 * the view. The setters change the shared fields and request a redraw.
 */
package com.vellenia.flylink.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.vellenia.flylink.R;
import com.vellenia.flylink.utils.DisplayUtils;

/**
 * Extends AppCompatTextView, so text given through setText is still drawn by super.onDraw,
 * separately from mTextContent.
 */
public class RectangleBackgroundView extends AppCompatTextView {
    private Paint mPaint;//用于画背景
    /**
     * Paints the outer shape; drawBackground picks its color on every draw from mType, PAINT_STYLE
     * and select.
     */
    private Paint mOutPaint;

    /**
     * Written by onMeasure and then replaced by onSizeChanged with the laid-out size; both drawing
     * methods read these.
     */
    private int mWidth;
    private int mHeight;
    private int mTextSize;
    private String mTextContent;
    private int mBGCurrentColor;//背景颜色
    private int mTextCurrentColor;//字体颜色
    private int mSelectColor;
    private int mUnSelectColor;
    private Rect mTextBound;//封住字体的矩形
    private RectF mTextRectF;
    /**
     * When true, the view is drawn as a circle whose diameter is mWidth instead of as a rounded
     * rectangle.
     */
    private boolean isCircle;
    private boolean select;
    private TextPaint mTextPaint;
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_SELECT = 1;

    /**
     * Either TYPE_DEFAULT or TYPE_SELECT; only TYPE_SELECT lets the select flag change the outer
     * color.
     */
    private int mType;
    public final int INNER_RECT = 0;
    public final int OUT_RECT = 1;
    /**
     * INNER_RECT gives the outer shape the background color; OUT_RECT gives it the gray color
     * resource.
     */
    private int PAINT_STYLE = INNER_RECT;

    public RectangleBackgroundView(Context context) {
        this(context, null);
    }

    public RectangleBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectangleBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RectangleBackgroundView);
        int defValue = 30;
        // The attribute is read as a plain integer in sp, 30 if absent, and passed through
        // DisplayUtils.sp2px before it is used as the paint's text size.
        mTextSize = DisplayUtils.sp2px(typedArray.getInt(R.styleable.RectangleBackgroundView_text_size, defValue));
        mTextContent = typedArray.getString(R.styleable.RectangleBackgroundView_text_content);
        mTextCurrentColor = typedArray.getColor(R.styleable.RectangleBackgroundView_text_color, Color.BLACK);
        mBGCurrentColor = typedArray.getColor(R.styleable.RectangleBackgroundView_background_color, Color.RED);
        mSelectColor = typedArray.getColor(R.styleable.RectangleBackgroundView_select_color, Color.WHITE);
        mUnSelectColor = typedArray.getColor(R.styleable.RectangleBackgroundView_unselect_color, context.getColor(R.color.black));
        isCircle = typedArray.getBoolean(R.styleable.RectangleBackgroundView_circle_rect_view, false);
        mType = typedArray.getInteger(R.styleable.RectangleBackgroundView_type, TYPE_DEFAULT);
        PAINT_STYLE = typedArray.getInteger(R.styleable.RectangleBackgroundView_text_paint_style, INNER_RECT);

        typedArray.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mOutPaint = new Paint();
        mOutPaint.setAntiAlias(true);
        mOutPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mTextSize);

        mTextBound = new Rect();
        // With no text the bounds stay an empty Rect, so a wrap_content view measures to its
        // padding alone.
        if (!TextUtils.isEmpty(mTextContent)) {
            mTextPaint.getTextBounds(mTextContent, 0, mTextContent.length(), mTextBound);
        }

        mTextRectF = new RectF();
    }


    //明确视图大小目的是为了正确的绘画位置
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        /*
         * widthMeasureSpec 由 layout_width 和父容器的 MeasureSpec 计算而来；
         * 设置为具体数值或 match_parent 时模式为 EXACTLY，值即为设置的宽高或父容器的尺寸；
         * 设置为 wrap_content 时模式为 AT_MOST，值为可用的最大尺寸，此时按文字大小自适应。
         */
        switch (widthModel) {
            case MeasureSpec.EXACTLY://match_parent
                mWidth = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                //不常见，一般是 列表View（包括 ListView,GridView,RecyClerView等） 使用的时候更改
            case MeasureSpec.AT_MOST://wrap_content
                // Bounds are measured again here because mTextContent may have been changed
                // through a setter since init.
                mTextPaint.setTextSize(mTextSize);
                if (!TextUtils.isEmpty(mTextContent)) {
                    mTextPaint.getTextBounds(mTextContent, 0, mTextContent.length(), mTextBound);
                }
                // For example, 10 px padding on each side and 80 px of text gives 100, capped at
                // widthSize under AT_MOST (UNSPECIFIED sets no limit).
                mWidth = getPaddingLeft() + mTextBound.width() + getPaddingRight();
                mWidth = mWidth > widthSize && widthModel == MeasureSpec.AT_MOST ? widthSize : mWidth;
        }
        switch (heightModel) {
            case MeasureSpec.EXACTLY:
                mHeight = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                //一般不会有这种情况
            case MeasureSpec.AT_MOST:
                mTextPaint.setTextSize(mTextSize);
                if (!TextUtils.isEmpty(mTextContent)) {
                    mTextPaint.getTextBounds(mTextContent, 0, mTextContent.length(), mTextBound);
                }
                // Height comes from the glyph bounds of mTextContent, so text without ascenders or
                // descenders measures shorter than the font's full line height.
                mHeight = getPaddingTop() + mTextBound.height() + getPaddingBottom();
                mHeight = mHeight > heightSize && heightModel == MeasureSpec.AT_MOST ? heightSize : mHeight;
        }
        //保存测量的宽高
        setMeasuredDimension(mWidth, mHeight);
    }

    //尺寸变化时记录新的宽高
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These replace the values from onMeasure, because the parent may lay the view out at a
        // size other than the one measured.
        mWidth = w;
        mHeight = h;
    }

    //绘制当前view
    @Override
    protected void onDraw(Canvas canvas) {
        //绘制背景
        drawBackground(canvas);
        // Running between the two custom draws puts any TextView text above the background and
        // below mTextContent.
        super.onDraw(canvas);
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        mTextPaint.setColor(mTextCurrentColor);
        //矩形框的起止位置自己定
        mTextRectF.set(0, 0, mWidth, mHeight);
        Paint.FontMetricsInt fontMetricsInt = mTextPaint.getFontMetricsInt();
        // Centers the text's top-to-bottom font box vertically. With a height of 100, top -30 and
        // bottom 8: (100 - 8 - 30) / 2 = 31, and 31 + 30 gives a baseline of 61. The box then
        // spans 31 to 69.
        int baseline = (getMeasuredHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        if (!TextUtils.isEmpty(mTextContent)) {
            float textWidth = mTextPaint.measureText(mTextContent);
            // The text starts at half the view width minus half its measured advance; for example,
            // width 200 and text 80 gives x = 60.
            canvas.drawText(mTextContent, mWidth / 2.0f - textWidth / 2.0f,
                    baseline, mTextPaint);
        }
    }

    private void drawBackground(Canvas canvas) {
        mPaint.setColor(mBGCurrentColor);
        // Any other mType value leaves mOutPaint with the color it had from the previous draw.
        if (mType == TYPE_DEFAULT) {
            if (PAINT_STYLE == OUT_RECT) {
                mOutPaint.setColor(getResources().getColor(R.color.gray));
            } else {
                mOutPaint.setColor(mBGCurrentColor);
            }
        } else if (mType == TYPE_SELECT) {
            if (PAINT_STYLE == OUT_RECT) {
                // While selected, the outer shape uses mUnSelectColor in both paint styles.
                mOutPaint.setColor(select ? mUnSelectColor : getResources().getColor(R.color.gray));
            } else {
                mOutPaint.setColor(select ? mUnSelectColor : mBGCurrentColor);
            }
        }

        // Both branches draw the outer shape with mOutPaint, then the inset shape with mPaint.
        // mPaint keeps its FILL style, so the inset shape is filled and a 2dp band of the outer
        // color shows at the edge.
        if (isCircle) {
            mOutPaint.setStyle(Paint.Style.FILL);
            // The radius is taken from the width alone, and the circle is centered at the middle
            // of the view.
            canvas.drawCircle(mWidth / 2f, mHeight / 2f, mWidth / 2f, mOutPaint);

            mOutPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(mWidth / 2f, mHeight / 2f, mWidth / 2f - DisplayUtils.dp2px(2.0f), mPaint);
        } else {
            mOutPaint.setStyle(Paint.Style.FILL);
            // The corner radius is a quarter of the shorter side, so a 200x80 view gets 20 px. The
            // inner radius is that minus 2dp, matching the 2dp inset.
            canvas.drawRoundRect(0, 0, mWidth, mHeight, Math.min(mHeight, mWidth) / 4f, Math.min(mHeight, mWidth) / 4f, mOutPaint);

            mOutPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(DisplayUtils.dp2px(2.0f), DisplayUtils.dp2px(2.0f), mWidth - DisplayUtils.dp2px(2.0f), mHeight - DisplayUtils.dp2px(2.0f), Math.min(mHeight, mWidth) / 4f - DisplayUtils.dp2px(2.0f), Math.min(mHeight, mWidth) / 4f - DisplayUtils.dp2px(2.0f), mPaint);
        }
    }

    public void setBGCurrentColor(int backgroundCurrentColor) {
        mBGCurrentColor = backgroundCurrentColor;
        invalidate();
    }

    public int getBGCurrentColor() {
        return mBGCurrentColor;
    }

    public void setTextContent(String textContent) {
        // Only a redraw is requested; the measured size and mTextBound stay as computed from the
        // previous text until the next measure pass.
        mTextContent = textContent;
        invalidate();
    }

    public void setTextCurrentColor(int textColor) {
        mTextCurrentColor = textColor;
        invalidate();
    }

    /**
     * Sets the text and its color together, with a single invalidate.
     */
    public void changeText(String textContent, int textColor) {
        mTextCurrentColor = textColor;
        mTextContent = textContent;
        invalidate();
    }


    public void setSelectColor(int selectColor, int unSelectColor) {
        mSelectColor = selectColor;
        mUnSelectColor = unSelectColor;
        invalidate();
    }

    public void setSelectColor(int selectColor) {
        mSelectColor = selectColor;
        invalidate();
    }

    public void setUnSelectColor(int unSelectColor) {
        mUnSelectColor = unSelectColor;
        invalidate();
    }


    /**
     * Changes the drawing only when mType is TYPE_SELECT.
     */
    public void setSelect(boolean select) {
        this.select = select;
        invalidate();
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Expects INNER_RECT or OUT_RECT; drawBackground treats any other value like INNER_RECT.
     */
    public void setPAINT_STYLE(int style) {
        PAINT_STYLE = style;
        invalidate();
    }
}
