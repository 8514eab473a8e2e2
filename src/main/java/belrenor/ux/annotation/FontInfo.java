/*
 * Plain public fields that callers read and set directly. Every new instance starts from these
 * defaults and builds its own Typeface, so a caller changes only what differs.
 */
package belrenor.ux.annotation;

import android.graphics.Typeface;

/**
 * Font settings of a typed text: style flags, size in sp and typeface. The defaults match the
 * text paint of ShText (sans serif, 16).
 */
public class FontInfo {

    public boolean mbItalic = false;
    public boolean mbBold = false;
    public boolean mbUnderLine = false;
    public int mnFontSize = 16;
    public Typeface mTypeFace = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    public FontInfo() {
    }
}
