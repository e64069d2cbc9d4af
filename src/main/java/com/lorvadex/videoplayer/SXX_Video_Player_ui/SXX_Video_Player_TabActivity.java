/*
 * A tab screen with three labels (folders, videos, recent) that swaps one fragment at a time into
 * a single container. onCreate shows the folder fragment at once and starts a background load.
 * That load fills two public static lists that any other code can read. When the load ends, the
 * folder fragment is shown again. Tapping the videos or recent label first starts an interstitial
 * ad load. The recent tab reuses the videos fragment, marked with a "history" argument.
 */
package com.lorvadex.videoplayer.SXX_Video_Player_ui;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvadex.videoplayer.R;
import com.lorvadex.videoplayer.SXX_Video_Player_fragment.SXX_Video_Player_Folder_Fragment;
import com.lorvadex.videoplayer.SXX_Video_Player_fragment.SXX_Video_Player_Videos_Fragment;
import com.lorvadex.videoplayer.SXX_Video_Player_model.SXX_Video_Player_Folder;
import com.lorvadex.videoplayer.SXX_Video_Player_model.SXX_Video_Player_Video;
import com.lorvadex.videoplayer.SXX_Video_Player_splash.Constant;
import com.lorvadex.videoplayer.SXX_Video_Player_util.SXX_Video_Player_DataUtility;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SXX_Video_Player_TabActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Static, so the lists outlive this activity. Each load replaces a list whole instead of
     * editing it. Both lists start empty until the first load finishes.
     */
    public static List<SXX_Video_Player_Folder> folders = new ArrayList<>();
    public static List<SXX_Video_Player_Video> videos = new ArrayList<>();
    /**
     * False between onResume and onPause, true after onPause.
     */
    public boolean isStopped = false;
    FrameLayout flyt_show_frag;
    /**
     * The labels act as tab buttons: the selected one is coloured black and the other two white.
     */
    TextView ll_video,ll_folder,ll_recent;
    private ProgressBar prgsLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sxx_video_player_tab);

        ll_folder = findViewById(R.id.ll_folder);
        ll_video = findViewById(R.id.ll_video);
        ll_recent = findViewById(R.id.ll_recent);

        ll_folder.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        ll_recent.setOnClickListener(this);

        flyt_show_frag = findViewById(R.id.flyt_show_frag);

            // The fullscreen flag is OR-ed into the existing window flags, so flags already set
            // are kept.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);

        prgsLoading = findViewById(R.id.loading);
        // Hidden until the load's onPreExecute shows it.
        prgsLoading.setVisibility(View.INVISIBLE);


        // The load runs in the background, so the fragment below is shown first with whatever the
        // static lists already hold (empty on a first launch). onPostExecute then replaces it.
        loadVideosAndFoldersList(false);

        ll_folder.setTextColor(getResources().getColor(R.color.black));
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, 0)
                .replace(R.id.flyt_show_frag,
                        SXX_Video_Player_Folder_Fragment.newInstance(),"folders")
                .commit();



    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isStopped = true;
    }

    /**
     * A new task is built on each call because an AsyncTask instance can be executed only once.
     * The flag becomes the task's single parameter.
     */
    public void loadVideosAndFoldersList(boolean isRefresh){
        new AsyncLoadVideosAndFolder().execute(isRefresh);
    }


    public void setActionBarTitle(String title){
        getSupportActionBar().setTitle(title);
    }


    /**
     * Fetches videos and folders off the UI thread, then always puts the folder fragment back and
     * highlights its label, whichever tab is selected.
     */
    private class AsyncLoadVideosAndFolder extends AsyncTask<Boolean, Void, Void> {
        boolean isRefresh;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work starts.
            prgsLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(final Boolean... params) {
            // The one Boolean passed by loadVideosAndFoldersList.
            isRefresh = params[0];
            SXX_Video_Player_DataUtility util = new SXX_Video_Player_DataUtility(SXX_Video_Player_TabActivity.this);
            // Assigned on the background thread, so the UI can still see the previous lists until
            // each new one is assigned whole.
            videos = util.fetchAllVideos();
            List<SXX_Video_Player_Folder> loaded = util.fetchAllFolders();
            // Sorts by name with String.compareTo, which is case-sensitive: "Zoo" sorts before
            // "apps". A folder with a null name throws here. The list is sorted before it is
            // shared, so the UI never reads it while it is being sorted.
            Collections.sort(loaded, new Comparator<SXX_Video_Player_Folder>() {
                public int compare(SXX_Video_Player_Folder obj1, SXX_Video_Player_Folder obj2) {
                    return obj1.getName().compareTo(obj2.getName());
                }
            });
            folders = loaded;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            prgsLoading.setVisibility(View.INVISIBLE);
            // Resets the tab colours to match the folder fragment that is about to be shown.
            ll_folder.setTextColor(getResources().getColor(R.color.black));
            ll_video.setTextColor(getResources().getColor(R.color.colorWhite));
            ll_recent.setTextColor(getResources().getColor(R.color.colorWhite));
            // The load may end after the activity has saved its state or been destroyed: the
            // list is still put up while it lives, and dropped once it is gone.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.flyt_show_frag, SXX_Video_Player_Folder_Fragment.newInstance(),"folders")
                    .commitAllowingStateLoss();
        }
    }


    /**
     * Builds a new ad object on each call and shows it as soon as it has loaded. Every other
     * callback is left empty, so a load error is ignored.
     */
    private void loadInterstitialAd() {

        InterstitialAd interstitialAd = new InterstitialAd(this, Constant.fb_interstitial);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });


        interstitialAd.loadAd();
    }

    /**
     * Same steps as loadInterstitialAd; onClick calls this one for the recent tab.
     */
    private void loadRecentInterstitialAd() {

        InterstitialAd interstitialAd = new InterstitialAd(this,Constant.fb_interstitial);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });


        interstitialAd.loadAd();
    }



    @Override
    public void onBackPressed() {
            // Nothing extra: back behaves as the default for the activity.
            super.onBackPressed();
    }

    /**
     * Picks a fragment class, a tag and the label colours from the tapped view. It builds the
     * fragment by reflection and then replaces the container's contents.
     */
    @Override
    public void onClick(View view) {

        Class fragmentClass;
        Fragment fragment = null;
        String tag = "";
        switch (view.getId()) {

            case R.id.ll_folder:

                ll_folder.setTextColor(getResources().getColor(R.color.black));
                ll_video.setTextColor(getResources().getColor(R.color.colorWhite));
                ll_recent.setTextColor(getResources().getColor(R.color.colorWhite));

                fragmentClass = SXX_Video_Player_Folder_Fragment.class;
                tag="folders";
                break;

            case R.id.ll_video:

                loadInterstitialAd();

                ll_folder.setTextColor(getResources().getColor(R.color.colorWhite));
                ll_video.setTextColor(getResources().getColor(R.color.black));
                ll_recent.setTextColor(getResources().getColor(R.color.colorWhite));

                fragmentClass = SXX_Video_Player_Videos_Fragment.class;
                tag="videos";
                break;

            case R.id.ll_recent:

                loadRecentInterstitialAd();

                ll_folder.setTextColor(getResources().getColor(R.color.colorWhite));
                ll_video.setTextColor(getResources().getColor(R.color.colorWhite));
                ll_recent.setTextColor(getResources().getColor(R.color.black));

                // Recent uses the same class as videos. Only the "history" argument added below
                // tells the two apart.
                fragmentClass = SXX_Video_Player_Videos_Fragment.class;
                tag="history";
                break;


            // Any other view falls back to the videos fragment, and the tag stays "".
            default:
                fragmentClass = SXX_Video_Player_Videos_Fragment.class;
        }
        try {
            // Class.newInstance needs a public no-argument constructor. If it throws, the error is
            // only logged and fragment stays null.
            fragment = (Fragment) fragmentClass.newInstance();

            // For example, tapping recent sets tag "history", so the new fragment gets the bundle
            // {"history": "history"}.
            if("history".equals(tag))
            {
                Bundle bundle = new Bundle();
                bundle.putString("history", "history");
                fragment.setArguments(bundle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike onPostExecute, this uses plain commit. That throws IllegalStateException if it
        // runs after the activity has saved its state.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, 0)
                .replace(R.id.flyt_show_frag, fragment,tag)
                .commit();
    }
}
