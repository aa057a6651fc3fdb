// Device stand-in: the Nokia phone's full-screen canvas, which no registry serves. A MIDP canvas in
// full screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
  protected FullCanvas()
  {
    setFullScreenMode(true);
  }
}
