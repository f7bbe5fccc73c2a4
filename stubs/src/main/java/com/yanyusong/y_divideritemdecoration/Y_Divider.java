// Stand-in for Y_DividerItemDecoration (not served here): the side lines of one item, made by
// Y_DividerBuilder.
package com.yanyusong.y_divideritemdecoration;

public class Y_Divider {
    final SideLine left;
    final SideLine right;

    Y_Divider(SideLine left, SideLine right) {
        this.left = left;
        this.right = right;
    }

    /** A line beside an item: its colour, width and the gaps at its two ends, in dp. */
    static class SideLine {
        final int color;
        final float widthDp;
        final float startPaddingDp;
        final float endPaddingDp;

        SideLine(int color, float widthDp, float startPaddingDp, float endPaddingDp) {
            this.color = color;
            this.widthDp = widthDp;
            this.startPaddingDp = startPaddingDp;
            this.endPaddingDp = endPaddingDp;
        }
    }
}
