/*
 * A mutable rectangle with public left, top, width and height. The right edge (left + width) and
 * bottom edge (top + height) lie outside it, as intersect uses them. Values of -10000 or less act
 * as a keep-current marker in the partial setters, and intersect clips the rectangle in place.
 */
package unnamed;

public final class Rect
{

    public Rect()
    {
    }

    public Rect(Rect rect)
    {
        left = rect.left;
        top = rect.top;
        width = rect.width;
        height = rect.height;
    }

    public Rect(int i, int j, int width1, int height1)
    {
        left = i;
        top = j;
        width = width1;
        height = height1;
    }

    // Values of -10000 or less leave the field unchanged
    public final void set(int i, int j, int width1, int height1)
    {
        if(i > -10000)
        {
            left = i;
        }
        if(j > -10000)
        {
            top = j;
        }
        if(width1 > -10000)
        {
            width = width1;
        }
        if(height1 > -10000)
        {
            height = height1;
        }
    }

    /**
     * Unlike set, the -10000 test here looks at this rectangle's current fields, not the source's.
     * A field already at -10000 or less is kept, and every other field is overwritten. A null
     * source changes nothing.
     */
    public final void setFrom(Rect rect)
    {
        if(rect == null)
        {
            return;
        }
        if(left > -10000)
        {
            left = rect.left;
        }
        if(top > -10000)
        {
            top = rect.top;
        }
        if(width > -10000)
        {
            width = rect.width;
        }
        if(height > -10000)
        {
            height = rect.height;
        }
    }

    // Shrinks this rectangle to its overlap with rect; returns false if they do not overlap
    public final boolean intersect(Rect rect)
    {
        // Touching edges do not count as overlap: this at left 0, width 10 against rect at left 10
        // returns false and leaves this unchanged.
        if(rect.left >= left + width || left >= rect.left + rect.width || top >= rect.top + rect.height || rect.top >= top + height)
        {
            return false;
        }
        // Example: this (0,0,10,10) and rect (5,3,10,4) give start (5,3), width min(10-5, 10) = 5
        // and height min(10-3, 4) = 4, so this becomes (5,3,5,4).
        int i = rect.left > left ? rect.left : left;
        int j = rect.top > top ? rect.top : top;
        int width1;
        if(rect.left > left)
        {
            width1 = left + width - rect.left <= rect.width ? left + width - rect.left : rect.width;
        } else
        {
            width1 = rect.left + rect.width - left <= width ? rect.left + rect.width - left : width;
        }
        int height1;
        if(rect.top > top)
        {
            height1 = top + height - rect.top <= rect.height ? top + height - rect.top : rect.height;
        } else
        {
            height1 = rect.top + rect.height - top <= height ? rect.top + rect.height - top : height;
        }
        set(i, j, width1, height1);
        return true;
    }

    public static boolean contains(Rect inner, Rect outer)
    {
        // Edges are inclusive, so a rectangle contains itself.
        return inner.left >= outer.left && inner.left + inner.width <= outer.left + outer.width && inner.top >= outer.top && inner.top + inner.height <= outer.top + outer.height;
    }

    public final String toString()
    {
        return (new StringBuffer()).append("x=").append(left).append(",y=").append(top).append(",w=").append(width).append(",h=").append(height).toString();
    }

    public int left;
    public int top;
    public int width;
    public int height;
}
