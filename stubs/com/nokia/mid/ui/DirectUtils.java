// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
// only the member the game calls. On a Nokia phone the real class is used instead.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
