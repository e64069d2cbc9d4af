/*
 * Lists videos in a RecyclerView and lets the user play, delete or inspect them. The list comes
 * from the tab activity's shared list, the saved history, or one folder, depending on the fragment
 * arguments. A gesture detector watches touches on the list and turns a single tap into onClick
 * and a long press into a contextual action mode. The field actionMode is non-null exactly while
 * that mode is open; in that state taps toggle selection instead of playing. onDestroyActionMode
 * clears both the field and the adapter's selections. Deletion removes rows on the UI thread, then
 * deletes by id in an AsyncTask and asks the activity to reload its lists.
 */
package com.lorvadex.videoplayer.SXX_Video_Player_fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvadex.videoplayer.R;
import com.lorvadex.videoplayer.SXX_Video_Player_adapter.SXX_Video_Player_Video_Adapter;
import com.lorvadex.videoplayer.SXX_Video_Player_model.SXX_Video_Player_Video;
import com.lorvadex.videoplayer.SXX_Video_Player_ui.SXX_Video_Player_TabActivity;
import com.lorvadex.videoplayer.SXX_Video_Player_ui.SXX_Video_Player_VideoPlayerActivity;
import com.lorvadex.videoplayer.SXX_Video_Player_util.SXX_Video_Player_DataUtility;
import com.lorvadex.videoplayer.SXX_Video_Player_util.SXX_Video_Player_RecentUtil;
import com.lorvadex.videoplayer.SXX_Video_Player_util.SXX_Video_Player_TheUtility;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SXX_Video_Player_Videos_Fragment extends Fragment implements RecyclerView.OnItemTouchListener, View.OnClickListener, ActionMode.Callback {
    private RecyclerView rvVideos;


    private View view;
    /**
     * Starts empty and keeps that empty list when the history branch gets null from getHistory.
     * The same object is handed to the adapter and later sent whole to the player.
     */
    private List<SXX_Video_Player_Video> videos = new ArrayList<>();

    private SXX_Video_Player_Video_Adapter videoAdapter;

    private GestureDetectorCompat gestureDetector;
    private Context context;

    private ActionMode actionMode;

    /**
     * Null means all videos. A non-null "history" string means the recent list. Otherwise
     * "folder_path" picks the folder. onCreateView, onResume and the delete handler all branch on
     * it the same way.
     */
    private Bundle fragArgs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        view = inflater.inflate(R.layout.sxx_video_player_fragment_videos_list, container, false);
        fragArgs = getArguments();

        if (fragArgs == null) {
            videos = SXX_Video_Player_TabActivity.videos;
        } else {
            if (fragArgs.getString("history") != null) {
                List<SXX_Video_Player_Video> history = SXX_Video_Player_RecentUtil.getHistory(context);
                if (history != null) {
                    videos = history;
                }
            } else {
                // Only reached when arguments exist without "history", so a missing "folder_path"
                // key passes null to fetchVideosByFolder.
                videos = new SXX_Video_Player_DataUtility(getActivity()).fetchVideosByFolder(fragArgs.getString("folder_path"));
            }


        }

        videoAdapter = new SXX_Video_Player_Video_Adapter(context, videos);
        rvVideos = view.findViewById(R.id.rv_videos);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        rvVideos.setLayoutManager(llm);
        rvVideos.setHasFixedSize(true);
        rvVideos.setAdapter(videoAdapter);


        // Replaces the manager set above with a fresh default LinearLayoutManager, which is also
        // vertical.
        rvVideos.setLayoutManager(new LinearLayoutManager(context));
        rvVideos.addOnItemTouchListener(this);
        // Created after the listener is registered, but touches only reach it once onCreateView
        // has returned, so onInterceptTouchEvent never sees it null.
        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener());

        return view;
    }

    @Override
    public void onPause() {
        // Finishing here runs onDestroyActionMode, so selections do not survive a pause.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Casts the host to the tab activity, so this fragment assumes it is always attached
        // there. The title follows the same argument rules that chose the list.
        if (fragArgs == null) {
            ((SXX_Video_Player_TabActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.all_videos));
        } else {
            if (fragArgs.getString("history") != null) {
                ((SXX_Video_Player_TabActivity) getActivity()).setActionBarTitle(context.getResources().getString(R.string.history));
            } else {
                ((SXX_Video_Player_TabActivity) getActivity()).setActionBarTitle(fragArgs.getString("folder_name"));
            }


        }

    }

    /**
     * Sets no arguments, so an instance made here shows the tab activity's full video list.
     */
    public static SXX_Video_Player_Videos_Fragment newInstance() {
        return new SXX_Video_Player_Videos_Fragment();
    }

    @Override
    public void onClick(View view) {
        // onSingleTapConfirmed passes the result of findChildViewUnder, which is null when the tap
        // lands between or below rows.
        if (view != null) {
            switch (view.getId()) {
                case R.id.video_item: {
                    // Gives -1 (NO_POSITION) if the view is no longer bound to an item.
                    // playVideo's position >= 0 check then makes the tap do nothing.
                    int index = rvVideos.getChildAdapterPosition(view);

                    // While an action mode is open a tap toggles selection instead of playing, and
                    // clearing the last selection ends the mode. toggleSelection takes the
                    // adapter position; playback takes the video's index.
                    if (actionMode != null) {
                        toggleSelection(index);
                        actionMode.invalidate();
                        if (videoAdapter.getSelectedItemCount() == 0) {
                            actionMode.finish();
                        }

                    } else {
                        playVideo(videoAdapter.getRealPosition(index));
                    }
                    break;
                }


            }

        }
    }

    private void playVideo(int position) {
        // isAdded avoids starting an activity from a detached fragment. The negative check filters
        // NO_POSITION.
        if (isAdded() && position >= 0) {

            Intent videoIntent = new Intent(getActivity(), SXX_Video_Player_VideoPlayerActivity.class);
            // A video with a null data path is silently not played.
            if (videos.get(position).getData() != null) {
                Bundle args = new Bundle();
                args.putInt("video_index", position);
                // Sends the whole list plus the chosen index, so the player can move between
                // entries. The cast assumes the List implementation is Serializable.
                args.putSerializable("video_list", (Serializable) videos);
                videoIntent.putExtra("video_info", args);
                startActivity(videoIntent);
            }


        }

    }

    /**
     * Maps the given adapter position through getRealPosition before toggling, then shows the new
     * selected count as the title.
     */
    private void toggleSelection(int position) {
        videoAdapter.toggleSelection(videoAdapter.getRealPosition(position));
        actionMode.setTitle(getString(R.string.selected_count, videoAdapter.getSelectedItemCount()));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Only feeds the detector. Returning false never claims the gesture, so the RecyclerView
        // still scrolls and the detector decides what counts as a tap or long press.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Uses the confirmed single tap rather than onSingleTapUp, so the first tap of a
            // double tap does not trigger playback.
            onClick(rvVideos.findChildViewUnder(event.getX(), event.getY()));
            return super.onSingleTapConfirmed(event);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            final View view = rvVideos.findChildViewUnder(e.getX(), e.getY());
            // A long press while a mode is already open, or on empty space, is ignored. Only the
            // path that opens the mode reaches super.onLongPress.
            if (actionMode == null) {
                if (view != null) {
                    // startActionMode calls onCreateActionMode, and the returned mode is stored
                    // before toggleSelection, which needs it to set the title.
                    actionMode = getActivity().startActionMode(SXX_Video_Player_Videos_Fragment.this);
                    toggleSelection(rvVideos.getChildAdapterPosition(view));
                } else {
                    return;
                }
            } else {
                return;
            }
            super.onLongPress(e);
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_video, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // With exactly one selection the first menu item is shown, and with more it is hidden. At
        // zero the item keeps its previous visibility, though onClick finishes the mode once the
        // count reaches zero.
        if (videoAdapter.getSelectedItemCount() == 1) {
            menu.getItem(0).setVisible(true);
        } else if (videoAdapter.getSelectedItemCount() > 1) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

        // Read once before the switch. The delete dialog's listener holds this same list when the
        // user confirms later.
        final List<Integer> selectedItemPositions = videoAdapter.getSelectedItems();
        switch (item.getItemId()) {
            case R.id.menu_play: {
                // Uses the first selected position. If the first item was hidden by
                // onPrepareActionMode it cannot be tapped with more than one selection.
                playVideo(selectedItemPositions.get(0));
                return true;
            }
            case R.id.menu_delete: {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Delete SXX_Video_Player_Video")
                        .setMessage("Do you really want to Delete?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                List<Long> ids = new ArrayList<>();

                                // Walks the selected positions from the end back to the start. If
                                // they are in ascending order, each removal leaves the lower
                                // positions still to be handled unchanged.
                                for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                                    int itemPosition = selectedItemPositions.get(i);
                                    // The id is read before the row is removed, so it belongs to
                                    // the video the user selected.
                                    ids.add(videos.get(itemPosition).get_ID());
                                    videoAdapter.removeItem(itemPosition);
                                    // Only on the recent list is a position also a history position.
                                    if (fragArgs != null && fragArgs.getString("history") != null) {
                                        SXX_Video_Player_RecentUtil.removeItemAt(context, itemPosition);
                                    }
                                }
                                // The ids go to the database deletion off the UI thread.
                                // mode.finish then runs onDestroyActionMode, which clears the
                                // adapter's selections.
                                new AsyncDeleteVideos().execute(ids);
                                dialog.dismiss();
                                mode.finish();
                            }
                        })
                        .setNegativeButton("Cancel", null).show();

                return true;


            }
            case R.id.menu_details: {

                View layout;
                ImageView ivButtonOk;
                // One selection fills the full details layout. Any other count shows only the
                // count and the combined size.
                if (videoAdapter.getSelectedItemCount() == 1) {
                    // Get a LayoutInflater for the activity
                    LayoutInflater inflater = LayoutInflater.from(getActivity());

                    layout = inflater.inflate(
                            R.layout.sxx_video_player_dialog_detailvideos, null
                    );

                    TextView videoTitle
                            = layout.findViewById(R.id.video_title);

                    TextView videoName

                            = layout.findViewById(R.id.video_name);

                    TextView videoPath
                            = layout.findViewById(R.id.video_path);

                    TextView videoDateAdded
                            = layout.findViewById(R.id.video_date_added);

                    TextView videoMime
                            = layout.findViewById(R.id.video_mime);

                    TextView videoResolution
                            = layout.findViewById(R.id.video_resolution);
                    TextView videoDuration
                            = layout.findViewById(R.id.video_duration);

                    TextView videoSize
                            = layout.findViewById(R.id.video_size);

                    ivButtonOk = layout.findViewById(R.id.btn_ok);


                    // With a single selection this loop runs once. Each pass overwrites every
                    // field, so only the last position walked would remain.
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int itemPosition = selectedItemPositions.get(i);
                        videoTitle.setText(videos.get(itemPosition).getTitle());
                        videoName.setText(videos.get(itemPosition).getName());
                        videoPath.setText(videos.get(itemPosition).getData());
                        videoDateAdded.setText(videos.get(itemPosition).getDateAdded());
                        videoMime.setText(videos.get(itemPosition).getMime());
                        videoResolution.setText(videos.get(itemPosition).getResolution());
                        videoDuration.setText(videos.get(itemPosition).getDuration());
                        videoSize.setText(videos.get(itemPosition).getSizeReadable());
                    }
                } else {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());

                    layout = inflater.inflate(
                            R.layout.sxx_video_player_dialog_detailmultiplevideo, null
                    );
                    TextView videoSize
                            = layout.findViewById(R.id.video_size);
                    ivButtonOk = layout.findViewById(R.id.btn_ok);
                    TextView totalSelected
                            = layout.findViewById(R.id.total_selected);

                    totalSelected.setText("" + videoAdapter.getSelectedItemCount());

                    long videoSizes = 0;


                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        // Summed as a long. For example, sizes of 1000 and 2500 give 3500 before
                        // formatting.
                        videoSizes = videoSizes + videos.get(selectedItemPositions.get(i)).getSize();
                    }
                    videoSize.setText(SXX_Video_Player_TheUtility.humanReadableByteCount(videoSizes, false));


                }

                // Initialize a new bottom sheet dialog
                final Dialog detailsDialog = new BottomSheetDialog(getActivity());

                // Called before setContentView, since a window feature must be requested before
                // content is set.
                detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // Set the custom layout as the dialog content
                detailsDialog.setContentView(layout);
                // Widens the sheet to the screen width while its height wraps the inflated layout.
                detailsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                detailsDialog.show();


                // The listener is attached after show(), and it only dismisses the dialog, which
                // leaves the action mode open.
                ivButtonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailsDialog.dismiss();
                    }
                });


            }
        }
        // Reached by the details case, which has no return of its own, and by any unknown item id.
        // This tells the framework the click was not handled.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field lets the next long press open a new mode and lets taps play again.
        actionMode = null;
        videoAdapter.clearSelections();
    }

    /**
     * Takes a single list of ids in params[0]. onPostExecute runs on the UI thread after the
     * deletion to refresh the activity's data.
     */
    public class AsyncDeleteVideos extends AsyncTask<List<Long>, Void, Void> {
        // Taken when the task is made, so the delete and the reload still reach the activity
        // after this fragment has left it.
        private final SXX_Video_Player_TabActivity activity = (SXX_Video_Player_TabActivity) getActivity();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(List<Long>... params) {
            new SXX_Video_Player_DataUtility(activity).deleteVideos(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Reloads the activity's lists after the deletion. The argument is passed as true.
            activity.loadVideosAndFoldersList(true);
        }

    }


}
