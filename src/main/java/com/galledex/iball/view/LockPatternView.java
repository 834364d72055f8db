/*
 * Turns touches on a square 3x3 grid into an ordered list of cells and draws it. onTouchEvent
 * resets on a press and sends every point of the gesture, including batched historical points, to
 * moveTo. On lift it hands the list to the listener. moveTo uses hitCell to find a dot under the
 * finger and adds that cell, along with any cell the line jumps over. The list and the selected
 * grid change together only through addCell and clearPattern, and onDraw reads both, plus the last
 * touch point and the display mode. patternToString and patternFromString convert between the list
 * and a string of digits 0 to 8.
 */
package com.galledex.iball.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galledex.iball.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 gesture pattern drawn by touch. A drawing ends when the finger lifts, and the listener gets
 * the cells in the order they were drawn. A straight line across a cell takes that cell too.
 */
public class LockPatternView extends View {

    /**
     * A cell of the 3x3 grid; there is one instance per cell, so lists of cells compare by order.
     */
    public static final class PatternCell {
        /**
         * The static block fills this once and of returns these, so any two cells with the same
         * row and column are the same object.
         */
        private static final PatternCell[][] CELLS = new PatternCell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new PatternCell(row, column);
                }
            }
        }

        final int row;
        final int column;

        private PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row and column must each be 0 to 2; any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        static PatternCell of(int row, int column) {
            return CELLS[row][column];
        }
    }

    /**
     * How the drawn pattern is shown: Correct while drawing, Wrong for a refused one.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternProgress(List<PatternCell> pattern);

        void onPatternDetected(List<PatternCell> pattern);
    }

    private final List<PatternCell> pattern = new ArrayList<PatternCell>();
    /**
     * Mirrors membership in pattern, so moveTo and addCell test a cell in constant time and onDraw
     * colours dots without searching the list.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean drawing;
    /**
     * Last point passed to moveTo; while drawing is true, onDraw runs the trailing line from the
     * last taken cell to here.
     */
    private float touchX, touchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rounds the ends of the pattern's lines; the same paint also fills the dots.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The cells as digits, row * 3 + column each: "0124".
     */
    public static String patternToString(List<PatternCell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (PatternCell cell : pattern) {
            // Cell (2,1) gives 2 * 3 + 1 = 7, so each cell always yields exactly one digit.
            sb.append(cell.row * 3 + cell.column);
        }
        return sb.toString();
    }

    public static List<PatternCell> patternFromString(String string) {
        List<PatternCell> result = new ArrayList<PatternCell>();
        for (int i = 0; i < string.length(); i++) {
            // Each character must be a digit 0 to 8. The digit 9 or any other character gives a
            // row outside 0 to 2, and PatternCell.of throws. An empty string gives an empty list.
            int digit = string.charAt(i) - '0';
            result.add(PatternCell.of(digit / 3, digit % 3));
        }
        return result;
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Also ends the trailing line by clearing drawing; the display mode is left as it is.
     */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        drawing = false;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The view takes a square of the smaller offered side, so cells come out square.
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a press means this view gets no further events of that gesture.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press drops any earlier pattern and the Wrong colour before its first
                // point is checked.
                clearPattern();
                displayMode = DisplayMode.Correct;
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Points batched into one move event are fed in order, so a quick swipe cannot
                // skip a dot between samples.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // The lift point can still take a cell before the pattern is reported.
                moveTo(event.getX(), event.getY());
                drawing = false;
                invalidate();
                if (listener != null) {
                    if (pattern.isEmpty()) {
                        listener.onPatternCleared();
                    } else {
                        // The listener gets the view's own list, not a copy; the next press or
                        // clearPattern empties it.
                        listener.onPatternDetected(pattern);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped entirely and reported as cleared, never as
                // detected.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
        }
        return false;
    }

    private void moveTo(float x, float y) {
        touchX = x;
        touchY = y;
        PatternCell cell = hitCell(x, y);
        // A point off every dot, or on a dot already taken, adds no cell but still moves the
        // trailing line.
        if (cell != null && !selected[cell.row][cell.column]) {
            if (!pattern.isEmpty()) {
                PatternCell last = pattern.get(pattern.size() - 1);
                int dRow = cell.row - last.row;
                int dColumn = cell.column - last.column;
                // A line two cells long in a row, a column or a diagonal passes the middle cell.
                if ((dRow % 2 == 0) && (dColumn % 2 == 0)) {
                    // Differences of -2, 0 and 2 all pass. Going from (0,0) to (2,2) adds (1,1),
                    // and from (2,0) to (0,0) adds (1,0). A jump such as (0,0) to (1,2) adds
                    // nothing, and addCell skips a middle cell that is already taken.
                    addCell(PatternCell.of(last.row + dRow / 2, last.column + dColumn / 2));
                }
            }
            addCell(cell);
            // Progress is reported only when a cell was added, and it passes the live list.
            if (listener != null) {
                listener.onPatternProgress(pattern);
            }
        }
        invalidate();
    }

    private void addCell(PatternCell cell) {
        // Keeps each cell in the pattern at most once.
        if (!selected[cell.row][cell.column]) {
            selected[cell.row][cell.column] = true;
            pattern.add(cell);
        }
    }

    /**
     * The cell whose dot (within 0.35 of a cell's size of its centre) is under the point.
     */
    private PatternCell hitCell(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // The cast truncates toward zero, so a point just left of or above the view maps to index
        // 0. The distance test below then rejects it, because it lies outside that dot.
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        // The touch radius of 0.35 of a cell is wider than the drawn dot of 0.2. In a 300-pixel
        // view, a point within 35 pixels of a centre hits, while the dot is drawn 20 pixels wide
        // in radius.
        float radius = Math.min(cellWidth, cellHeight) * 0.35f;
        return dx * dx + dy * dy <= radius * radius ? PatternCell.of(row, column) : null;
    }

    private float centerX(int column) {
        return getWidth() / 3f * (column + 0.5f);
    }

    private float centerY(int row) {
        return getHeight() / 3f * (row + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) / 3f;
        // Wrong turns both the lines and the taken dots red.
        int color = displayMode == DisplayMode.Wrong ? Color.RED
                : getResources().getColor(R.color.magenta);
        paint.setColor(color);
        // Lines are 0.08 of a cell wide, which is 8 pixels in a 300-pixel view.
        paint.setStrokeWidth(size * 0.08f);
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell from = pattern.get(i - 1);
            PatternCell to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column),
                    centerY(to.row), paint);
        }
        // While the finger is down, a line follows it from the last taken cell.
        if (drawing && !pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
        // Dots are drawn after the lines so that they cover the line ends at each centre.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setColor(selected[row][column] ? color
                        : getResources().getColor(R.color.silver));
                canvas.drawCircle(centerX(column), centerY(row), size * 0.2f, paint);
            }
        }
    }
}
