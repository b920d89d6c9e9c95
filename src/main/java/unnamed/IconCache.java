package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

public final class IconCache {
    /**
     * Values are either loaded image objects or a String marker, and getCached reports any String
     * value as null. The table is created in the static initializer, so it exists before any
     * method runs.
     */
    private static Hashtable cache;
    
    public static void removeCached(final String key) {
        final Object res;
        if ((res = IconCache.cache.get(key)) != null) {
            IconCache.cache.remove(key);
        }
    }
    
    public static Object getCached(final String key) {
        try {
            Object res;
            if ((res = IconCache.cache.get(key)) == null) {
                if (key.startsWith("http://")) {
                    // remote icons are only marked as pending here
                    IconCache.cache.put(key, "downloading");
                    return res;
                }
                // A failed or missing local load is not stored, so the next call tries the
                // resource again.
                if ((res = loadIcon(key)) == null) {
                    return res;
                }
                IconCache.cache.put(key, res);
                return res;
            }
            if (res instanceof String) {
                return null;
            }
            return res;
        }
        catch (final Exception e) {
            return null;
        }
    }
    
    /**
     * Turns the number into its decimal text, so id 52 looks up key "52" and, on a miss, loads
     * /icon/52.png.
     */
    public static Object getIconById(final int id) {
        return getCached(new StringBuffer().append("").append(id).toString());
    }
    
    public static Object loadIcon(final String file) {
        Object icon = null;
        if (file != null && file.equals("no")) {
            return null;
        }
        try {
            // A dot after the first character counts as an extension: "star.gif" loads
            // /icon/star.gif, while "star" and ".png" get .png appended, giving /icon/star.png and
            // /icon/.png.png.
            if (file.indexOf(".") > 0) {
                icon = Bitmap.loadImage(new StringBuffer().append("/icon/").append(file).toString());
            }
            else {
                icon = Bitmap.loadImage(new StringBuffer().append("/icon/").append(file).append(".png").toString());
            }
        }
        catch (final Exception ex) {}
        return icon;
    }
    
    public static Object decodeImage(final byte[] stream) {
        Object im = null;
        try {
            // A null array yields null; a decoding error is printed and also yields null.
            if (stream != null) {
                im = Bitmap.createImageFromBytes(stream, 0, stream.length);
            }
        }
        catch (final Exception ex) {
            System.out.println(new StringBuffer().append("Image create error >>>   &&  ").append(ex.toString()).toString());
        }
        return im;
    }
    
    public static void readImageStream(final GifDecoder decoder, final byte[] data) {
        try {
            decoder.decode(new ByteArrayInputStream(data));
        }
        catch (final Exception ex) {}
    }
    
    public static Object scaleImage(final Object src, final int dstWidth, final int dstHeight) {
        final Bitmap bitmap = new Bitmap(src);
        final int srcWidth = bitmap.getWidth();
        final int srcHeight = bitmap.getHeight();
        final int[] srcRGBs = new int[srcWidth * srcHeight];
        bitmap.getRGB(srcRGBs, 0, 0, 0, srcWidth, srcHeight);
        final int[] indexY = new int[dstHeight];
        final int[] indexX = new int[dstWidth];
        // map every destination row to its source row
        int srcRow = 0;
        int dstRow = 0;
        int srcRowError = 0;
        int dstRowError = 0;
        final int maxHeight = srcHeight > dstHeight ? srcHeight : dstHeight;
        // Error-accumulation walk over max(src, dst) + 1 steps: each counter advances once its
        // running sum passes the larger size. Upscaling height 2 to 4 gives indexY = [0, 0, 1, 1].
        for (int i = 0; i <= maxHeight; ++i) {
            indexY[dstRow] = srcRow;
            srcRowError += srcHeight;
            dstRowError += dstHeight;
            if (srcRowError > maxHeight) {
                srcRowError -= maxHeight;
                ++srcRow;
            }
            if (dstRowError > maxHeight) {
                dstRowError -= maxHeight;
                ++dstRow;
            }
        }
        // map every destination column to its source column
        int srcCol = 0;
        int dstCol = 0;
        int srcColError = 0;
        int dstColError = 0;
        final int maxWidth = srcWidth > dstWidth ? srcWidth : dstWidth;
        // Uses the same error walk as the rows, with widths in place of heights.
        for (int i = 0; i <= maxWidth; ++i) {
            indexX[dstCol] = (short)srcCol;
            srcColError += srcWidth;
            dstColError += dstWidth;
            if (srcColError > maxWidth) {
                srcColError -= maxWidth;
                ++srcCol;
            }
            if (dstColError > maxWidth) {
                dstColError -= maxWidth;
                ++dstCol;
            }
        }
        final int[] scaledImage = new int[dstWidth * dstHeight];
        int dp = 0;
        int sp = 0;
        int fix = -1;
        for (int y = 0; y < dstHeight; ++y) {
            // fix holds the source row used for the previous destination row, starting at -1, and
            // a repeat is copied from the row just written instead of sampled again. sp advances
            // by the row difference times srcWidth. For indexY [0, 0, 1, 1], rows 0 and 2 sample
            // from offsets 0 and srcWidth, and rows 1 and 3 are copies.
            if (fix == indexY[y]) {
                System.arraycopy(scaledImage, dp - dstWidth, scaledImage, dp, dstWidth);
            }
            else {
                int i = 0;
                for (int x = 0; x < dstWidth; ++x) {
                    scaledImage[dp + i] = srcRGBs[sp + indexX[x]];
                    ++i;
                }
                sp += (indexY[y] - fix) * srcWidth;
            }
            fix = indexY[y];
            dp += dstWidth;
        }
        Thread.yield();
        Runtime.getRuntime().gc();
        final Object img = Bitmap.createImage(scaledImage, dstWidth, dstHeight);
        return img;
    }
    
    static {
        IconCache.cache = new Hashtable();
    }
}
