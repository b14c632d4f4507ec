/*
 * Turns a drag across a 3x3 grid into an ordered list of distinct cells and reports it when the
 * finger lifts. onTouchEvent feeds every touch point, historical ones included, to addCellAt,
 * which maps the point to a cell, rejects points outside the hit circle and cells already chosen,
 * and appends the rest. onDraw then paints the joined path, a line to the finger while drawing,
 * and the nine dots. A new touch clears the previous pattern, and the caller colours the result
 * with setDisplayMode.
 */
package com.zenlavex.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 pattern lock. Dragging over the dots picks them in order; on lift the listener gets the
 * cells and their numbers (1 to 9, row by row) joined, e.g. "1235". The display mode colours the
 * drawn path.
 */
public class MaterialLockView extends View {

    public enum DisplayMode {
        Animate, Correct, Wrong
    }

    public static class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public static class OnPatternListener {
        public void onPatternStart() {
        }

        public void onPatternDetected(List<Cell> pattern, String SimplePattern) {
        }
    }

    private final ArrayList<Cell> pattern = new ArrayList<>();
    /**
     * Mirrors pattern so that a repeat visit to a dot is rejected by a single lookup; clearPattern
     * resets both together.
     */
    private final boolean[][] chosen = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Animate;
    private OnPatternListener listener;
    private float fingerX, fingerY;
    private boolean drawing;

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : chosen) {
            Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Animate;
        invalidate();
    }

    /**
     * Centre of the index-th third along a side, e.g. size 300 and index 2 give 300 * 2.5 / 3 =
     * 250.
     */
    private float center(int index, int size) {
        return size * (index + 0.5f) / 3;
    }

    /** Adds the dot under (x, y), if any and not yet chosen; the first one starts the pattern. */
    private void addCellAt(float x, float y) {
        int column = (int) (x * 3 / getWidth());
        int row = (int) (y * 3 / getHeight());
        // The sign test is needed because the int cast truncates toward zero, so x = -20 would
        // otherwise land in column 0.
        if (x < 0 || y < 0 || column > 2 || row > 2 || chosen[row][column]) {
            return;
        }
        // A point counts only within an eighth of the width from the dot centre, e.g. at width 300
        // the column 1 centre is 150 and the radius 37.5, so x = 190 on the centre row (40 away)
        // is rejected and x = 180 (30 away) is accepted.
        if (Math.hypot(x - center(column, getWidth()), y - center(row, getHeight())) > getWidth() / 8f) {
            return;
        }
        if (pattern.isEmpty() && listener != null) {
            listener.onPatternStart();
        }
        chosen[row][column] = true;
        pattern.add(new Cell(row, column));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Historical points are fed in order so that a fast drag still picks up the dots
                // it crossed between two events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!pattern.isEmpty() && listener != null) {
                    StringBuilder simple = new StringBuilder();
                    for (Cell cell : pattern) {
                        // Cells are numbered row by row from 1, e.g. row 2, column 0 gives 2 * 3 +
                        // 0 + 1 = 7.
                        simple.append(cell.row * 3 + cell.column + 1);
                    }
                    // The listener gets a copy, so the clearPattern at the next touch does not
                    // empty the list it kept.
                    listener.onPatternDetected(new ArrayList<>(pattern), simple.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                break;
        }
        // Recorded after every action; it is the end point of the trailing line that onDraw draws
        // from the last dot.
        fingerX = event.getX();
        fingerY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Correct ? Color.rgb(76, 175, 80)
                : displayMode == DisplayMode.Wrong ? Color.rgb(244, 67, 54) : Color.WHITE;
        pathPaint.setColor(color);
        pathPaint.setStrokeWidth(getWidth() / 40f);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(center(a.column, getWidth()), center(a.row, getHeight()),
                    center(b.column, getWidth()), center(b.row, getHeight()), pathPaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(center(last.column, getWidth()), center(last.row, getHeight()), fingerX, fingerY, pathPaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Dots have a radius of a 24th of the width, 12.5 at width 300; chosen dots take
                // the path colour and the rest stay gray.
                dotPaint.setColor(chosen[row][column] ? color : Color.GRAY);
                canvas.drawCircle(center(column, getWidth()), center(row, getHeight()), getWidth() / 24f, dotPaint);
            }
        }
    }
}
