package com.dalretra.formulamanager;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Textview that draws text vertically from up to down (default) or down to up.
 *
 * Use "android:gravity" attribute to choose direction.
 */
public class VerticalTextView extends AppCompatTextView {
    /**
     * True draws text top to bottom and false bottom to top. It is fixed once in the constructor.
     */
    final boolean topDown;

    public VerticalTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final int gravity = getGravity();

        // Only bottom vertical gravity selects bottom-to-top. Every other gravity, including none,
        // keeps top-to-bottom.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            // Bottom is replaced with top while the horizontal bits are kept. Gravity is applied
            // before the canvas is rotated, and in the rotated frame top lies along the side the
            // text starts from.
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else
            topDown = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height specs are swapped, so the text is laid out as if the view were turned
        // sideways. Example: 100 wide by 300 high is measured as 300 wide by 100 high.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The measured result is swapped back, so the parent sees the rotated size, 100 by 300 in
        // the example above.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        if (topDown) {
            // Shifting right by the width and rotating 90 degrees clockwise puts the text origin
            // at the top-right corner, so lines run downward.
            c.translate(getWidth(), 0);
            c.rotate(90);
        } else {
            // Shifting down by the height and rotating 90 degrees counterclockwise puts the origin
            // at the bottom-left corner, so lines run upward.
            c.translate(0, getHeight());
            c.rotate(-90);
        }

        // The padding offset is applied by hand because super.onDraw is skipped.
        c.translate(this.getCompoundPaddingLeft(), this.getExtendedPaddingTop());
        // super.onDraw would set the paint's colour from the current text colour, so it is set here.
        getPaint().setColor(getCurrentTextColor());
        // Draws the text layout directly on the rotated canvas instead of calling super.onDraw.
        getLayout().draw(c);
    }

}
