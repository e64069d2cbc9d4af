/*
 * Shows one row per folder with its name and video count, and keeps a multi-selection over those
 * rows. The selection is a set of adapter positions held in a SparseBooleanArray. toggleSelection
 * and clearSelections change it and ask RecyclerView to rebind, and onBindViewHolder reads it to
 * pick each row's background.
 */
package com.lorvadex.videoplayer.SXX_Video_Player_adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvadex.videoplayer.R;
import com.lorvadex.videoplayer.SXX_Video_Player_model.SXX_Video_Player_Folder;

import java.util.ArrayList;
import java.util.List;

public class SXX_Video_Player_Folder_Adapter extends RecyclerView.Adapter<SXX_Video_Player_Folder_Adapter.FolderViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so removeItem also removes the folder from the caller's list.
     */
    private List<SXX_Video_Player_Folder> folders;
    /**
     * Selected positions map to true, and unselected ones are absent rather than false, so size()
     * equals the number selected.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Caches a folder row's views and switches its background between the highlight drawable and
     * plain white.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout folderItemLayout;
        TextView tvFolderName;
        TextView tvTotalVideos;

        FolderViewHolder(View itemView) {
            super(itemView);
            folderItemLayout = itemView.findViewById(R.id.folder_item_layout);
            tvFolderName = itemView.findViewById(R.id.tv_folder_name);
            tvTotalVideos = itemView.findViewById(R.id.tv_total_videos);
        }

        public void setItemActivated() {
            folderItemLayout.setBackgroundResource(R.drawable.selected_item);
        }

        public void setItemDeactivated() {
            folderItemLayout.setBackgroundResource(R.color.colorWhite);
        }
    }

    public SXX_Video_Player_Folder_Adapter(Context context, List<SXX_Video_Player_Folder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public SXX_Video_Player_Folder_Adapter.FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sxx_video_player_item_folder, parent, false);

        return new FolderViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, final int position) {
        SXX_Video_Player_Folder folder = folders.get(position);

        holder.tvFolderName.setText(folder.getName());
        // For example, a folder with 3 videos shows "3 Videos".
        holder.tvTotalVideos.setText(folder.getTotalVideos() + " Videos");

        // Both branches set the background because a recycled holder still carries the background
        // of the row it showed before.
        if (selectedItems.get(position, false)) {
            holder.setItemActivated();
        } else {
            holder.setItemDeactivated();
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public void removeItem(int position) {
        folders.remove(position);
        // notifyItemRemoved lets RecyclerView animate this single row out and shift the rest,
        // rather than rebinding everything.
        notifyItemRemoved(position);
    }

    public void toggleSelection(int pos) {

        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedItems.clear();
        // Any row may have been highlighted, so all rows are rebound.
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Positions come out in ascending order because SparseBooleanArray keeps its keys sorted. For
     * example, toggling 4 and then 1 returns [1, 4].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }

        return items;
    }
}
