/*
 * Plays one looping music track from the app's assets through a MediaPlayer that is prepared
 * asynchronously. load stores the asset path and reload builds a fresh player for it; onPrepared
 * then marks it ready through mInited, starts or stops it according to mPlaying, and reapplies the
 * stored volume. start, stop, pause and setVolume touch the player only while mInited is true, and
 * start otherwise rebuilds it through reload. mPlaying holds the requested state, so a request
 * made before preparation ends takes effect when it ends.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

public class MusicPlayer implements MediaPlayer.OnPreparedListener {
  private final String TAG = "MUSIC";

  private MediaPlayer mMediaPlayer;
  private AudioManager mAudioMgr;
  private String mMusicPath = null;
  private Context mContext;
  //---------------------------------------------------------------------------
  private boolean mInited = false, mPlaying = true;
  /**
   * Kept apart from the player so each new preparation can reapply it; 1.0 is full volume.
   */
  private float mVolume = 1.0f;

  //---------------------------------------------------------------------------

  public MusicPlayer(Context context) {
    mContext = context;
    mAudioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }

  public void load(String path) {
    mMusicPath = path;
    reload();
  }

  /**
   * Does nothing until load has given a path; any failure, such as a missing asset, is only
   * logged.
   */
  public void reload() {
    try {
      if (mMusicPath != null) {
        // Frees the previous player so only one plays at a time.
        if (mMediaPlayer != null) release();

        Log.i(TAG, "load music:" + mMusicPath);
        AssetFileDescriptor assetFd = mContext.getAssets().openFd(mMusicPath);

        mMediaPlayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
          mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        else {
          AudioAttributes playbackAttributes = new AudioAttributes.Builder()
              .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
              .setUsage(AudioAttributes.USAGE_MEDIA)
              .build();
          mMediaPlayer.setAudioAttributes(playbackAttributes);
        }
        // The asset descriptor points into the app package, so the offset and length pick out just
        // this file.
        mMediaPlayer.setDataSource(
            assetFd.getFileDescriptor(),
            assetFd.getStartOffset(),
            assetFd.getLength());
        // The player keeps its own copy of the descriptor.
        assetFd.close();
        mMediaPlayer.setLooping(true);

        mMediaPlayer.prepareAsync();
        mMediaPlayer.setOnPreparedListener(this);
        mInited = false;
      }
    } catch (Exception exc) {
      Log.e(TAG, exc.getMessage());
    }
  }

  public void release() {
    if (mMediaPlayer != null) {
      if (mMediaPlayer.isPlaying()) {
        mMediaPlayer.stop();
      }
      mMediaPlayer.reset();
      mMediaPlayer.release();
    }
    mMediaPlayer = null;
    mInited = false;
  }

  public void start() {
    // isMusicActive is true while any music plays on the device, in which case nothing is started
    // here.
    if (mAudioMgr != null && !mAudioMgr.isMusicActive()) {
      if (mMediaPlayer != null && mInited) {
        mMediaPlayer.start();
      } else {
        reload();
      }

      Log.i(TAG, "music start:" + mMusicPath);
    }

    // Set even when nothing started, so a preparation still pending will start playback when it
    // completes.
    mPlaying = true;
  }

  public void stop() {
    mPlaying = false;
    if (mMediaPlayer != null && mInited) {
      mMediaPlayer.stop();
      // A stopped player must be prepared again, which start() does through reload().
      mInited = false;
    }
    Log.i(TAG, "music stop");
  }

  /**
   * A paused player stays prepared, so a later start resumes it with mMediaPlayer.start() from the
   * same position.
   */
  public void pause() {
    mPlaying = false;
    if (mMediaPlayer != null && mInited) {
      mMediaPlayer.pause();
    }
  }

  /**
   * The same factor, 0.0 to 1.0, goes to both channels; it is stored even when no player is ready,
   * for onPrepared to apply.
   */
  public void setVolume(float volume) {
    try {
      if (mMediaPlayer != null && mInited) {
        mMediaPlayer.setVolume(volume, volume);
      }
      mVolume = volume;
    } catch (Exception ex) {
      Log.w("Music Player", ex);
    }
  }

  // events
  //-------------------------------------------------------------------------
  @Override
  public void onPrepared(MediaPlayer mp) {
    mInited = true;
    if (mPlaying)
      mMediaPlayer.start();
    else {
      mMediaPlayer.stop();
      mInited = false;
    }
    setVolume(mVolume);
  }

  //-------------------------------------------------------------------------
  public boolean isPlaying() {
    return mPlaying;
  }

  public float getVolume() {
    return mVolume;
  }

}
