/*
 * Static painting routines that draw scrolling text boxes, framed labels, panels, lines, aligned
 * images, colour ramps and a dot spinner onto a GraphicsHandle. Most drawing methods first narrow
 * the renderer's clip, in one of two ways chosen by a flag. With the flag false, they capture the
 * current clip into a Rect, intersect the target with it and with the caller's clipRect through
 * drawClippedArea, and reapply the saved Rect through restoreClip when done. With the flag true,
 * they intersect only with clipRect through drawIfVisible and leave that clip set. Either way a
 * target that shows nothing returns before any drawing. drawTextBlock and drawLabeledBox are built
 * from drawPanel, drawRectOutline, drawImageAligned and drawTextAligned, so one call changes the
 * clip several times.
 */
package unnamed;

/**
 * Static drawing helpers for panels, text, images and gradients.
 * Unless a call is told otherwise, the current clip is saved, narrowed to the
 * drawn area and restored afterwards.
 * GraphicsHandle's names are not what they do: its drawLine fills a rectangle, fillRect draws
 * a line and fillOval draws a rectangle outline.
 */
public final class WidgetPainter {
    // Unit offsets (x, y pairs) of the spinner dots, scaled by 6 when drawn
    private static int[] dotOffsets = { 0, 0, -1, 0, -1, -1, 0, -1, 1, -1, 1, 0, 1, 1, 0, 1, -1, 1, -1, 0 };

    /**
     * Draws one line of text inside bounds between a background pass and a border pass, so the
     * border from the last drawPanel call sits above the text. The text area is bounds shrunk by
     * padding on each side: left 10, width 100 and padding 4 give x 14 and width 92. A positive
     * scrollOffset animates text wider than that area, either paging through wrapped lines
     * (doubleScroll) or as a looping marquee. With centerText false the incoming clip is saved and
     * restored; with it true the clip is left narrowed.
     */
    public static void drawTextBlock(GraphicsHandle renderer, String entry,
            int layer, Object font, Rect bounds,
            boolean showBg, boolean showBorder, int fillColor, boolean rtl,
            int borderInset, int padding, int scrollOffset, int mode, boolean doubleScroll,
            boolean centerText, int bgInset, boolean visible, int shadowColor, Rect clip) {
        Rect saved = new Rect();
        NativeHandle fm = new NativeHandle(font);
        if (!centerText) {
            saved.set(renderer.getWidth(), renderer.getHeight(), renderer.getX(), renderer.getY());
            if (!drawClippedArea(renderer, bounds, saved, clip)) {
                return;
            }
        }
        // Background pass: outline is off, so only the fill can paint here; the border waits for
        // the pass after the text.
        drawPanel(renderer, bounds, rtl, borderInset, false, 0, centerText, showBg, bgInset, clip);
        if (entry != null) {
            renderer.setImage(font);
            renderer.setColor(layer);
            if (centerText) {
                // The text is clipped to the padded area, so overflowing text is cut at the
                // padding rather than at the border.
                if (!drawIfVisible(renderer, new Rect(bounds.left + padding, bounds.top, bounds.width - (padding << 1), bounds.height), clip)) {
                    return;
                }
            } else if (!drawClippedArea(renderer, new Rect(bounds.left + padding, bounds.top, bounds.width - (padding << 1), bounds.height), saved, clip)) {
                // When the padded area is hidden but the full bounds are not, the border pass is
                // still drawn before the saved clip is reapplied.
                if (drawClippedArea(renderer, bounds, saved, clip)) {
                    drawPanel(renderer, bounds, false, 0, showBorder, 0, centerText, showBg, 0, clip);
                }
                restoreClip(renderer, saved);
                return;
            }
            if (scrollOffset > 0) {
                // Animation only starts when the text measures wider than the padded area; shorter
                // text takes the plain draw further down.
                if (fm.findIndex(entry) > bounds.width - (padding << 1)) {
                    if (doubleScroll) {
                        // clipText in count mode returns the number of line breaks as a string, so
                        // lines are numbered 0 to maxLines and there are maxLines + 1 of them.
                        int maxLines = Integer.parseInt(clipText(entry, fm, Integer.MAX_VALUE, bounds.width - (padding << 1), true).trim());
                        int scroll = scrollOffset % (60 * (maxLines + 1));
                        // During the last height / 2 ticks of a line's 60 the current line slides
                        // up and the next follows one full height below; with height 20 that is
                        // phases 51 to 59.
                        if (scroll % 60 > 60 - bounds.height / 2) {
                            int baseY = bounds.top + (bounds.height - fm.getCount() >> 1);
                            // The slide moves two pixels per tick: at phase 55 with height 20 the
                            // offset is (55 - 50) * 2 = 10.
                            int offset = (scroll % 60 - (60 - bounds.height / 2)) << 1;
                            int y = baseY - offset;
                            String line1 = clipText(entry, fm, scroll / 60, bounds.width - (padding << 1), false);
                            renderer.drawText(line1, bounds.left + padding, y);
                            int nextLine = scroll / 60 + 1 > maxLines ? 0 : scroll / 60 + 1;
                            String line2 = clipText(entry, fm, nextLine, bounds.width - (padding << 1), false);
                            // The incoming line never rises above the resting text position, so it
                            // stops there.
                            renderer.drawText(line2, bounds.left + padding,
                                    y + bounds.height < bounds.top + (bounds.height - fm.getCount() >> 1)
                                            ? bounds.top + (bounds.height - fm.getCount() >> 1)
                                            : y + bounds.height);
                        } else {
                            String line1 = clipText(entry, fm, scroll / 60, bounds.width - (padding << 1), false);
                            renderer.drawText(line1, bounds.left + padding, bounds.top + (bounds.height - fm.getCount() >> 1));
                        }
                    } else if (scrollOffset < 10) {
                        renderer.drawText(entry, bounds.left + padding, bounds.top + (bounds.height - fm.getCount() >> 1));
                        if (visible) {
                            renderer.setColor(shadowColor);
                            // Underline: one pixel below half the getCount value past the middle
                            // of bounds, spanning the measured text width from the text start.
                            renderer.fillRect(bounds.left + padding, bounds.top + (bounds.height >> 1) + (fm.getCount() >> 1) + 1,
                                    bounds.left + padding + fm.findIndex(entry),
                                    bounds.top + (bounds.height >> 1) + (fm.getCount() >> 1) + 1);
                        }
                    } else {
                        // After the pause the marquee advances two pixels per tick and wraps after
                        // the text width plus half the padded area, which is the gap before the
                        // next copy.
                        int offset = (scrollOffset - 10) << 1;
                        // With area width 80 and text width 120 the period is 160; scrollOffset 60
                        // gives offset 100 and scroll 100.
                        int scroll = offset % (fm.findIndex(entry) + (bounds.width - (padding << 1) >> 1));
                        int next = padding + bounds.left - scroll + fm.findIndex(entry);
                        // range is where the trailing copy starts, the text end plus half the
                        // area; in the example above it lands at left + padding + 60, inside the
                        // area's right edge at left + padding + 80, so both copies show.
                        int range = next + (bounds.width - (padding << 1) >> 1);
                        // The leading copy is drawn only while part of it can still lie right of
                        // the area's left edge.
                        if (scroll <= fm.findIndex(entry)) {
                            renderer.drawText(entry, bounds.left + padding - scroll, bounds.top + (bounds.height - fm.getCount() >> 1));
                            if (visible) {
                                renderer.setColor(shadowColor);
                                renderer.fillRect(bounds.left + padding - scroll, bounds.top + (bounds.height >> 1) + (fm.getCount() >> 1) + 1,
                                        bounds.left + padding - scroll + fm.findIndex(entry),
                                        bounds.top + (bounds.height >> 1) + (fm.getCount() >> 1) + 1);
                            }
                        }
                        // The trailing copy is drawn once its start has entered the padded area.
                        if (range <= bounds.left + bounds.width - padding) {
                            renderer.drawText(entry, range, bounds.top + (bounds.height - fm.getCount() >> 1));
                            if (visible) {
                                renderer.setColor(shadowColor);
                                renderer.fillRect(range, bounds.top + (bounds.height >> 1) + (fm.getCount() >> 1) + 1,
                                        range + fm.findIndex(entry),
                                        bounds.top + (bounds.height >> 1) + (fm.getCount() >> 1) + 1);
                            }
                        }
                    }
                } else {
                    renderer.drawText(entry, bounds.left + padding, bounds.top + (bounds.height - fm.getCount() >> 1));
                    if (visible) {
                        renderer.setColor(shadowColor);
                        renderer.fillRect(bounds.left + padding, bounds.top + (bounds.height >> 1) + (fm.getCount() >> 1) + 1,
                                bounds.left + padding + fm.findIndex(entry),
                                bounds.top + (bounds.height >> 1) + (fm.getCount() >> 1) + 1);
                    }
                }
            } else {
                renderer.drawText(entry, bounds.left + padding, bounds.top + (bounds.height - fm.getCount() >> 1));
                if (visible) {
                    renderer.setColor(shadowColor);
                    renderer.fillRect(bounds.left + padding, bounds.top + (bounds.height >> 1) + (fm.getCount() >> 1) + 1,
                            bounds.left + padding + fm.findIndex(entry),
                            bounds.top + (bounds.height >> 1) + (fm.getCount() >> 1) + 1);
                }
            }
        }
        // The text pass left the clip at the padded area; it is widened back to the full bounds so
        // the border is not cut by the padding.
        if (!centerText && !drawClippedArea(renderer, bounds, saved, clip)) {
            return;
        }
        drawPanel(renderer, bounds, false, 0, showBorder, 0, centerText, showBg, 0, clip);
        if (!centerText) {
            restoreClip(renderer, saved);
        }
    }

    /**
     * Breaks text into lines no wider than maxWidth and returns either the break count as a string
     * (countOnly) or the line with index maxLines. Lines are cut greedily, one character at a time
     * from the end of the previous cut, until the remainder fits or more than maxLines lines are
     * cut. If findIndex gave 10 per character, "abcdefg" with maxWidth 25 splits into "ab", "cd",
     * "ef" and "g": count mode returns "3", maxLines 1 returns "cd", and maxLines 3 or more
     * returns the last line "g".
     */
    public static String clipText(String text, NativeHandle fm, int maxLines, int maxWidth, boolean countOnly) {
        if (text == null) {
            // Null text counts as zero breaks.
            return countOnly ? "0" : null;
        }
        String result = text;
        int start = 0;
        int end = 0;
        int lineCount = 0;
        // start cannot pass the text end: the remainder from end is itself wider than maxWidth, so
        // an overflow is always found first.
        while (fm.findIndex(text.substring(end)) > maxWidth && lineCount <= maxLines) {
            start++;
            // When one more character overflows, the step is undone unless the line would be left
            // empty. The line then ends just before that character, and the next line starts there.
            if (fm.findIndex(text.substring(end, start)) > maxWidth) {
                if (start - 1 > end) {
                    start--;
                }
                if (!countOnly) {
                    result = text.substring(end, start);
                }
                // A single character wider than maxWidth still becomes a one-character line, so
                // each cut moves end forward and the loop ends.
                end = start;
                lineCount++;
            }
        }
        if (countOnly) {
            return new Integer(lineCount).toString();
        } else if (lineCount > maxLines || lineCount <= 0) {
            return result;
        }
        // Otherwise the remainder fitted first and start equals end, so this is the final line.
        return text.substring(start);
    }

    /**
     * Draws a labelled box. With only an icon it frames the centered icon one pixel out. With a
     * label it paints three nested fills and shade lines along the bottom and right edges, then
     * centers the optional icon and the label as one group, the icon taking a square bounds.height
     * wide. With width 100, height 20, label width 40 and an icon, the group is 60 wide and starts
     * at left + 20: icon at left + 20, label at left + 40. top holds bounds.left and right holds
     * bounds.top.
     */
    public static void drawLabeledBox(GraphicsHandle renderer, NativeHandle fm, Object icon, String label,
            int layer, Rect bounds, int borderColor, boolean shadow, int shadowColor, Rect clipRect) {
        // Nothing to draw without a label or an icon.
        if (label == null && icon == null) {
            return;
        }
        new NativeHandle(fm);
        Bitmap iconBitmap = new Bitmap(icon);
        int top = bounds.left;
        int right = bounds.top;
        int size = 0;
        Rect clip = new Rect();
        if (icon != null && label == null) {
            // Frame one pixel larger than the icon on every side; the shadow flag decides whether
            // it is filled with shadowColor.
            clip.set(top + (bounds.width - iconBitmap.getWidth() >> 1) - 1, right + (bounds.height - iconBitmap.getHeight() >> 1) - 1, iconBitmap.getWidth() + 2, iconBitmap.getHeight() + 2);
            drawPanel(renderer, clip, shadow, shadowColor, false, 0, true, false, 0, clipRect);
            clip.set(top + (bounds.width - iconBitmap.getWidth() >> 1), right + (bounds.height - iconBitmap.getHeight() >> 1), iconBitmap.getWidth(), iconBitmap.getHeight());
            // Align 36 sets bits 4 and 32, centering the image both ways.
            drawImageAligned(renderer, icon, clip, 36, true, false, 0, clipRect);
            return;
        } else {
            if (icon != null) {
                size += bounds.height;
            }
            size += fm.findIndex(label);
            clip.set(top, right, bounds.width, bounds.height);
            // Fills at insets 0, 1 and 2 leave one-pixel bands of the first two colours around an
            // inner area in shadowColor.
            drawPanel(renderer, clip, true, 12500670, false, 0, true, false, 0, clipRect);
            clip.set(top + 1, right + 1, bounds.width - 2, bounds.height - 2);
            drawPanel(renderer, clip, true, 16777215, false, 0, false, false, 0, clipRect);
            clip.set(top + 2, right + 2, bounds.width - 4, bounds.height - 4);
            drawPanel(renderer, clip, true, shadowColor, false, 0, false, false, 0, clipRect);
            // Edge lines come in pairs, bottom then right, at offsets 0, 1 and 2 from the outer
            // edge, each pair in its own colour.
            drawRectOutline(renderer, top, right + bounds.height, top + bounds.width, right + bounds.height, 4210752, false, clipRect);
            drawRectOutline(renderer, top + bounds.width, right, top + bounds.width, right + bounds.height, 4210752, false, clipRect);
            drawRectOutline(renderer, top + 1, right + bounds.height - 1, top + bounds.width - 1, right + bounds.height - 1, 0, false, clipRect);
            drawRectOutline(renderer, top + bounds.width - 1, right + 1, top + bounds.width - 1, right + bounds.height - 1, 0, false, clipRect);
            drawRectOutline(renderer, top + 2, right + bounds.height - 2, top + bounds.width - 2, right + bounds.height - 2, 8421504, false, clipRect);
            drawRectOutline(renderer, top + bounds.width - 2, right + 2, top + bounds.width - 2, right + bounds.height - 2, 8421504, false, clipRect);
            if (icon != null) {
                // The icon square sits at the start of the centered group, inset two pixels top
                // and bottom.
                clip.set(top + (bounds.width - size >> 1), right + 2, bounds.height, bounds.height - 4);
                drawImageAligned(renderer, icon, clip, 36, true, false, 0, clipRect);
            }
            clip.set(top + (bounds.width - size >> 1) + (icon == null ? 0 : bounds.height), right, fm.findIndex(label), bounds.height);
            drawTextAligned(renderer, clip, label, layer, fm, 36, false, 0, false, 0, true, clipRect);
            // With shadow set, an outline in colour 0 is drawn on the inner area's edge after the
            // label.
            if (shadow) {
                clip.set(top + 2, right + 2, bounds.width - 4, bounds.height - 4);
                drawPanel(renderer, clip, false, 0, true, 0, true, false, 0, clipRect);
            }
        }
    }

    // ========================================================================
    // drawPanel — rectangle or rounded rect with optional fill + outline
    // ========================================================================

    public static void drawPanel(GraphicsHandle renderer, Rect bounds, boolean fill,
            int fillColor, boolean outline, int outlineColor, boolean visible,
            boolean rounded, int inset, Rect clipRect) {
        // Fills and/or outlines bounds, square or with corner arcs of 8. inset shrinks only the
        // fill: inset 2 on width 50 fills from left + 2 across 46 pixels, while the outline stays
        // on the outer edge. With visible true the clip is left at bounds within clipRect, so a
        // caller needing its old clip must save it itself.
        Rect clip = new Rect();
        if (!visible) {
            clip.set(renderer.getWidth(), renderer.getHeight(), renderer.getX(), renderer.getY());
            if (!drawClippedArea(renderer, bounds, clip, clipRect)) {
                return;
            }
        } else if (!drawIfVisible(renderer, bounds, clipRect)) {
            return;
        }
        if (fill) {
            renderer.setColor(fillColor);
            if (rounded) {
                renderer.fillRoundRect(bounds.left + inset, bounds.top + inset, bounds.width - (inset << 1), bounds.height - (inset << 1), 8, 8);
            } else {
                renderer.drawLine(bounds.left + inset, bounds.top + inset, bounds.width - (inset << 1), bounds.height - (inset << 1));
            }
        }
        if (outline) {
            renderer.setColor(outlineColor);
            if (rounded) {
                renderer.drawRoundRect(bounds.left, bounds.top, bounds.width - 1, bounds.height - 1, 8, 8);
            } else {
                renderer.fillOval(bounds.left, bounds.top, bounds.width - 1, bounds.height - 1);
            }
        }
        if (!visible) {
            restoreClip(renderer, clip);
        }
    }

    /** The same as drawPanel. */
    public static void drawBorderedBox(GraphicsHandle renderer, Rect bounds, boolean fill,
            int fillColor, boolean outline, int outlineColor, boolean visible,
            boolean rounded, int inset, Rect clipRect) {
        drawPanel(renderer, bounds, fill, fillColor, outline, outlineColor, visible, rounded, inset, clipRect);
    }

    // ========================================================================
    // drawRectOutline / fillRectWithColor — line and polygon primitives
    // ========================================================================

    public static void drawRectOutline(GraphicsHandle renderer, int x1, int y1, int x2, int y2,
            int color, boolean visible, Rect clipRect) {
        // The clip box covers both endpoints inclusively, in either order: (5, 10) to (2, 10)
        // gives left 2, top 10, width 4, height 1, so a line with no extent along one axis still
        // gets a one-pixel box that can intersect.
        Rect bounds = new Rect(x1 > x2 ? x2 : x1, y1 > y2 ? y2 : y1,
                x1 > x2 ? x1 - x2 + 1 : x2 - x1 + 1,
                y1 > y2 ? y1 - y2 + 1 : y2 - y1 + 1);
        Rect clip = new Rect();
        if (!visible) {
            clip.set(renderer.getWidth(), renderer.getHeight(), renderer.getX(), renderer.getY());
            if (!drawClippedArea(renderer, bounds, clip, clipRect)) {
                return;
            }
        } else if (!drawIfVisible(renderer, bounds, clipRect)) {
            return;
        }
        renderer.setColor(color);
        // The endpoints pass through unchanged; only the clip box was normalised.
        renderer.fillRect(x1, y1, x2, y2);
        if (!visible) {
            restoreClip(renderer, clip);
        }
    }

    /** The same as drawRectOutline. */
    public static void drawLine(GraphicsHandle renderer, int x1, int y1, int x2, int y2,
            int color, boolean visible, Rect clipRect) {
        drawRectOutline(renderer, x1, y1, x2, y2, color, visible, clipRect);
    }

    /**
     * Sets the colour and hands the six coordinates to drawPolygon, with no clip handling.
     */
    public static void fillRectWithColor(GraphicsHandle renderer, int color, int x1, int y1, int x2, int y2, int layer, int tag, boolean rtl) {
        renderer.setColor(color);
        renderer.drawPolygon(x1, y1, x2, y2, layer, tag);
    }

    // ========================================================================
    // drawImageAligned / drawImageAt — blitting with alignment and optional outline
    // ========================================================================

    public static void drawImageAligned(GraphicsHandle renderer, Object icon, Rect bounds, int align,
            boolean rtl, boolean withShadow, int shadowColor, Rect clipRect) {
        // Draws icon inside bounds where the align bits say, optionally with an outline. Bits 1, 2
        // and 4 choose left, right or centre and bits 8, 16 and 32 choose top, bottom or middle;
        // the lowest set bit in each group wins. With no bit in a group the coordinate stays 0, an
        // absolute position rather than the bounds edge. Align 36 in bounds 40 wide with a 16-wide
        // image gives x = left + 20 - 8 = left + 12.
        if (icon == null) {
            return;
        }
        int flags = align;
        Bitmap bitmap = new Bitmap(icon);
        int x = 0;
        int y = 0;
        Rect clip = new Rect();
        if (!rtl) {
            clip.set(renderer.getWidth(), renderer.getHeight(), renderer.getX(), renderer.getY());
            if (!drawClippedArea(renderer, bounds, clip, clipRect)) {
                return;
            }
        } else if (!drawIfVisible(renderer, bounds, clipRect)) {
            return;
        }
        if ((flags & 1) != 0) {
            x = bounds.left;
        } else if ((flags & 2) != 0) {
            x = bounds.left + bounds.width - bitmap.getWidth();
        } else if ((flags & 4) != 0) {
            x = bounds.left + (bounds.width >> 1) - (bitmap.getWidth() >> 1);
        }
        if ((flags & 8) != 0) {
            y = bounds.top;
        } else if ((flags & 16) != 0) {
            y = bounds.top + bounds.height - bitmap.getHeight();
        } else if ((flags & 32) != 0) {
            y = bounds.top + (bounds.height >> 1) - (bitmap.getHeight() >> 1);
        }
        renderer.drawImage(icon, x, y);
        if (withShadow) {
            renderer.setColor(shadowColor);
            // The outline follows the image's own size, not bounds.
            renderer.fillOval(x, y, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        }
        if (!rtl) {
            restoreClip(renderer, clip);
        }
    }

    /** The same as drawImageAligned. */
    public static void drawImageScaled(GraphicsHandle renderer, Object icon, Rect bounds, int align,
            boolean rtl, boolean withShadow, int shadowColor, Rect clipRect) {
        drawImageAligned(renderer, icon, bounds, align, rtl, withShadow, shadowColor, clipRect);
    }

    /**
     * Draws icon shifted so its point (ox, oy) lands on (x, y), with the clip narrowed to the w by
     * h window there, so only that region of the image shows; the clip is left narrowed.
     */
    public static void drawImageAt(GraphicsHandle renderer, Object icon, int x, int y, int ox, int oy,
            int w, int h, Rect clipRect) {
        Rect bounds = new Rect(x, y, w, h);
        if (!drawIfVisible(renderer, bounds, clipRect)) {
            return;
        }
        renderer.drawImage(icon, x - ox, y - oy);
    }

    // Private: intersect dest with outer, then clip to that area within clipRect; false if nothing is visible
    private static boolean drawClippedArea(GraphicsHandle renderer, Rect dest, Rect outer,
            Rect clipRect) {
        // Intersection of dest and outer, per axis the later start and the shorter remaining
        // length: dest (0, 0, 50, 20) and outer (10, 5, 100, 100) give (10, 5, 40, 15). It then
        // goes through fillIntersection with clipRect, so the final clip lies inside all three,
        // and a false return leaves the clip as it was.
        if (!intersects(dest, outer)) {
            return false;
        }
        int ix = outer.left > dest.left ? outer.left : dest.left;
        int iy = outer.top > dest.top ? outer.top : dest.top;
        int iw = outer.left > dest.left
                ? (dest.left + dest.width - outer.left <= outer.width
                        ? dest.left + dest.width - outer.left : outer.width)
                : (outer.left + outer.width - dest.left <= dest.width
                        ? outer.left + outer.width - dest.left : dest.width);
        int ih = outer.top > dest.top
                ? (dest.top + dest.height - outer.top <= outer.height
                        ? dest.top + dest.height - outer.top : outer.height)
                : (outer.top + outer.height - dest.top <= dest.height
                        ? outer.top + outer.height - dest.top : dest.height);
        Rect intersection = new Rect(ix, iy, iw, ih);
        if (!intersects(intersection, clipRect)) {
            return false;
        }
        fillIntersection(renderer, intersection, clipRect);
        return true;
    }

    /**
     * Single-rectangle form of drawClippedArea: clips to bounds within clipRect, or returns false
     * without touching the clip when they do not overlap.
     */
    private static boolean drawIfVisible(GraphicsHandle renderer, Rect bounds, Rect clipRect) {
        if (!intersects(bounds, clipRect)) {
            return false;
        }
        fillIntersection(renderer, bounds, clipRect);
        return true;
    }

    // Private: set the clip to the intersection of two rectangles
    private static void fillIntersection(GraphicsHandle renderer, Rect a, Rect b) {
        // Same per-axis arithmetic as drawClippedArea; callers test intersects first, so width and
        // height come out positive.
        int ix = b.left > a.left ? b.left : a.left;
        int iy = b.top > a.top ? b.top : a.top;
        int iw = b.left > a.left
                ? (a.left + a.width - b.left <= b.width ? a.left + a.width - b.left : b.width)
                : (b.left + b.width - a.left <= a.width ? b.left + b.width - a.left : a.width);
        int ih = b.top > a.top
                ? (a.top + a.height - b.top <= b.height ? a.top + a.height - b.top : b.height)
                : (b.top + b.height - a.top <= a.height ? b.top + b.height - a.top : a.height);
        renderer.setClip(ix, iy, iw, ih);
    }

    // Private: restore clip on graphics context
    private static void restoreClip(GraphicsHandle renderer, Rect clip) {
        // Reapplies the Rect captured before the clip was narrowed.
        renderer.setClip(clip.left, clip.top, clip.width, clip.height);
    }

    // Private: 2D axis-aligned bounding box intersection test
    private static boolean intersects(Rect a, Rect b) {
        // Strict comparisons: rectangles that only touch at an edge, or with zero width or height,
        // do not intersect.
        if (b.left < a.left + a.width && a.left < b.left + b.width
                && a.top < b.top + b.height && b.top < a.top + a.height) {
            return true;
        }
        return false;
    }

    /**
     * True when a's vertical span lies wholly within b's; left and width are ignored. a at top 5
     * with height 10 inside b at top 0 with height 15 passes; height 11 does not.
     */
    public static boolean isTopInside(Rect a, Rect b) {
        if (a.top >= b.top && a.top + a.height <= b.top + b.height) {
            return true;
        }
        return false;
    }

    /**
     * Open-interval overlap of the vertical spans: a covering 0 to 10 and b starting at 10 do not
     * overlap.
     */
    public static boolean overlapsVertically(Rect a, Rect b) {
        if (a.top < b.top + b.height && b.top < a.top + a.height) {
            return true;
        }
        return false;
    }

    // ========================================================================
    // drawTextAligned — text placement with alignment, optional background and underline
    // ========================================================================

    public static void drawTextAligned(GraphicsHandle renderer, Rect bounds, String entry, int layer, Object font,
            int align, boolean showBg, int bgColor, boolean visible, int shadowColor, boolean rtl, Rect clipRect) {
        // Places entry in bounds with the same align bits as drawImageAligned, using findIndex as
        // the width and getCount as the height. Null or blank text returns before the clip is
        // touched. visible paints a band across the full bounds width from one pixel above the
        // text, getCount + 3 high, before the text so the text stays on top; showBg adds a
        // full-width line under the text in bgColor.
        if (entry == null || entry.trim().length() == 0) {
            return;
        }
        int flags = align;
        NativeHandle fm = new NativeHandle(font);
        Rect clip = new Rect();
        if (!rtl) {
            clip.set(renderer.getWidth(), renderer.getHeight(), renderer.getX(), renderer.getY());
            if (!drawClippedArea(renderer, bounds, clip, clipRect)) {
                return;
            }
        } else if (!drawIfVisible(renderer, bounds, clipRect)) {
            return;
        }
        int x = 0;
        int y = 0;
        if ((flags & 1) != 0) {
            x = bounds.left;
        } else if ((flags & 2) != 0) {
            x = bounds.left + bounds.width - fm.findIndex(entry);
        } else if ((flags & 4) != 0) {
            x = bounds.left + (bounds.width >> 1) - (fm.findIndex(entry) >> 1);
        }
        if ((flags & 8) != 0) {
            y = bounds.top;
        } else if ((flags & 16) != 0) {
            y = bounds.top + bounds.height - fm.getCount();
        } else if ((flags & 32) != 0) {
            // Middle alignment: height 20 and getCount 12 give y = top + 10 - 6 = top + 4.
            y = bounds.top + (bounds.height >> 1) - (fm.getCount() >> 1);
        }
        if (visible) {
            renderer.setColor(shadowColor);
            renderer.drawLine(bounds.left, y - 1, bounds.width, fm.getCount() + 3);
        }
        if (entry != null) {
            renderer.setColor(layer);
            renderer.setImage(font);
            renderer.drawText(entry, x, y);
        }
        if (showBg) {
            renderer.setColor(bgColor);
            renderer.fillRect(bounds.left, bounds.top + (bounds.height >> 1) + (fm.getCount() >> 1) + 1,
                    bounds.left + bounds.width,
                    bounds.top + (bounds.height >> 1) + (fm.getCount() >> 1) + 1);
        }
        if (!rtl) {
            restoreClip(renderer, clip);
        }
    }

    // ========================================================================
    // drawStripedBar — filled panel with a downward triangle drawn line by line
    // ========================================================================

    public static void drawStripedBar(GraphicsHandle renderer, Rect bounds, int fillColor, int outlineColor,
            boolean inverted, int level, boolean vertical, int innerScale, boolean rtl, int unused, Rect clipRect) {
        // Fills bounds inset by 2 in the colour passed as level, then draws a downward triangle in
        // outlineColor as one horizontal line per row, each row one pixel shorter at both ends.
        // Width 30 gives sideLen 21 and 11 rows, the first from left to left + 21 and the last
        // from left + 10 to left + 11, with left at bounds.left + 4. The clip stays narrowed by
        // drawPanel.
        new Rect();
        drawPanel(renderer, bounds, true, level, false, innerScale, true, false, 2, clipRect);
        renderer.setColor(outlineColor);
        int sideLen = (bounds.width / 3 << 1) + 1;
        int left = bounds.left + (bounds.width - sideLen >> 1);
        // Rows are centered vertically: height 20 and 11 rows put the first at top + 4.
        int top = bounds.top + (bounds.height - (sideLen + 1 >> 1) >> 1);
        for (int i = 0; i < sideLen + 1 >> 1; i++) {
            renderer.fillRect(left + i, top + i, sideLen + left - i, top + i);
        }
    }

    /**
     * Colour comes by index from the engine returned by MainCanvas.getEngine().
     */
    public static int lookupColor(int index) {
        return MainCanvas.getEngine().getColor(index);
    }

    // ========================================================================
    // drawGradient — linear RGB interpolation, one rectangle outline per step
    // ========================================================================

    private static void drawGradient(GraphicsHandle renderer, int startColor, int endColor, Rect bounds, boolean vertical) {
        // Draws a linear colour ramp as nested outlines, one per column when vertical is true and
        // one per row otherwise. Each step starts one pixel further in, so its near edge survives
        // the later steps and column or row i ends in step i's colour. Step i takes start + i *
        // (end - start) / size per channel with integer division, so the end colour is never
        // reached: 0 to 255 over width 4 gives 0, 63, 127, 191. Zero width or height skips the
        // loop and so never divides.
        int r1 = startColor >>> 16;
        int g1 = startColor >>> 8 & 255;
        int b1 = startColor & 255;
        int r2 = endColor >>> 16;
        int g2 = endColor >>> 8 & 255;
        int b2 = endColor & 255;
        if (vertical) {
            for (int i = 0; i < bounds.width; i++) {
                int rI = r1 + i * (r2 - r1) / bounds.width;
                int gI = g1 + i * (g2 - g1) / bounds.width;
                int bI = b1 + i * (b2 - b1) / bounds.width;
                renderer.setColor(rI, gI, bI);
                renderer.fillOval(bounds.left + i, bounds.top, bounds.width - i, bounds.height);
            }
        } else {
            for (int i = 0; i < bounds.height; i++) {
                int rI = r1 + i * (r2 - r1) / bounds.height;
                int gI = g1 + i * (g2 - g1) / bounds.height;
                int bI = b1 + i * (b2 - b1) / bounds.height;
                renderer.setColor(rI, gI, bI);
                renderer.fillOval(bounds.left, bounds.top + i, bounds.width, bounds.height - i);
            }
        }
    }

    /**
     * With visible set, bounds is halved and given two mirrored ramps, the second running from
     * endColor back to startColor; split puts the halves side by side stepping across columns,
     * otherwise they stack stepping across rows. Without visible one ramp covers bounds.
     * withShadow outlines the whole of bounds, and with rtl true the clip is left narrowed.
     */
    public static void drawShadedBevel(GraphicsHandle renderer, int startColor, int endColor, Rect bounds,
            boolean split, boolean visible, boolean withShadow, int shadowColor, boolean rtl, Rect clipRect) {
        Rect clip = new Rect();
        if (!rtl) {
            clip.set(renderer.getWidth(), renderer.getHeight(), renderer.getX(), renderer.getY());
            if (!drawClippedArea(renderer, bounds, clip, clipRect)) {
                return;
            }
        } else if (!drawIfVisible(renderer, bounds, clipRect)) {
            return;
        }
        if (visible) {
            int w1 = split ? bounds.width >> 1 : bounds.width;
            int h1 = split ? bounds.height : bounds.height >> 1;
            drawGradient(renderer, startColor, endColor, new Rect(bounds.left, bounds.top, w1, h1), split);
            int x2 = split ? bounds.left + (bounds.width >> 1) : bounds.left;
            int y2 = split ? bounds.top : bounds.top + (bounds.height >> 1);
            int w2 = split ? bounds.width >> 1 : bounds.width;
            int h2 = split ? bounds.height : bounds.height >> 1;
            drawGradient(renderer, endColor, startColor, new Rect(x2, y2, w2, h2), split);
        } else {
            drawGradient(renderer, startColor, endColor, bounds, split);
        }
        if (withShadow) {
            renderer.setColor(shadowColor);
            renderer.fillOval(bounds.left, bounds.top, bounds.width - 1, bounds.height - 1);
        }
        if (!rtl) {
            restoreClip(renderer, clip);
        }
    }

    // ========================================================================
    // drawSpinner / modeToScale — dot spinner
    // ========================================================================

    public static void drawSpinner(GraphicsHandle renderer, int mode, int cx, int cy) {
        // Draws mode - 5 dots for mode 5 and above and nothing below; dots take consecutive
        // dotOffsets pairs, so at most ten appear. Each dot is a 4 by 4 box centered 6 pixels per
        // unit from (cx, cy), filled in one colour and outlined in another: mode 8 gives dots at
        // (cx, cy), (cx - 6, cy) and (cx - 6, cy - 6). The 20 by 20 clip around the centre is left
        // set.
        if (mode >= 5) {
            int ticks = mode - 5;
            renderer.setClip(cx - 10, cy - 10, 20, 20);
            for (int i = 0; i < ticks; i++) {
                // Stops reading past the ten pairs when mode exceeds 15.
                if (i << 1 < dotOffsets.length) {
                    renderer.setColor(10545359);
                    renderer.drawLine(cx + dotOffsets[i << 1] * 6 - 2,
                            cy + dotOffsets[(i << 1) + 1] * 6 - 2, 4, 4);
                    renderer.setColor(3584134);
                    renderer.fillOval(cx + dotOffsets[i << 1] * 6 - 2,
                            cy + dotOffsets[(i << 1) + 1] * 6 - 2, 4, 4);
                }
            }
        }
    }

    /**
     * Maps 1 to 4 and 2 to 2; 0 and every other value, negatives included, reach the default and
     * return 1.
     */
    public static int modeToScale(int mode) {
        switch (mode) {
            default:
            case 0:
                return 1;
            case 1:
                return 4;
            case 2:
                return 2;
        }
    }
}
