// Device stand-in: the Siemens phone's melody player, which no registry serves. It plays nothing
// and writes to standard output what the phone would play.
package com.siemens.mp.game;

public class Melody
{
  private final int noteCount;
  private final int bpm;

  Melody(int noteCount, int bpm)
  {
    this.noteCount = noteCount;
    this.bpm = bpm;
  }

  public void play()
  {
    System.out.println("Melody: plays " + noteCount + " notes at " + bpm + " BPM");
  }
}
