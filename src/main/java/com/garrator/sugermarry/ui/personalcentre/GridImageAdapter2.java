package com.garrator.sugermarry.ui.personalcentre;

import android.content.Context;

import com.garrator.sugermarry.ui.dynamic.GridImageAdapter;

/**
 * The picked-pictures grid of the feedback form (FeedbackFragment): GridImageAdapter under the
 * name that screen uses. Its listeners are the parent's, declared again so that
 * GridImageAdapter2.onAddPicClickListener and GridImageAdapter2.OnItemClickListener resolve.
 */
public class GridImageAdapter2 extends GridImageAdapter {

    /**
     * Takes the parent's listener type, so any GridImageAdapter.onAddPicClickListener fits,
     * including GridImageAdapter2's own.
     */
    public GridImageAdapter2(Context context, GridImageAdapter.onAddPicClickListener addPicClickListener) {
        super(context, addPicClickListener);
    }

    /**
     * Adds no members; an implementation is also the parent's listener.
     */
    public interface onAddPicClickListener extends GridImageAdapter.onAddPicClickListener {
    }

    public interface OnItemClickListener extends GridImageAdapter.OnItemClickListener {
    }
}
