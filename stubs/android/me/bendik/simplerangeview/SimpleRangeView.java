/*
 * Stand-in for the SimpleRangeView two-thumb range control (no registry here serves that
 * library). It keeps count/start/end, draws a track with the selected part and two thumbs, and
 * moves the thumb nearest a touch, reporting the new position to the OnTrackRangeListener.
 * Positions run 0..count-1; setStartFixed/setEndFixed narrow where the thumbs may go.
 */
package me.bendik.simplerangeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRangeView extends View {

    public interface OnTrackRangeListener {
        void onStartRangeChanged(SimpleRangeView rangeView, int start);

        void onEndRangeChanged(SimpleRangeView rangeView, int end);
    }

    private static final int NONE = 0;
    private static final int START = 1;
    private static final int END = 2;

    private int count = 10;
    private int start = 0;
    private int end = 9;
    private int startFixed = 0;
    private int endFixed = Integer.MAX_VALUE;
    private OnTrackRangeListener listener;
    private int dragging = NONE;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public SimpleRangeView(Context context) {
        this(context, null);
    }

    public SimpleRangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        activePaint.setColor(accentColor(context));
        activePaint.setStrokeWidth(4 * density);
        activePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private static int accentColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return Color.rgb(0x3F, 0x51, 0xB5);
    }

    public void setOnTrackRangeListener(OnTrackRangeListener listener) {
        this.listener = listener;
    }

    /** Number of positions; the thumbs sit on 0..count-1. */
    public void setCount(int count) {
        this.count = Math.max(1, count);
        start = clamp(start);
        end = Math.max(start, clamp(end));
        invalidate();
    }

    /** Lowest position the thumbs may take. */
    public void setStartFixed(int startFixed) {
        this.startFixed = Math.max(0, startFixed);
        setCount(count);
    }

    /** Highest position the thumbs may take. */
    public void setEndFixed(int endFixed) {
        this.endFixed = endFixed;
        setCount(count);
    }

    /** Moves the start thumb without calling the listener; end is pushed up if it was below. */
    public void setStart(int start) {
        this.start = clamp(start);
        end = Math.max(end, this.start);
        invalidate();
    }

    /** Moves the end thumb without calling the listener; start is pushed down if it was above. */
    public void setEnd(int end) {
        this.end = clamp(end);
        start = Math.min(start, this.end);
        invalidate();
    }

    private int minPosition() {
        return Math.min(startFixed, count - 1);
    }

    private int maxPosition() {
        return Math.max(minPosition(), Math.min(endFixed, count - 1));
    }

    private int clamp(int position) {
        return Math.max(minPosition(), Math.min(maxPosition(), position));
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(int position) {
        if (count <= 1) {
            return trackLeft();
        }
        return trackLeft() + (trackRight() - trackLeft()) * position / (count - 1);
    }

    private int positionAt(float x) {
        float width = trackRight() - trackLeft();
        if (count <= 1 || width <= 0) {
            return 0;
        }
        return clamp(Math.round((x - trackLeft()) / width * (count - 1)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) Math.ceil(2 * thumbRadius + 8 * getResources().getDisplayMetrics().density)
                + getPaddingTop() + getPaddingBottom();
        int minWidth = (int) Math.ceil(4 * thumbRadius) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(Math.max(minWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wanted, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float startX = xOf(start);
        float endX = xOf(end);
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint);
        canvas.drawLine(startX, y, endX, y, activePaint);
        canvas.drawCircle(startX, y, thumbRadius, activePaint);
        canvas.drawCircle(endX, y, thumbRadius, activePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toStart = Math.abs(x - xOf(start));
                float toEnd = Math.abs(x - xOf(end));
                if (toStart < toEnd || (toStart == toEnd && x < xOf(start))) {
                    dragging = START;
                } else {
                    dragging = END;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveDragged(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveDragged(x);
                return true;
            case MotionEvent.ACTION_UP:
                moveDragged(x);
                dragging = NONE;
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveDragged(float x) {
        int position = positionAt(x);
        if (dragging == START) {
            position = Math.min(position, end);
            if (position != start) {
                start = position;
                invalidate();
                if (listener != null) {
                    listener.onStartRangeChanged(this, start);
                }
            }
        } else if (dragging == END) {
            position = Math.max(position, start);
            if (position != end) {
                end = position;
                invalidate();
                if (listener != null) {
                    listener.onEndRangeChanged(this, end);
                }
            }
        }
    }
}
