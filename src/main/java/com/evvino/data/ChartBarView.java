/*
 * Draws a static bar chart from three lists the caller sets independently. Each setter copies its
 * list and calls invalidate. onDraw sizes one column per index of the longest list, scales each
 * bar against max inside the area left above two label rows, and draws the labels centred under
 * each column.
 */
package com.evvino.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A bar chart: one bar per value, its height relative to the given max, with two rows of labels
 * under the bars.
 */
public class ChartBarView extends View {

    /**
     * Each list is private and replaced by a copy in its setter, so later changes to the caller's
     * list do not show until the setter is called again.
     */
    private ArrayList<String> bottomTextList = new ArrayList<>();
    private ArrayList<String> bottomTextList2 = new ArrayList<>();
    private ArrayList<Integer> dataList = new ArrayList<>();
    private int max = 0;

    private Paint barPaint;
    private Paint textPaint;

    public ChartBarView(Context context) {
        super(context);
        init();
    }

    public ChartBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(Color.parseColor("#33B5E5"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBottomTextList(ArrayList<String> list) {
        // A null list becomes empty and clears that label row.
        bottomTextList = list == null ? new ArrayList<String>() : new ArrayList<>(list);
        invalidate();
    }

    public void setBottomTextList2(ArrayList<String> list) {
        bottomTextList2 = list == null ? new ArrayList<String>() : new ArrayList<>(list);
        invalidate();
    }

    /**
     * A value of max (or more) fills the bar area; with max 0 or less no bar is drawn.
     */
    public void setDataList(ArrayList<Integer> list, int max) {
        dataList = list == null ? new ArrayList<Integer>() : new ArrayList<>(list);
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The longest list sets the column count. A shorter list leaves its extra columns without
        // a bar or label, and with three empty lists nothing is drawn.
        int count = Math.max(dataList.size(), Math.max(bottomTextList.size(), bottomTextList2.size()));
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float lineHeight = textPaint.getFontSpacing();
        // 2.5 line heights are kept below the bars for the two label rows and a half-line gap. For
        // example, a height of 200 with no padding and lineHeight 16 gives barBottom = 200 - 32 -
        // 8 = 160.
        float barBottom = getHeight() - getPaddingBottom() - 2 * lineHeight - lineHeight / 2;
        float barArea = barBottom - top;
        float column = width / count;
        // Bars fill 60% of their column and are centred on it, which leaves a 20% gap on each
        // side.
        float barWidth = column * 0.6f;

        for (int i = 0; i < count; i++) {
            float cx = left + column * i + column / 2;

            if (i < dataList.size() && max > 0 && barArea > 0) {
                // The value is clamped to 0..max, so negatives draw nothing. With max 100 and
                // barArea 120, a value of 50 gives a bar 60 high and a value of 150 gives 120.
                float value = Math.max(0, Math.min(dataList.get(i), max));
                float barHeight = value / max * barArea;
                canvas.drawRect(cx - barWidth / 2, barBottom - barHeight, cx + barWidth / 2, barBottom, barPaint);
            }

            // The first label row sits one line below the bars' base and the second one line
            // lower.
            float textY = barBottom + lineHeight;
            if (i < bottomTextList.size()) {
                canvas.drawText(bottomTextList.get(i), cx, textY, textPaint);
            }
            if (i < bottomTextList2.size()) {
                canvas.drawText(bottomTextList2.get(i), cx, textY + lineHeight, textPaint);
            }
        }
    }
}
