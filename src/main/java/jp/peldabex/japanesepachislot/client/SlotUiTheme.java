/*
 * Computes once, at class load, an unmodifiable list of solid ARGB rectangles that together draw a
 * 400 by 254 machine face. The frame and star helpers each append several rectangles to the shared
 * list. Consumers paint in list order, so later entries cover earlier ones.
 */
package jp.peldabex.japanesepachislot.client;

import java.util.ArrayList;
import java.util.List;

public final class SlotUiTheme {
    public static final int GOLD = 0xFFD3AA36, LIGHT = 0xFFFFE18A, DARK = 0xFF65480E;
    public static final int LAMP_OFF = 0xFF102D1A, TEXT_OFF = 0xFFB0A778;

    public record Rect(int x, int y, int width, int height, int color) { }
    public static final List<Rect> BACKGROUND = create();

    private SlotUiTheme() {
    }

    private static void rect(List<Rect> r, int x, int y, int w, int h, int c) { r.add(new Rect(x, y, w, h, c)); }
    /**
     * Draws five 1-pixel bands, each inset one more pixel, then the fill, which is w-10 by h-10
     * starting at x+5.
     */
    private static void frame(List<Rect> r, int x, int y, int w, int h, int inside) {
        rect(r, x, y, w, h, 0xFF201B09); rect(r, x+1, y+1, w-2, h-2, DARK); rect(r, x+2, y+2, w-4, h-4, GOLD);
        rect(r, x+3, y+3, w-6, h-6, LIGHT); rect(r, x+4, y+4, w-8, h-8, DARK); rect(r, x+5, y+5, w-10, h-10, inside);
    }
    /**
     * Row half-width is max(1, (size-|row|)/3): for size 7, rows 0 and ±1 get 2 (5 pixels wide)
     * and the rest get 1. The cross arms and 3x3 centre are added last, so they lie on top.
     */
    private static void star(List<Rect> r, int x, int y, int size) {
        for (int row=-size; row<=size; row++) {
            int w = Math.max(1, (size-Math.abs(row))/3);
            rect(r, x-w, y+row, w*2+1, 1, GOLD);
        }
        rect(r, x-size, y, size*2+1, 1, GOLD);
        rect(r, x, y-size, 1, size*2+1, LIGHT);
        rect(r, x-1, y-1, 3, 3, LIGHT);
    }

    private static List<Rect> create() {
        List<Rect> r = new ArrayList<>();
        frame(r, 0, 0, 400, 254, 0xFF053B20);
        rect(r, 18, 12, 364, 230, 0xFF074927);
        rect(r, 23, 17, 354, 219, 0xFF064023);
        for (int x : new int[]{5, 382}) {
            rect(r, x, 10, 13, 234, DARK); rect(r, x+2, 12, 9, 230, GOLD); rect(r, x+4, 12, 3, 230, LIGHT); rect(r, x+8, 12, 2, 230, 0xFFA87916);
            for (int y : new int[]{7, 120, 237}) frame(r, x-2, y, 17, 10, 0xFFAB7D19);
        }
        // The wave has a period of 116 pixels and an amplitude of 4: at x 54 the angle is π/2, so
        // the top line sits at y 15 and the mirrored bottom line at 238.
        for (int x=25; x<375; x+=2) {
            int offset = (int) Math.round(4 * Math.sin((x-25) * Math.PI / 58));
            rect(r, x, 11+offset, 2, 1, GOLD); rect(r, x, 242-offset, 2, 1, GOLD);
        }
        for (int x : new int[]{30, 72, 155, 200, 245, 328, 370}) { star(r, x, 10, x == 200 ? 7 : 3); star(r, x, 241, x == 200 ? 7 : 3); }
        frame(r, 78, 17, 244, 110, 0xFF080808); rect(r, 83, 22, 234, 100, 0xFF080808);
        // The windows are 82 pixels apart, and their centres (85+33=118, then 200 and 282) anchor
        // the parts placed under each one below.
        for (int x : new int[]{85, 167, 249}) rect(r, x, 24, 66, 96, 0xFFF2E8CE);
        frame(r, 80, 132, 240, 49, 0xFF0A2819);
        for (int x : new int[]{118, 200, 282}) { frame(r, x-35, 136, 70, 26, 0xFF03070B); star(r, x, 184, 4); frame(r, x-15, 191, 30, 30, 0xFF302812); }
        // lamp displays
        for (int y : new int[]{37, 68, 99}) frame(r, 37, y-3, 36, 28, LAMP_OFF);
        for (int y : new int[]{28, 52, 76}) frame(r, 325, y-3, 50, 22, LAMP_OFF);
        frame(r, 325, 97, 50, 25, LAMP_OFF);
        frame(r, 18, 172, 61, 30, 0xFF33060A); frame(r, 34, 207, 30, 30, 0xFF050505);
        frame(r, 322, 193, 70, 26, 0xFF252A26);
        for (int[] p : new int[][]{{28,31},{29,76},{27,110},{91,208},{172,208},{254,208},{73,225},{332,132},{378,138}}) star(r,p[0],p[1],4);
        int center=357; frame(r, 344, 147, 26, 27, 0xFFBD942E); rect(r, 349, 153, 5, 5, 0xFF12341C); rect(r, 360, 153, 5, 5, 0xFF12341C); rect(r, 354, 158, 6, 6, 0xFF12341C); rect(r, 351, 163, 12, 5, 0xFF12341C); rect(r, 355, 166, 4, 3, GOLD);
        // d runs 17, 18, 19, 18, 17, so the paired 3-by-5 blocks bow outward symmetrically around
        // x 357.
        for (int i=0; i<5; i++) { int d=17+(i<3 ? i : 4-i); rect(r, center-d, 150+i*5, 3, 5, GOLD); rect(r, center+d-3, 150+i*5, 3, 5, GOLD); }
        rect(r, 338, 176, 38, 3, DARK); rect(r, 341, 175, 32, 2, GOLD);
        for (int x : new int[]{347, 357, 367}) for (int row=-2; row<=2; row++) { int w = row == 0 ? 4 : 2; rect(r, x-w/2, 181+row, w, 1, row==0 ? LIGHT : GOLD); }
        // copyOf makes the shared list unmodifiable.
        return List.copyOf(r);
    }
}
