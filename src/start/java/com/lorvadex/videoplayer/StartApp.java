package com.lorvadex.videoplayer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvadex.videoplayer.SXX_Video_Player_ui.SXX_Video_Player_TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The start: fills the host's media store from the folder that -Dvideos names (a row and file per
 * video, subfolders kept), runs the launcher activity and prints every folder row and the ad title.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Path root = Paths.get(System.getProperty("videos")).toAbsolutePath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            Path folder = root.getParent().relativize(file.getParent());
            TestSupport.addVideo("Movies/" + folder, file.getFileName().toString(), Files.readAllBytes(file), 0);
        }
        SXX_Video_Player_TabActivity activity = TestSupport.startTabs();
        RecyclerView folders = activity.findViewById(R.id.rv_folders);
        for (int i = 0; i < folders.getAdapter().getItemCount(); i++) {
            View row = TestSupport.row(folders, i);
            System.out.println(((TextView) row.findViewById(R.id.tv_folder_name)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.tv_total_videos)).getText());
        }
        System.out.println("Ad: " + ((TextView) activity.findViewById(R.id.native_ad_title)).getText());
    }
}
