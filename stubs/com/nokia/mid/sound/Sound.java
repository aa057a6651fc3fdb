// Device stand-in: the Nokia phone's sound player, which no registry serves. It plays nothing and
// writes to standard output what the phone would play.
package com.nokia.mid.sound;

public class Sound
{
  private final int dataLength;
  private final int type;

  public Sound(byte[] data, int type)
  {
    this.dataLength = data.length;
    this.type = type;
  }

  public void play(int loop)
  {
    System.out.println("Sound: plays " + dataLength + " bytes of type " + type + " sound, " + loop + " time(s)");
  }
}
