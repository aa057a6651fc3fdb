// Device stand-in: the Nokia phone's device control, which no registry serves. It writes to
// standard output how long the phone would vibrate.
package com.nokia.mid.ui;

public class DeviceControl
{
  public static void startVibra(int frequency, long duration)
  {
    System.out.println("Vibra: vibrates for " + duration + " ms at " + frequency + "%");
  }
}
