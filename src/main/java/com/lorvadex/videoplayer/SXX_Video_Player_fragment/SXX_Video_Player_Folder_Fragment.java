/*
 * Shows the host tab activity's video folders as a vertical list and loads a native ad into a
 * container in the same layout. The list's touches are fed to a gesture detector. A confirmed tap
 * either opens a videos fragment for that folder or, while a contextual action mode is running,
 * toggles the row's selection. A long press starts that action mode. From the action mode, delete
 * drops the selected rows from the adapter, removes the folders on a background task and asks the
 * activity to reload. Details opens a bottom sheet for one folder or a summary of several.
 */
package com.lorvadex.videoplayer.SXX_Video_Player_fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvadex.videoplayer.R;
import com.lorvadex.videoplayer.SXX_Video_Player_adapter.SXX_Video_Player_Folder_Adapter;
import com.lorvadex.videoplayer.SXX_Video_Player_model.SXX_Video_Player_Folder;
import com.lorvadex.videoplayer.SXX_Video_Player_splash.Constant;
import com.lorvadex.videoplayer.SXX_Video_Player_ui.SXX_Video_Player_TabActivity;
import com.lorvadex.videoplayer.SXX_Video_Player_util.SXX_Video_Player_DataUtility;
import com.lorvadex.videoplayer.SXX_Video_Player_util.SXX_Video_Player_TheUtility;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SXX_Video_Player_Folder_Fragment extends Fragment implements RecyclerView.OnItemTouchListener, View.OnClickListener, ActionMode.Callback {

    /**
     * Starts empty, but onCreateView replaces it with the activity's static folder list, and that
     * same reference is handed to the adapter.
     */
    private List<SXX_Video_Player_Folder> folders = new ArrayList<>();
    private RecyclerView rvFolders;
    private SXX_Video_Player_Folder_Adapter folderAdapter;

    /**
     * Non-null only while the contextual selection mode runs. onClick, onLongPress and onPause all
     * branch on it, and onDestroyActionMode resets it.
     */
    private ActionMode actionMode;

    private Context context;
    private View view;
    private GestureDetectorCompat gestureDetector;
    LinearLayout native_ad_container;
    /**
     * Static, so every instance shares one ad. Each showNativeVidAd call replaces it, and
     * onAdLoaded compares against it to drop callbacks from older requests.
     */
    private static NativeAd nativeAd;
    private LinearLayout adView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        view = inflater.inflate(R.layout.sxx_video_player_fragment_folders, container, false);
        // Rows are looked up by adapter position in this list, so it must stay in step with what
        // the adapter shows.
        this.folders = SXX_Video_Player_TabActivity.folders;
        folderAdapter = new SXX_Video_Player_Folder_Adapter(context, folders);

        rvFolders = view.findViewById(R.id.rv_folders);

        native_ad_container = view.findViewById(R.id.native_ad_container);
        // A new ad request starts on each view creation; the ad is inflated into the container
        // later, when it loads.
        showNativeVidAd(getActivity(), native_ad_container);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvFolders.setLayoutManager(layoutManager);
        rvFolders.setHasFixedSize(true);
        rvFolders.setAdapter(folderAdapter);
        // The fragment listens to the list's touches only so the gesture detector can see them;
        // nothing is consumed here.
        rvFolders.addOnItemTouchListener(this);

        // Turns raw touch events into the confirmed taps and long presses handled by
        // RecyclerViewOnGestureListener.
        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener());

        return view;
    }

    @Override
    public void onPause() {
        // Finishing the mode runs onDestroyActionMode, which clears the adapter's selections, so a
        // selection does not outlast leaving the screen.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SXX_Video_Player_TabActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.folders));
    }

    public static SXX_Video_Player_Folder_Fragment newInstance() {
        return new SXX_Video_Player_Folder_Fragment();
    }

    @Override
    public void onClick(View view) {
        // The view is null when a tap lands outside every row, because it comes from
        // findChildViewUnder.
        if (view != null && view.getId() == R.id.folder_item) {
            int index = rvFolders.getChildAdapterPosition(view);
            if (actionMode != null) {
                toggleSelection(index);
                // Deselecting the last row ends the mode. With two selected, one tap leaves one
                // and keeps the mode; a second tap reaches zero and finishes it.
                if (folderAdapter.getSelectedItemCount() == 0) {
                    actionMode.finish();
                }
                return;
            }

            // The folder's path and name go to the videos fragment as arguments under these two
            // keys.
            Bundle bundle = new Bundle();
            bundle.putString("folder_path", folders.get(index).getPath());
            bundle.putString("folder_name", folders.get(index).getName());

            Fragment videos = new SXX_Video_Player_Videos_Fragment();
            videos.setArguments(bundle);

            FragmentTransaction transaction = getFragmentManager().beginTransaction().
                    setCustomAnimations(android.R.animator.fade_in, 0).
                    replace(R.id.flyt_show_frag, videos, "open_folder");

            // A back-stack entry is added only when the stack is empty. The first folder opened
            // can be backed out of to this list, and later replacements add no further entries.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                transaction.commit();
            } else {
                transaction.addToBackStack(null).commit();
            }
        }
    }

    private void toggleSelection(int index) {
        folderAdapter.toggleSelection(index);
        // Recomputes the count after each toggle so the action mode title always shows the current
        // number selected.
        actionMode.setTitle(getString(R.string.selected_count, folderAdapter.getSelectedItemCount()));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false lets the list keep handling scrolling; the detector only observes the
        // events.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_folder, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_delete:

                // Positions are read when the menu item is clicked and used later inside the
                // dialog callback.
                final List<Integer> selectedItemPositions = folderAdapter.getSelectedItems();
                new AlertDialog.Builder(getActivity())
                        .setTitle("Delete SXX_Video_Player_Folder")
                        .setMessage("Do you really want to Delete?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                List<String> folderPaths = new ArrayList<>();
                                // Each removal by position shifts the rows after it. Walking from
                                // the end keeps the earlier stored positions on their rows,
                                // provided the positions are in ascending order. The path is read
                                // before its row is removed.
                                for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                                    int position = selectedItemPositions.get(i);
                                    folderPaths.add(folders.get(position).getPath());
                                    folderAdapter.removeItem(position);
                                }
                                // The rows are already gone from the list here; the folders are
                                // deleted on disk afterwards, off the main thread.
                                new AsyncDeleteFolders().execute(folderPaths);
                                dialog.dismiss();
                                // Finishing the mode triggers onDestroyActionMode, which clears
                                // the now-stale selections.
                                actionMode.finish();
                            }
                        })
                        .setNegativeButton("Cancel", null).show();

                return true;
            case R.id.menu_details:

                final BottomSheetDialog detailsDialog;
                final ImageView btn_ok;
                View detailsView;

                // Exactly one selected folder gets the single-folder layout with name, path, count
                // and size. Zero or several get the summary layout.
                if (folderAdapter.getSelectedItemCount() == 1) {
                    detailsView = LayoutInflater.from(getActivity()).inflate(R.layout.sxx_video_player_dialog_detailfolder, null);

                    TextView folder_name = detailsView.findViewById(R.id.folder_name);
                    TextView folder_path = detailsView.findViewById(R.id.folder_path);
                    TextView total_videos = detailsView.findViewById(R.id.total_videos);
                    TextView size = detailsView.findViewById(R.id.size);
                    btn_ok = detailsView.findViewById(R.id.btn_ok);

                    List<Integer> selectedItems = folderAdapter.getSelectedItems();
                    // With one selection this loop runs once, filling the fields from that single
                    // folder.
                    for (int i = selectedItems.size() - 1; i >= 0; i--) {
                        int position = selectedItems.get(i);
                        folder_name.setText(folders.get(position).getName());
                        folder_path.setText(folders.get(position).getPath());
                        total_videos.setText(String.format(Locale.US, "%d", folders.get(position).getTotalVideos()));
                        size.setText(SXX_Video_Player_TheUtility.humanReadableByteCount(folders.get(position).getTotalSize(), false));
                    }
                } else {
                    detailsView = LayoutInflater.from(getActivity()).inflate(R.layout.sxx_video_player_dialog_detailmultiplefolder, null);

                    TextView video_size = detailsView.findViewById(R.id.video_size);
                    btn_ok = detailsView.findViewById(R.id.btn_ok);

                    TextView total_selected = detailsView.findViewById(R.id.total_selected);

                    total_selected.setText("" + folderAdapter.getSelectedItemCount());
                    // Kept as a long so that summing large folders does not overflow; for example,
                    // two 1.5 GB folders total about 3 GB, past the int range.
                    long videoSize = 0;
                    List<Integer> selectedItems = folderAdapter.getSelectedItems();
                    for (int i = selectedItems.size() - 1; i >= 0; i--) {
                        int position = selectedItems.get(i);
                        videoSize = videoSize + (folders.get(position).getTotalSize());
                    }
                    video_size.setText(SXX_Video_Player_TheUtility.humanReadableByteCount(videoSize, false));
                }

                detailsDialog = new BottomSheetDialog(getActivity());
                detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                detailsDialog.setContentView(detailsView);
                // Set after the content view so the sheet spans the full width and only wraps its
                // height.
                detailsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                detailsDialog.show();

                btn_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        detailsDialog.dismiss();
                    }
                });
                // Details leaves the action mode open and returns false below, while delete
                // returns true.
                break;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the reference lets the next long press start a fresh action mode.
        actionMode = null;
        folderAdapter.clearSelections();
    }

    /**
     * Receives one list of folder paths, deletes those folders in the background and then triggers
     * a reload of the activity's lists.
     */
    public class AsyncDeleteFolders extends AsyncTask<List<String>, Void, Void> {
        // Taken when the task is made, so the delete and the reload still reach the activity
        // after this fragment has left it.
        private final SXX_Video_Player_TabActivity activity = (SXX_Video_Player_TabActivity) getActivity();

        @Override
        protected void onPreExecute() {

        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<String>... folderPaths) {
            SXX_Video_Player_DataUtility dataUtility = new SXX_Video_Player_DataUtility(activity);
            // Only the first list passed to execute is used.
            dataUtility.deleteFolders(folderPaths[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the deletion, so the reload sees the folders already
            // removed.
            activity.loadVideosAndFoldersList(true);
        }
    }

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only once a double tap is ruled out, and passes a possibly null view into
            // onClick, which ignores null.
            onClick(rvFolders.findChildViewUnder(e.getX(), e.getY()));
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View view = rvFolders.findChildViewUnder(e.getX(), e.getY());
            // A long press during an active mode, or outside every row, does nothing.
            if (actionMode != null || view == null) {
                return;
            }
            // Started before the toggle, because toggleSelection sets the title on this action
            // mode.
            actionMode = getActivity().startActionMode(SXX_Video_Player_Folder_Fragment.this);
            toggleSelection(rvFolders.getChildAdapterPosition(view));
            super.onLongPress(e);
        }
    }

    public void showNativeVidAd(final Context mContext, final LinearLayout mBannerContainer) {

        // Replacing the static ad makes any earlier request's onAdLoaded fail its identity check
        // and return early.
        nativeAd = new NativeAd(mContext, Constant.fb_native);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores a load callback from an ad that has since been replaced by a newer
                // request, or that comes after this list has left its activity.
                if (SXX_Video_Player_Folder_Fragment.nativeAd == null || SXX_Video_Player_Folder_Fragment.nativeAd != ad || !isAdded()) {
                    return;
                }
                inflateAd(SXX_Video_Player_Folder_Fragment.nativeAd, mBannerContainer);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });
        SXX_Video_Player_Folder_Fragment.nativeAd.loadAd();
    }

    private void inflateAd(NativeAd nativeAd, final LinearLayout mBannerContainer) {
        // Clears any earlier view binding before this ad is bound to a new layout.
        nativeAd.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, mBannerContainer, false);
        // Each successful load adds a freshly inflated ad layout to the container.
        mBannerContainer.addView(adView);
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
        // Index 0 places the ad choices control first inside its container.
        adChoicesContainer.addView(adChoicesView, 0);
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no call
        // to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button are registered as clickable; the media and
        // icon views are passed separately for the ad to fill.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }
}
