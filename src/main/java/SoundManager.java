/*
 * Plays the two MIDI tracks named in trackNames through one Player each. The constructor creates,
 * realizes and prefetches each player and sets its volume to 50. playTrack rewinds, prepares again
 * and starts a track, and stopTrack stops and releases it. As each player's listener, playerUpdate
 * clears or sets available and deviceReady when the device is lost or returns, and playTrack
 * checks both before starting.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener {
  public boolean available = false;
  private Player[] players;
  private VolumeControl[] volumeControls;
  private boolean deviceReady;
  public String[] trackNames = { "menu.mid", "background.mid" };
  public int trackCount;

  public SoundManager() {  
    this.trackCount = trackNames.length;

    createPlayers();

    available = true;
    deviceReady = true;
  }

  private void createPlayers() {

    players = new Player[trackCount];
    volumeControls = new VolumeControl[trackCount];

    // Each track is set up inside its own try blocks, so a missing resource or failed player
    // leaves that entry null while the other tracks still load.
    for (int i = 0; i < trackCount; i++) {
      try {
        InputStream in = getClass().getResourceAsStream("/" + trackNames[i]);
        if (i == 2) {
          players[i] = Manager.createPlayer(in, "audio/x-wav");
        } else {
          players[i] = Manager.createPlayer(in, "audio/midi");
        }
        
        if (players[i] != null) {
          players[i].realize();
          players[i].prefetch();
          // A loop count of 1 plays the track once; playTrack sets the count again for each play.
          players[i].setLoopCount(1);
        }
      } catch (Exception e) {}

      if (players[i] != null) {
        players[i].addPlayerListener(this);
      }

      try {
        volumeControls[i] = (VolumeControl) players[i]
            .getControl("VolumeControl");
        setVolume(i, 50);
      } catch (Exception e) {}
    }

  }

  private void setVolume(int track, int level) {
    try {
      volumeControls[track].setLevel(level);
    } catch (Exception ignored) {}
  }

  /**
   * Acts only on a started player. deallocate drops it back to REALIZED, so playTrack must
   * prefetch it again. The caller then waits 300 ms. If stop or deallocate throws, the pair is
   * tried once more.
   */
  public void stopTrack(int track) {

    if ((players[track] != null) 
        && (players[track].getState() == Player.STARTED)) {
      try {
        players[track].stop();
        players[track].deallocate();
        try {
        	Thread.sleep(300);
        } catch (Exception e) {}
      } catch (Exception r) {
        try {
          players[track].stop();
          players[track].deallocate();
        } catch (Exception ignored) {
          return;
        }
      }
    }
  }

  /**
   * A player in any other state, such as REALIZED after stopTrack, is left as it is.
   */
  private void rewindAndStop(int track) {
    try {
      if ((players[track].getState() == Player.STARTED) 
          || (players[track].getState() == Player.PREFETCHED)) {
        players[track].setMediaTime(0);
        players[track].stop();
        players[track].deallocate();
      }
    } catch (Exception ignored) {}
  }

  public void playTrack(int track, int volume, int loopCount) {
    setVolume(track, volume);
    // The player is rewound and released first, since a started player refuses setLoopCount.
    // It is prefetched again below, so a replay begins at time zero.
    rewindAndStop(track);

    try {
      players[track].setLoopCount(loopCount);
    } catch (Exception e) {
      return;
    }

    // Nothing starts while the device is reported unavailable. The realize and prefetch checks
    // bring a deallocated player back to PREFETCHED before start.
    if ((players[track] != null) && (available && deviceReady)) {
      try {
        if (players[track].getState() != Player.REALIZED) {
          players[track].realize();
        }
        
        if (players[track].getState() != Player.PREFETCHED) {
          players[track].prefetch();
        }
        players[track].start();
      } catch (Exception r) {
        return;
      }
      return;
    }

  }

  public void playerUpdate(Player player, String event, Object eventData) {
    if (event == PlayerListener.DEVICE_UNAVAILABLE) {
      available = false;
      deviceReady = false;
    } else if (event == PlayerListener.DEVICE_AVAILABLE) {
      available = true;
      deviceReady = true;
    }
    return;
  }
}
