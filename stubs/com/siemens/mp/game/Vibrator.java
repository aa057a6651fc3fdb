// Device stand-in: the Siemens phone's vibrator, which no registry serves. It writes to standard
// output how long the phone would vibrate.
package com.siemens.mp.game;

public class Vibrator
{
  public static void triggerVibrator(int duration)
  {
    System.out.println("Vibrator: vibrates for " + duration + " ms");
  }
}
