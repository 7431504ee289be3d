/*
 * Plays one media address with ExoPlayer in a PlayerView. onViewCreated reads and checks the
 * address, applies the resize mode and system-bar flags for the current orientation, and replaces
 * the process-wide HTTPS socket factory. initializePlayer builds and prepares the player, and
 * releasePlayer tears it down after saving the position, window and play-when-ready state, so the
 * next initializePlayer resumes where playback stopped. The API level decides the lifecycle
 * points: onStart and onStop above Android M, onResume and onPause at M or below.
 */
package com.weltatra.app.ui.player;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;
import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.ui.AbstractFragment;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class PlayerFragment extends AbstractFragment {
    public final static String EXTRA_VIDEO_URL = "PlayerFragment.videoURL";
    private PlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Saved by releasePlayer and restored by initializePlayer; playWhenReady starts true, so a
     * fresh player begins playing once it is prepared.
     */
    private boolean playWhenReady = true;
    private int currentWindow;
    private long playbackPosition;
    private String videoURL = "";

    public PlayerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_player, parent, false);
        playerView = rootview.findViewById(R.id.video_view);

        return rootview;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle == null) {
            requireActivity().finish();
            return;
        }

        videoURL = bundle.getString(EXTRA_VIDEO_URL);

        if (TextUtils.isEmpty(videoURL))
        {
            requireActivity().finish();
            return;
        }

        // A freshly created view starts from the first window at position 0.
        playbackPosition = 0;
        currentWindow = 0;

        setOrientation();

        // Runs in onViewCreated, before onStart or onResume builds the player.
        useDefaultSSLSocketFactory();
    }

    @Override
    public void onEvent(boolean success, EventType eventType, long timeLeft, String message) {

    }

    private void initializePlayer() {
        // A fragment opened without a video address has already finished its activity
        if (TextUtils.isEmpty(videoURL)) {
            return;
        }
        // The player is built once and kept across calls; only a new one needs the view binding
        // and the saved play-when-ready state.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getActivity()).build();
            playerView.setPlayer(player);

            player.setPlayWhenReady(playWhenReady);
        }

        // The media item is set and prepared on every call, then playback seeks to the saved
        // window and position, which are 0 and 0 on first start.
        MediaItem mediaItem = buildMediaItem(Uri.parse(videoURL));
        player.setMediaItem(mediaItem);

        player.prepare();
        player.seekTo(currentWindow, playbackPosition);
    }

    private MediaItem buildMediaItem(Uri uri) {
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.setUri(uri);

        // Checks run in order mp3, mp4, m3u8, and the first substring match wins. For example,
        // "mp3list.m3u8" is tagged as audio. If nothing matches, no MIME type is set. An address
        // without a path is judged by its extension parameter alone.
        String lastPathSegment = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
        if (lastPathSegment.contains("mp3") || (uri.getQueryParameter("extension") != null && uri.getQueryParameter("extension").equals("mp3"))){
            mediaItemBuilder.setMimeType("audio");
        }else if (lastPathSegment.contains("mp4") || (uri.getQueryParameter("extension") != null && uri.getQueryParameter("extension").equals("mp4"))){
            mediaItemBuilder.setMimeType("application/mp4");
        }else if (lastPathSegment.contains("m3u8") || (uri.getQueryParameter("extension") != null && uri.getQueryParameter("extension").equals("m3u8"))){
            mediaItemBuilder.setMimeType("application/x-mpegURL");
        }

        return mediaItemBuilder.build();
    }

    /**
     * State is saved before release so initializePlayer can resume. Nulling the field tells
     * onResume and the next initializePlayer that a new player is needed.
     */
    private void releasePlayer() {
        if (player != null) {

            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            player.release();
            player = null;
        }
    }

    /**
     * Landscape variant: hides the status bar and the navigation bar, and sticky immersive mode
     * hides the bars again after they are swiped in.
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUiFullScreen() {
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Portrait variant: the same flags except SYSTEM_UI_FLAG_FULLSCREEN, so the status bar stays
     * visible while navigation is hidden.
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void setOrientation() {
        // Landscape stretches the video to the view's size, ignoring its aspect ratio, and goes
        // full screen; portrait fits the whole frame inside the view.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            hideSystemUiFullScreen();
        } else {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            hideSystemUi();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setOrientation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above M the player lives from onStart to onStop, so it stays available while the
        // fragment is visible but paused.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // At M or below the player is created here; above M it is created here only when none
        // exists, so the player from onStart is not rebuilt.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Release mirrors creation: onPause at M or below, onStop above.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The new factory becomes the default for every HttpsURLConnection created afterwards in the
     * process, not only for this fragment. If the algorithm is unavailable or init fails, the
     * stack trace is printed and the previous default stays.
     */
    private static void useDefaultSSLSocketFactory() {
        // Install a socket factory backed by the platform's default trust managers
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
