/*
 * Draws a pie chart and turns taps into slice selections. setDate copies the slices, and the
 * percents are normalised by their positive total, so they need not add up to 100. onDraw and
 * getPieIndex walk the slices in the same order from the same start angle, which keeps the hit
 * test matching the drawing. With a listener set, a tap selects the slice under the finger,
 * redraws, and reports the index.
 */
package com.evvino.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A pie chart: one slice per PieHelper, sized by its percent and drawn in its colour, starting at
 * the top and going clockwise. The selected slice is drawn pushed out from the centre.
 */
public class ChartPieView extends View {

    /**
     * Called on a finished tap with the slice index, or -1 when the tap missed the pie. The
     * selection is updated before the call.
     */
    public interface OnPieClickListener {
        void onPieClick(int index);
    }

    private ArrayList<PieHelper> pieList = new ArrayList<>();
    /**
     * -1 means no slice is pushed out. setDate resets it when the new list is too short for it.
     */
    private int selectedIndex = -1;
    private boolean showPercentLabel = true;
    private boolean showTextLabel = false;
    private OnPieClickListener onPieClickListener;

    private Paint piePaint;
    private Paint textPaint;
    private RectF oval = new RectF();

    public ChartPieView(Context context) {
        super(context);
        init();
    }

    public ChartPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        piePaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /**
     * Copies the list, so later changes to the caller's list are not drawn. null gives an empty
     * chart.
     */
    public void setDate(ArrayList<PieHelper> helperList) {
        pieList = new ArrayList<>();
        if (helperList != null) {
            pieList.addAll(helperList);
        }
        if (selectedIndex >= pieList.size()) {
            selectedIndex = -1;
        }
        invalidate();
    }

    /**
     * Draws slice index pushed out; -1 (or any index outside the list) selects none.
     */
    public void selectedPie(int index) {
        selectedIndex = (index >= 0 && index < pieList.size()) ? index : -1;
        invalidate();
    }

    public void showPercentLabel(boolean show) {
        showPercentLabel = show;
        invalidate();
    }

    public void showTextLabel(boolean show) {
        showTextLabel = show;
        invalidate();
    }

    public void setOnPieClickListener(OnPieClickListener listener) {
        onPieClickListener = listener;
    }

    /**
     * Slices with zero or negative percent are left out of the total and skipped when drawing and
     * hit-testing. Values of 30 and 10 therefore fill 75% and 25% of the circle.
     */
    private float getTotal() {
        float total = 0;
        for (PieHelper pie : pieList) {
            if (pie.percent > 0) {
                total += pie.percent;
            }
        }
        return total;
    }

    /**
     * One twentieth of the smaller side. It is both the push-out distance of the selected slice
     * and the margin getRadius keeps, so a pushed slice stays inside the view.
     */
    private float getOffset() {
        return Math.min(getWidth(), getHeight()) / 20f;
    }

    private float getRadius() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, 400x300 with no padding gives offset 15 and radius 150 - 15 = 135. A view
        // too small for the margin gets 0, and then nothing is drawn.
        return Math.max(0, Math.min(w, h) / 2f - getOffset());
    }

    private float getCenterX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float getCenterY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = getTotal();
        float radius = getRadius();
        if (total <= 0 || radius <= 0) {
            return;
        }
        float cx = getCenterX();
        float cy = getCenterY();
        float offset = getOffset();
        // A lone slice uses larger text, a third of the radius, because its label sits alone in
        // the centre.
        textPaint.setTextSize(pieList.size() == 1 ? radius / 3f : radius / 6f);

        // Canvas angles run clockwise from 3 o'clock, so -90 starts the first slice at 12 o'clock.
        float startAngle = -90;
        for (int i = 0; i < pieList.size(); i++) {
            PieHelper pie = pieList.get(i);
            if (pie.percent <= 0) {
                continue;
            }
            // For example, a percent of 25 out of a total of 100 sweeps 90 degrees.
            float sweep = pie.percent / total * 360f;
            double middle = Math.toRadians(startAngle + sweep / 2f);
            float dx = 0, dy = 0;
            // A lone slice is never pushed out even when selected, since it is the whole circle.
            if (i == selectedIndex && pieList.size() > 1) {
                dx = (float) (Math.cos(middle) * offset);
                dy = (float) (Math.sin(middle) * offset);
            }
            oval.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
            piePaint.setColor(pie.color);
            canvas.drawArc(oval, startAngle, sweep, true, piePaint);

            String label = "";
            if (showTextLabel) {
                label = pie.title;
            }
            if (showPercentLabel) {
                label = (label.isEmpty() ? "" : label + " ") + Math.round(pie.percent) + "%";
            }
            if (!label.isEmpty()) {
                // A lone slice has its label in the centre, the others at 60% of the radius.
                float tx = cx + dx;
                float ty = cy + dy;
                if (pieList.size() > 1) {
                    tx += (float) (Math.cos(middle) * radius * 0.6f);
                    ty += (float) (Math.sin(middle) * radius * 0.6f);
                }
                // ascent is negative, so this moves the baseline down by half the text height and
                // centres the label vertically on its point.
                ty -= (textPaint.descent() + textPaint.ascent()) / 2f;
                canvas.drawText(label, tx, ty, textPaint);
            }
            // Only drawn slices advance the angle, in step with the cumulative sum in getPieIndex.
            startAngle += sweep;
        }
    }

    /**
     * Returns the index of the slice at (x, y), or -1 when the point is outside the pie.
     */
    private int getPieIndex(float x, float y) {
        float total = getTotal();
        float radius = getRadius();
        float dx = x - getCenterX();
        float dy = y - getCenterY();
        // The circle is tested around the unshifted centre, with the same radius onDraw uses.
        if (total <= 0 || dx * dx + dy * dy > radius * radius) {
            return -1;
        }
        // Degrees clockwise from the top, where the first slice starts.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) + 90f;
        // atan2 with y pointing down measures clockwise from 3 o'clock in -180..180. Adding 90 and
        // wrapping gives 0..360 from the top: straight up gives -90 + 90 = 0, straight left gives
        // 180 + 90 = 270, and up-left gives -135 + 90 = -45, which wraps to 315.
        if (angle < 0) {
            angle += 360f;
        }
        float start = 0;
        int last = -1;
        for (int i = 0; i < pieList.size(); i++) {
            if (pieList.get(i).percent <= 0) {
                continue;
            }
            // start is the end angle of slice i. Slices of 25 and 75 end at 90 and 360, so an
            // angle of 120 falls in slice 1.
            start += pieList.get(i).percent / total * 360f;
            last = i;
            if (angle < start) {
                return i;
            }
        }
        // Rounding can leave the sum just under 360: the rest belongs to the last slice.
        return last;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the view keeps the default touch handling and never changes the
        // selection itself.
        if (onPieClickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Claiming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = getPieIndex(event.getX(), event.getY());
            // A tap outside the pie selects -1, which clears any pushed-out slice, and the
            // listener is told -1.
            selectedPie(index);
            onPieClickListener.onPieClick(index);
            // Lets click and accessibility handling see the tap as a click.
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
