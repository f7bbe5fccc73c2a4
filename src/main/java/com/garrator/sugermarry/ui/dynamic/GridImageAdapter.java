/*
 * Adapts a list of picked media to a grid of two view types that share one layout: picture cells
 * at positions 0 to list.size()-1, and one add cell at position list.size(). getItemCount and
 * getItemViewType agree on that shape, and the add cell exists only while the list holds fewer
 * than selectMax items. Binding switches the layout's three parts on or off, then wires the delete
 * and click handlers. Delete changes the list in place and notifies the grid itself, but setList
 * and setSelectMax notify nothing, so the grid shows their change only after the caller refreshes
 * it.
 */
package com.garrator.sugermarry.ui.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garrator.sugermarry.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of pictures picked for a post, a feedback, a report or a refund: one cell per picture
 * with a delete badge, then an "add" cell while fewer than selectMax pictures are picked. The
 * adapter works on the caller's own list, so a deleted picture leaves the caller's list too.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private static final int TYPE_PICTURE = 1;
    private static final int TYPE_ADD = 2;

    private final Context context;
    private final LayoutInflater inflater;
    private final onAddPicClickListener addPicClickListener;
    /**
     * Starts empty, so an adapter used before setList shows just the add cell (count 0 + 1 = 1).
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * The default limit of 9 applies until setSelectMax is called.
     */
    private int selectMax = 9;
    private OnItemClickListener itemClickListener;

    public GridImageAdapter(Context context, onAddPicClickListener addPicClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.addPicClickListener = addPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // Example with selectMax 9: 3 pictures give 4 cells, the last one the add cell; 9 pictures
        // give 9 cells and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position list.size() exists only when the add cell is counted. With a full list the
        // count equals list.size(), so every position is a picture.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves both types, and holders may be reused across types, so each bind
        // branch below sets all three views' visibility.
        return new ViewHolder(inflater.inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.picture.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
            holder.add.setVisibility(View.VISIBLE);
            // Only the whole cell is clickable here, because the delete badge is hidden on the add
            // cell.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addPicClickListener != null) {
                        addPicClickListener.onAddPicClick();
                    }
                }
            });
            return;
        }
        holder.add.setVisibility(View.GONE);
        holder.picture.setVisibility(View.VISIBLE);
        holder.delete.setVisibility(View.VISIBLE);
        LocalMedia media = list.get(position);
        // Shows the compressed file when the picker produced one, else the original path.
        String path = media.isCompressed() ? media.getCompressPath() : media.getPath();
        Glide.with(context).load(path).centerCrop().into(holder.picture);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position: earlier deletions have moved the cells.
                int index = holder.getAdapterPosition();
                // Skips a click on a holder that is no longer bound, or one whose position now
                // falls on the add cell.
                if (index != RecyclerView.NO_POSITION && index < list.size()) {
                    list.remove(index);
                    notifyItemRemoved(index);
                    // Rebinds the shifted cells from index to the end, add cell included. Example:
                    // deleting index 1 of 4 pictures leaves 3, so 3 + 1 - 1 = 3 cells from
                    // position 1 are rebound.
                    notifyItemRangeChanged(index, list.size() + 1 - index);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's current position rather than the bound one, since deletions
                // move cells after binding.
                int index = holder.getAdapterPosition();
                if (itemClickListener != null && index != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(index, v);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final View add;
        final View delete;

        ViewHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.iv_picture);
            add = view.findViewById(R.id.tv_add);
            delete = view.findViewById(R.id.tv_delete);
        }
    }

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }
}
