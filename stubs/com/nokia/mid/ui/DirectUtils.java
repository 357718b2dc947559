/*
 * Maps the Nokia flip and half-turn flags onto MIDP drawRegion transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils, written for this game from its calls:
 * hands out a DirectGraphics that draws through MIDP 2.0 Graphics.drawRegion transforms.
 */
public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                boolean h = (manipulation & FLIP_HORIZONTAL) != 0;
                boolean v = (manipulation & FLIP_VERTICAL) != 0;
                // Quarter turns are ignored here, unlike Nokia's DirectGraphics, which rotates
                // images for ROTATE_90 and ROTATE_270.
                if ((manipulation & 0x1FF) == ROTATE_180) {
                    h = !h;
                    v = !v;
                }
                int transform = Sprite.TRANS_NONE;
                if (h && v) {
                    transform = Sprite.TRANS_ROT180;
                } else if (h) {
                    transform = Sprite.TRANS_MIRROR;
                } else if (v) {
                    transform = Sprite.TRANS_MIRROR_ROT180;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }
}
