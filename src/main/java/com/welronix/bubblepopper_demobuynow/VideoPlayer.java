package com.welronix.bubblepopper_demobuynow;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Director;

/**
 * Plays a full-screen video over the game, then runs a Runnable on the engine thread. The end of
 * the video and a video that cannot play are treated alike.
 */
public class VideoPlayer {

    public enum FitType {
        SCALE_TO_FILL
    }

    /**
     * The file is found the way sounds are: through the universal file map to a raw resource.
     * Both flags are given false by the game: no controls and no skipping, which is how it plays.
     */
    public static void playVideo(String fileName, FitType fit, boolean showControls, boolean skippable, final Runnable onFinished) {
        final ConcreteApplication app = ConcreteApplication.getConcreteApplication();
        String mapped = (String) Layout.getUniversalFileMap().get(fileName);
        int id = app.getResources().getIdentifier(mapped.substring(0, mapped.lastIndexOf('.')), "raw", app.getPackage());
        final Uri uri = Uri.parse("android.resource://" + app.getPackage() + "/" + id);
        app.runOnUiThread(new Runnable() {
            public void run() {
                final VideoView video = new VideoView(app);
                final boolean[] ended = { false };
                final Runnable end = new Runnable() {
                    public void run() {
                        if (!ended[0]) {
                            ended[0] = true;
                            app.getFrame().removeView(video);
                            Director.runOnMainThread(onFinished);
                        }
                    }
                };
                video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer player) {
                        end.run();
                    }
                });
                video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer player, int what, int extra) {
                        end.run();
                        return true;
                    }
                });
                app.getFrame().addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                video.setVideoURI(uri);
                video.start();
            }
        });
    }
}
