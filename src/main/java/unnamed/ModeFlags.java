package unnamed;

/**
 * Style of a widget's panel: which parts are drawn while the widget has the focus (dirty) and
 * while it has not. Widget extends it; a widget may also keep a second instance for an inner box.
 */
public class ModeFlags {
    public boolean focusedFill = false, normalFill = false;
    public boolean focusedBorder = false, normalBorder = false;
    /** Underlined text, without and with the focus. */
    public boolean flagE = false, flagF = false;
    /** Panels are drawn with rounded corners. */
    public boolean shadowColor = false;

    /**
     * Sets the seven flags from 0/1 values: normal fill, focused fill, normal underline, focused
     * underline, normal border, focused border, rounded.
     */
    public final void applyFlags(int[] f) {
        // Needs at least seven entries, or ArrayIndexOutOfBoundsException is thrown; entries after
        // the seventh are ignored.
        applyFlags(f[0] != 0, f[1] != 0, f[2] != 0, f[3] != 0, f[4] != 0, f[5] != 0, f[6] != 0);
    }

    /**
     * The parameter order differs from the field order: each normal flag comes before its focused
     * one, and rounded comes last.
     */
    public final void applyFlags(boolean normalFill, boolean focusedFill, boolean normalLine,
            boolean focusedLine, boolean normalBorder, boolean focusedBorder, boolean rounded) {
        this.normalFill = normalFill;
        this.focusedFill = focusedFill;
        flagE = normalLine;
        flagF = focusedLine;
        this.normalBorder = normalBorder;
        this.focusedBorder = focusedBorder;
        // The rounded-corner flag is kept in shadowColor.
        shadowColor = rounded;
    }

    /**
     * Style for a widget of the given type: an active one (a link, a button, a list) gets a
     * rounded fill and border while it has the focus, a passive one draws no panel.
     */
    public final void setStyle(int type, boolean active) {
        // type is never read, so every type gets the same style and only active changes it.
        applyFlags(false, active, false, false, false, active, active);
    }

    /**
     * setMode through setEnabled all call setStyle with the same arguments.
     */
    public final void setMode(int type, boolean active) {
        setStyle(type, active);
    }

    public final void setType(int type, boolean active) {
        setStyle(type, active);
    }

    public final void setFlags(int type, boolean active) {
        setStyle(type, active);
    }

    public final void setScroll(int type, boolean active) {
        setStyle(type, active);
    }

    public final void setOption(int type, boolean active) {
        setStyle(type, active);
    }

    public final void setEnabled(int type, boolean active) {
        setStyle(type, active);
    }
}
