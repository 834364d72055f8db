/*
 * Draws a read-only 3x3 grid of dots for a pattern held as its own list: setPattern replaces that
 * list and asks for a redraw, and onDraw fills the dots of listed cells magenta and all others
 * silver.
 */
package com.galledex.iball.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galledex.iball.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A small 3x3 preview of a pattern: the pattern's cells filled, the others grey.
 */
public class LockPatternPreView extends View {

    /**
     * setPattern fills this with the given cells, so later changes to the caller's list are not
     * shown.
     */
    private final List<LockPatternView.PatternCell> pattern = new ArrayList<LockPatternView.PatternCell>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternPreView(Context context) {
        this(context, null);
    }

    public LockPatternPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a copy of the cells; null shows none.
     */
    public void setPattern(List<LockPatternView.PatternCell> cells) {
        pattern.clear();
        if (cells != null) {
            pattern.addAll(cells);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Dots span 0.6 of the smaller cell side: a 90x60 view has cells of 30x20, so the radius
        // is 6.
        float radius = Math.min(cellWidth, cellHeight) * 0.3f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // contains compares by identity here, because PatternCell.of returns one shared
                // instance per cell and PatternCell does not override equals.
                boolean on = pattern.contains(LockPatternView.PatternCell.of(row, column));
                paint.setColor(getResources().getColor(on ? R.color.magenta : R.color.silver));
                canvas.drawCircle(cellWidth * (column + 0.5f), cellHeight * (row + 0.5f), radius, paint);
            }
        }
    }
}
