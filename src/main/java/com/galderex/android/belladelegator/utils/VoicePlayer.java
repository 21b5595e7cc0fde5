package com.galderex.android.belladelegator.utils;

import android.media.MediaPlayer;

public class VoicePlayer
{
  private String path;
  private boolean isPlayerPause = false;
  private MediaPlayer player = new MediaPlayer();

  public VoicePlayer(MediaPlayer.OnCompletionListener onCompletionListener)
  {
    player.setOnCompletionListener(onCompletionListener);
  }

  /**
   * A new path is loaded only when playback next starts after a stop.
   */
  public void setPath(String path)
  {
    this.path = path;
  }

  public String getPath()
  {
    return path;
  }

  public void startPlaying()
  {
    try
    {
      // Resuming from a pause skips setDataSource and prepare and continues the already prepared
      // source.
      if (!isPlayerPause)
      {
        player.setDataSource(path);
        player.prepare();
      }

      player.start();
      isPlayerPause = false;
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public boolean isPlayerPlaying()
  {
    return player.isPlaying();
  }

  public void pausePlaying()
  {
    player.pause();
    isPlayerPause = true;
  }

  public void stopPlaying()
  {
    try
    {
      player.stop();
      player.reset();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    // After a reset the next start must load and prepare the source again
    isPlayerPause = false;
  }

  /**
   * Frees the native player; the owner calls it when it is destroyed and uses this one no more.
   */
  public void release()
  {
    player.release();
  }
}
