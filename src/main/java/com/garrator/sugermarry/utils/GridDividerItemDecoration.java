package com.garrator.sugermarry.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid (GridLayoutManager), filled with a colour: horizontalSpacing
 * between columns, verticalSpacing between rows, both in pixels. includeEdge also puts the gap on the
 * left and right of the outer columns; includeTopBottom puts it above the first row and below the last.
 * The context is not needed (the sizes come in pixels).
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final boolean includeEdge;
    private final boolean includeTopBottom;
    private final Paint paint = new Paint();
    /**
     * Reused by every onDraw, so no Rect is allocated per frame.
     */
    private final Rect bounds = new Rect();

    public GridDividerItemDecoration(Context context, int horizontalSpacing, int verticalSpacing,
                                     boolean includeEdge, boolean includeTopBottom, int color) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
        this.includeTopBottom = includeTopBottom;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position and gets no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Any layout manager other than a grid counts as one column.
        int spanCount = spanCount(parent);
        // With 3 columns, spacing 30 and includeEdge, the columns get left/right 30/10, 20/20 and
        // 10/30, so every cell gives up 40. Without the edge they get 0/20, 10/10 and 20/0, so
        // every cell gives up 20.
        int column = position % spanCount;
        int row = position / spanCount;
        // Rounds up. For example, 7 items in 3 columns make 3 rows, and positions 6 and later are
        // in the last row.
        int rows = (state.getItemCount() + spanCount - 1) / spanCount;

        // Each column gives up the same width, so the cells stay equal.
        if (includeEdge) {
            // Integer division drops remainders, so a spacing not divisible by spanCount can leave
            // gaps a pixel apart.
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;
        } else {
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
        }
        // Every row but the first has a gap above it, so rows are separated once. The first row
        // gets one only with includeTopBottom.
        outRect.top = row == 0 ? (includeTopBottom ? verticalSpacing : 0) : verticalSpacing;
        outRect.bottom = row == rows - 1 && includeTopBottom ? verticalSpacing : 0;
    }

    /** Paints the gaps around each cell. */
    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The decorated bounds include the offsets and margins. The four rectangles fill
            // everything between them and the child.
            manager.getDecoratedBoundsWithMargins(child, bounds);
            // Translation is added so the painted gaps follow cells that are moving in item
            // animations.
            int left = child.getLeft() + Math.round(child.getTranslationX());
            int top = child.getTop() + Math.round(child.getTranslationY());
            int right = child.getRight() + Math.round(child.getTranslationX());
            int bottom = child.getBottom() + Math.round(child.getTranslationY());
            canvas.drawRect(bounds.left, bounds.top, bounds.right, top, paint);
            canvas.drawRect(bounds.left, bottom, bounds.right, bounds.bottom, paint);
            canvas.drawRect(bounds.left, top, left, bottom, paint);
            canvas.drawRect(right, top, bounds.right, bottom, paint);
        }
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }
}
