/*
 * Lists videos in a RecyclerView with a native ad row at every fifth position after the first, and
 * keeps a multi-selection of videos. getItemViewType, getItemCount and getRealPosition together
 * map adapter rows to indices in videos, and toggleSelection maps back the other way. Each video
 * row shows its title, its duration and a file size text. It loads its thumbnail path on an
 * AsyncTask before handing that path to Picasso. The selection is keyed by video index, not by
 * row.
 */
package com.lorvadex.videoplayer.SXX_Video_Player_adapter;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvadex.videoplayer.AdsManage;
import com.lorvadex.videoplayer.R;
import com.lorvadex.videoplayer.SXX_Video_Player_model.SXX_Video_Player_Video;
import com.lorvadex.videoplayer.SXX_Video_Player_util.SXX_Video_Player_ThumbUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SXX_Video_Player_Video_Adapter extends RecyclerView.Adapter<SXX_Video_Player_Video_Adapter.VideoViewHolder> {

    private Context context;
    /**
     * Held by reference, so removeItem also changes the caller's list.
     */
    private List<SXX_Video_Player_Video> videos;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Video rows use view type 0, so this is the only other type.
     */
    public static final int VIEW_TYPE_BANNER = 1;
    /**
     * Banners sit at rows 5, 10, 15 and so on. This leaves five videos before the first banner and
     * four between later ones.
     */
    public static final int BANNER_SPACING = 5;


    /**
     * A holder looks up only the views of its own type and leaves the others null, so only type 0
     * rows may reach the video binding code.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {

        LinearLayout videoItemLayout, linearLayoutAdBanner;
        TextView tvTitle;
        TextView tvDuration;
        TextView tvResolution;

        LinearLayout videoItem;

        ImageView ivVideoThumbnail;
        AsyncLoadThumbs asyncLoadThumbs;

        VideoViewHolder(View layout, int viewType) {
            super(layout);
            if (viewType != VIEW_TYPE_BANNER) {
                videoItem = layout.findViewById(R.id.video_item);
                videoItemLayout = layout.findViewById(R.id.video_item_layout);
                tvTitle = layout.findViewById(R.id.tv_title);
                tvDuration = layout.findViewById(R.id.tv_duration);
                tvResolution = layout.findViewById(R.id.tv_resolution);
                ivVideoThumbnail = layout.findViewById(R.id.iv_video_thumb);
            } else {
                linearLayoutAdBanner = layout.findViewById(R.id.ll_ad_banner);
            }
        }


        void setItemActivated() {
            videoItemLayout.setBackgroundResource(R.drawable.selected_item);
        }

        void setItemDeactivated() {
            videoItemLayout.setBackgroundResource(R.color.colorWhite);
        }
    }

    public SXX_Video_Player_Video_Adapter(Context context, List<SXX_Video_Player_Video> items) {
        this.context = context;
        this.videos = items;

    }

    // Every fifth position (except the first) is a banner slot; all others are videos (type 0)
    @Override
    public int getItemViewType(int position) {
        return (position > 0 && position % BANNER_SPACING == 0) ? VIEW_TYPE_BANNER : 0;
    }

    @Override
    public int getItemCount() {
        int result = 0;

        // Once there are more than five videos, adds a banner after the first five and after each
        // four more, so that every video gets a row and no banner is last. Example: 12 videos give
        // 12 + 2 = 14 rows (banners at 5 and 10), and 14 videos give 14 + 3 = 17 rows (banners at
        // 5, 10 and 15). Exactly 5 videos give 5 rows and no banner.
        result += (videos.size() > 0 && videos.size() > BANNER_SPACING) ? ((videos.size() - 2) / (BANNER_SPACING - 1)) : 0;

        result += videos.size();
        return result;
    }


    // Maps an adapter position to an index in videos, skipping banner slots
    public int getRealPosition(int pos) {
        // Subtracts the number of banner rows before pos. For example, row 11 has banners 5 and 10
        // before it, so it maps to 11 - 2 = 9.
        return pos - (pos / BANNER_SPACING);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // Banner rows need nothing here. Their ad was added when the holder was created, and a
        // recycled banner holder keeps it.
        if (getItemViewType(position) == 0) {

            SXX_Video_Player_Video video = videos.get(getRealPosition(position));

            holder.tvTitle.setText(video.getTitle());
            holder.tvDuration.setText(video.getDuration());
            long videoSize = video.getSize();
            DecimalFormat precision = new DecimalFormat("0.00");
            float gigaSize;
            float kiloSize;
            float megaSize;

            // Sizes are divided by powers of 1024. For example, 1,572,864 bytes gives megaSize
            // 1.5, so the first test fails, gigaSize is below 1, and the text reads "1.50 Mb". In
            // the same way, 512,000 bytes gives "500.00 Kb".
            gigaSize = (videoSize / (1024.0f * 1024.0f * 1024.0f));
            kiloSize = (videoSize / 1024.0f);
            megaSize = (videoSize / (1024.0f * 1024.0f));
            if (megaSize < 1.0f) {

                holder.tvResolution.setText(precision.format(kiloSize) + " Kb");
            } else if (gigaSize < 1.0f) {
                holder.tvResolution.setText(precision.format(megaSize) + " Mb");
            } else if (gigaSize < 1024.0f) {
                holder.tvResolution.setText(precision.format(gigaSize) + " Gb");
            } else {
                holder.tvResolution.setVisibility(View.GONE);
            }

            Uri videoUri = SXX_Video_Player_ThumbUtil.getVideoContentUri(context, new File(video.getData()));
            VideoAndView videoAndView = new VideoAndView();
            videoAndView.uri = videoUri;
            videoAndView.imageView = holder.ivVideoThumbnail;

            // Cancelling the task left from this holder's previous binding keeps its late result,
            // a thumbnail for another video, out of this row. A new task is needed each time
            // because an AsyncTask can run only once.
            if (holder.asyncLoadThumbs == null) {
                holder.asyncLoadThumbs = new AsyncLoadThumbs();
            } else {
                holder.asyncLoadThumbs.cancel(true);
                holder.asyncLoadThumbs = new AsyncLoadThumbs();
            }
            holder.asyncLoadThumbs.execute(videoAndView);
            if (selectedItems.get(getRealPosition(position), false)) {
                holder.setItemActivated();
            } else {
                holder.setItemDeactivated();
            }

            // Shows the default image at once. When the task finishes, its Picasso request into
            // the same ImageView takes over from this one.
            Picasso.with(context).load(R.drawable.default_video).into(holder.ivVideoThumbnail);

        }
    }

    @Override
    public SXX_Video_Player_Video_Adapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(viewType == VIEW_TYPE_BANNER ? R.layout.sxx_video_player_item_banner : R.layout.sxx_video_player_item_video, parent, false);
        VideoViewHolder holder = new VideoViewHolder(layout, viewType);
        // Each banner holder is filled with a native ad once, when it is made.
        if (viewType == VIEW_TYPE_BANNER) {
            AdsManage.fbNativeAds(context, holder.linearLayoutAdBanner);
        }
        return holder;
    }

    public void removeItem(int position) {
        videos.remove(position);
        // position is a video's index, and the rows after it shift across the banner slots (whose
        // count may drop too), so every row is redrawn.
        notifyDataSetChanged();
    }

    /**
     * Example of the row it redraws: video 9 gives row 9 + 8 / 4 = 11. Video 0 gives (-1) / 4,
     * which Java truncates to 0, so row 0 is redrawn.
     */
    public void toggleSelection(int pos) {

        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        // pos is a video's index: redraw the row that shows it, past the banners before it.
        notifyItemChanged(pos + (pos - 1) / (BANNER_SPACING - 1));
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Returns video indices in ascending order, since SparseBooleanArray keeps its keys sorted.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }

        return items;
    }

    private class AsyncLoadThumbs extends AsyncTask<VideoAndView, Void, VideoAndView> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs off the main thread, so the thumbnail lookup for the video's content URI does not
         * block the UI thread.
         */
        @Override
        protected final VideoAndView doInBackground(VideoAndView... params) {

            VideoAndView videoAndView = params[0];

            videoAndView.thumbnail = SXX_Video_Player_ThumbUtil.getThumbnailPathForLocalFile(context, videoAndView.uri);
            return videoAndView;
        }

        @Override
        protected void onPostExecute(VideoAndView videoAndView) {

            // A cancelled task must not write into an ImageView that its holder now uses for
            // another video.
            if (!isCancelled()) {

                Uri videoUri = null;

                // If the thumbnail path is null, new File throws and the catch leaves videoUri
                // null. Picasso then only sets the placeholder.
                try {
                    videoUri = Uri.fromFile(new File(videoAndView.thumbnail));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Picasso.with(context).load(videoUri).placeholder(R.drawable.default_video).into(videoAndView.imageView);
            }
        }
    }

    /**
     * Carries the video's content URI into the background step and the thumbnail path out of it.
     * It also carries the target ImageView through to onPostExecute.
     */
    class VideoAndView {
        String thumbnail;
        Uri uri;
        ImageView imageView;
    }

}
