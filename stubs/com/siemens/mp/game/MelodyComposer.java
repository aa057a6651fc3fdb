// Device stand-in: the Siemens phone's melody composer, which no registry serves. It counts the
// notes it is given, and the melody it makes says how many it would play.
package com.siemens.mp.game;

public class MelodyComposer
{
  private int noteCount;
  private int bpm;

  public void setBPM(int bpm)
  {
    this.bpm = bpm;
  }

  public void appendNote(int note, int length)
  {
    noteCount++;
  }

  public Melody getMelody()
  {
    return new Melody(noteCount, bpm);
  }
}
