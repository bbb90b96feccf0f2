/*
 * Stand-in for the handset maker's canvas class, which the phone itself supplies and no registry
 * serves. It is a plain MIDP Canvas; getFont hands on to Font.getFont.
 */
package com.alcatelonetouchx;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public abstract class CanvasPlus extends Canvas {

    public static Font getFont(int face, int style, int size) {
        return Font.getFont(face, style, size);
    }
}
