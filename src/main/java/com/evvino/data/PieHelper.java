package com.evvino.data;

/**
 * One slice of a ChartPieView: its share of the pie in percent, the text drawn on it and its
 * colour.
 */
public class PieHelper {

    public float percent = 0;
    public String title = "";
    public int color = 0;

    // An int percent (e.g. 100) widens to this float constructor.
    public PieHelper(float percent, String title, int color) {
        this.percent = percent;
        this.title = title == null ? "" : title;
        this.color = color;
    }
}
