/* Stand-in for the Woosim printer SDK's WoosimImage: turns an Android bitmap into the printer's page-mode
 * image bytes: ESC W (print area: x, y, width, height in dots, two bytes each, low first), then
 * GS v 0 0 (raster: bytes per row and rows, two bytes each, then the rows, 1 bit a dot, most significant bit
 * leftmost, set = black). A pixel prints black when its luminance is under half. */
package com.woosim.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class WoosimImage {
    public static byte[] printBitmap(int x, int y, int width, int height, Bitmap bmp) {
        width = Math.min(width, bmp.getWidth());
        height = Math.min(height, bmp.getHeight());
        int rowBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(WoosimCmd.ESC);
        out.write('W');
        for (int v : new int[] { x, y, width, height }) {
            out.write(v & 0xff);
            out.write(v >> 8 & 0xff);
        }
        out.write(WoosimCmd.GS);
        out.write('v');
        out.write('0');
        out.write(0);
        out.write(rowBytes & 0xff);
        out.write(rowBytes >> 8 & 0xff);
        out.write(height & 0xff);
        out.write(height >> 8 & 0xff);
        for (int row = 0; row < height; row++) {
            for (int b = 0; b < rowBytes; b++) {
                int bits = 0;
                for (int i = 0; i < 8; i++) {
                    int col = b * 8 + i;
                    if (col < width) {
                        int c = bmp.getPixel(col, row);
                        int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                        if (Color.alpha(c) >= 128 && lum < 128)
                            bits |= 0x80 >> i;
                    }
                }
                out.write(bits);
            }
        }
        return out.toByteArray();
    }
}
