// Stand-in for Y_DividerItemDecoration (not served here): gives each item the room of the side
// lines that getDivider returns for its position, and draws those lines in their colours.
package com.yanyusong.y_divideritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Y_DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final float density;
    private final Paint paint = new Paint();

    public Y_DividerItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /** The side lines of the item at this adapter position, or null for none. */
    public abstract Y_Divider getDivider(int itemPosition);

    private int px(Y_Divider.SideLine line) {
        return line == null ? 0 : Math.round(line.widthDp * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        Y_Divider divider = position == RecyclerView.NO_POSITION ? null : getDivider(position);
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
        } else {
            // The top and bottom offsets stay zero because this stub has no top or bottom lines,
            // while the library also reserves room for those.
            outRect.set(px(divider.left), 0, px(divider.right), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            Y_Divider divider = position == RecyclerView.NO_POSITION ? null : getDivider(position);
            if (divider == null) {
                continue;
            }
            drawLine(canvas, divider.left, child, child.getLeft() - px(divider.left));
            drawLine(canvas, divider.right, child, child.getRight());
        }
    }

    private void drawLine(Canvas canvas, Y_Divider.SideLine line, View child, int left) {
        if (line == null) {
            return;
        }
        paint.setColor(line.color);
        canvas.drawRect(left, child.getTop() + line.startPaddingDp * density, left + px(line),
                child.getBottom() - line.endPaddingDp * density, paint);
    }
}
