/*
 * Stand-in for the FlowTextView widget (no registry here serves that library). It is a
 * RelativeLayout whose text (spans kept) flows around its visible children: beside a child each
 * line takes the widest free gap of the row, and once below all children the rest of the text is
 * laid out at full width. The text is drawn under the children. Text size is in pixels.
 */
package uk.co.deanwild.flowtextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class FlowTextView extends RelativeLayout {

    private static final class Line {
        final StaticLayout layout;
        final float x;
        final float y;

        Line(StaticLayout layout, float x, float y) {
            this.layout = layout;
            this.x = x;
            this.y = y;
        }
    }

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final List<Line> lines = new ArrayList<>();
    private final float gap;
    private CharSequence text = "";
    private int measuredTextBottom = -1;
    private int requestedTextBottom = -1;

    public FlowTextView(Context context) {
        this(context, null);
    }

    public FlowTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        paint.density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        gap = 8 * getResources().getDisplayMetrics().density;
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    /** Size in pixels. */
    public void setTextSize(float size) {
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children keep the places of the last layout pass; onLayout flows again once they move.
        measuredTextBottom = flow(getMeasuredWidth());
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            int height = Math.max(getMeasuredHeight(), measuredTextBottom + getPaddingBottom());
            if (mode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int textBottom = flow(getWidth());
        if (textBottom != measuredTextBottom && textBottom != requestedTextBottom) {
            // The children moved since measuring, so the height may be wrong: measure once more.
            requestedTextBottom = textBottom;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Line line : lines) {
            canvas.save();
            canvas.translate(line.x, line.y);
            line.layout.draw(canvas);
            canvas.restore();
        }
    }

    /** Lays the text out for this width and returns the bottom of its last line. */
    private int flow(int width) {
        lines.clear();
        int left = getPaddingLeft();
        int right = width - getPaddingRight();
        float y = getPaddingTop();
        if (right <= left) {
            return (int) y;
        }
        float lineHeight = paint.getFontSpacing();
        float minWidth = Math.min(right - left, paint.getTextSize() * 3);
        int pos = 0;
        int length = text.length();
        while (pos < length) {
            float lowestBottom = -1;
            float nextBottom = Float.MAX_VALUE;
            List<float[]> blocked = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                float top = child.getTop() - gap;
                float bottom = child.getBottom() + gap;
                lowestBottom = Math.max(lowestBottom, bottom);
                if (top < y + lineHeight && bottom > y) {
                    blocked.add(new float[]{child.getLeft() - gap, child.getRight() + gap});
                    nextBottom = Math.min(nextBottom, bottom);
                }
            }
            if (lowestBottom <= y) {
                // Below every child: the rest of the text takes the full width.
                StaticLayout rest = layout(text.subSequence(pos, length), right - left);
                lines.add(new Line(rest, left, y));
                y += rest.getHeight();
                break;
            }
            float[] free = widestGap(left, right, blocked);
            if (free[1] - free[0] < minWidth) {
                // No room on this row: go on below the lowest-reaching child in the way (or one
                // line down if nothing is in the way but the row is still too narrow).
                y = nextBottom == Float.MAX_VALUE ? y + lineHeight : nextBottom;
                continue;
            }
            int lineWidth = (int) (free[1] - free[0]);
            StaticLayout probe = layout(text.subSequence(pos, length), lineWidth);
            int end = Math.max(pos + 1, pos + probe.getLineEnd(0));
            StaticLayout line = layout(text.subSequence(pos, end), lineWidth);
            lines.add(new Line(line, free[0], y));
            y += line.getLineBottom(0);
            pos = end;
        }
        return (int) Math.ceil(y);
    }

    /** The widest stretch of [left, right] outside the blocked ranges, as {from, to}. */
    private static float[] widestGap(float left, float right, List<float[]> blocked) {
        float[] best = {left, left};
        float from = left;
        while (from < right) {
            float to = right;
            float skipTo = from;
            for (float[] range : blocked) {
                if (range[0] <= from && range[1] > from) {
                    skipTo = Math.max(skipTo, range[1]);
                } else if (range[0] > from) {
                    to = Math.min(to, range[0]);
                }
            }
            if (skipTo > from) {
                from = skipTo;
                continue;
            }
            if (to - from > best[1] - best[0]) {
                best = new float[]{from, to};
            }
            // Either the end, or a blocked range starts here and is skipped on the next turn.
            from = to;
        }
        return best;
    }

    @SuppressWarnings("deprecation")
    private StaticLayout layout(CharSequence part, int width) {
        return new StaticLayout(part, paint, Math.max(1, width), Layout.Alignment.ALIGN_NORMAL,
                1f, 0f, false);
    }
}
