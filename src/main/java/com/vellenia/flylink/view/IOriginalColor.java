/*
 * Opaque ARGB colour constants; both colour pickers implement this interface so they can use these
 * names unqualified, with WHITE as their starting colour.
 */
package com.vellenia.flylink.view;

public interface IOriginalColor {
    public static final int RED     = 0xFFFF0000;
    public static final int WHITE     = 0xFFFFFFFF;
    public static final int PURPLE  = 0xFFFF00FF;
    public static final int BLUE    = 0xFF0000FF;
    public static final int CYAN    = 0xFF00FFFF;
    public static final int GREEN   = 0xFF00FF00;
    public static final int YELLOW  = 0xFFFFFF00;
    public static final int ORANGE = 0xFFFFC000;
}
