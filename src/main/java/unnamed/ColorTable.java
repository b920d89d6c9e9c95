package unnamed;

/**
 * The colour rows the widgets paint with, 0xRRGGBB. StartupThread calls load before anything is
 * drawn. Row 0 list text, 1 soft-key bar, 2 buttons, 3 logo strip, 4 focused/normal fill and
 * border, 5 text items, 6 text fields, 7 spare, 8 pop-up menus, 9 pop-up panels, 10 menu bar,
 * 11 list rows, 12 content panels.
 */
public class ColorTable {
    /**
     * Null until load runs; indexing it before then throws NullPointerException.
     */
    public static int[][] colors = null;

    public static void load() {
        // Rows differ in length, so an index valid in one row may not be in another: row 7 has one
        // entry, row 6 eleven.
        colors = new int[][] {
            { 0x000000, 0xFFFFFF, 0x808080, 0x000000, 0x404040 },
            { 0xF0F0F0, 0xB4B4B4, 0x646464, 0x000000, 0x000000 },
            { 0x000000, 0x808080, 0xDCDCDC, 0xA0A0A0, 0xFFD878 },
            { 0xFFFFFF, 0xC8D8F0 },
            { 0xFFE9A0, 0xFFFFFF, 0xA0A0A0, 0xE08000 },
            { 0x000000, 0x0040C0, 0x000000, 0xFFE9A0, 0xE08000, 0x0040C0, 0x808080 },
            { 0x000000, 0x404040, 0xFFFFF0, 0xFFFFFF, 0x000000, 0x404040, 0xE08000, 0xA0A0A0, 0x808080, 0xE0E0E0, 0x808080 },
            { 0x000000 },
            { 0xF0F0F0, 0x404040, 0xFFFFFF, 0x808080, 0xE08000 },
            { 0xF4F4F4, 0x646464, 0x000000 },
            { 0x646464, 0xF0F0F0, 0xC8C8C8, 0xC8C8C8, 0xA0A0A0 },
            { 0x808080, 0xFFFFFF, 0xF8F8F8, 0xE4E4E4, 0xE4E4E4, 0xD0D0D0, 0x808080 },
            { 0xFFFFFF, 0xE08000 }
        };
    }
}
