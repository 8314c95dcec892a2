package com.mx.brirarix.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps of space pixels around and between the items of a 3-column grid.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public int space;
    public int columns;

    public SpaceItemDecoration(int space) {
        this(space, 3);
    }

    public SpaceItemDecoration(int space, int columns) {
        this.space = space;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % columns;
        // Each column gives up the same width, so all columns stay equally wide.
        outRect.left = space - column * space / columns;
        outRect.right = (column + 1) * space / columns;
        if (position < columns) {
            outRect.top = space;
        }
        outRect.bottom = space;
    }
}
