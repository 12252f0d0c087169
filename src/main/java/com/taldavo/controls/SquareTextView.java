/*
 * A text cell that always lays out as a square whose side is the width the parent gave it; only
 * onMeasure differs from the base view.
 */
package com.taldavo.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView whose height equals its width, for the text cells of the activity grid.
 */
public class SquareTextView extends AppCompatTextView {

    public SquareTextView(Context context) {
        super(context);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is measured as usual and then used as an exact height too, so the text is
        // laid out in a square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = getMeasuredWidth();
        // Measuring a second time with two EXACTLY specs makes the base class redo its text layout
        // for the final size. For example, a cell measured 120 px wide ends up 120 × 120 px,
        // whatever height its text wanted.
        super.onMeasure(MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY));
    }
}
