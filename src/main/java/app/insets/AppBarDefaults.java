/*
 * Builds the app's fixed color longs once, in a static initialiser, by passing long constants
 * through y0.w_2.b. It then assembles a light and a dark f0.d_2 palette from them.
 */
package app.insets;

public abstract class AppBarDefaults {
    public static final long Accent;
    public static final f0.d_2 DarkColors;
    public static final f0.d_2 LightColors;
    public static final long Surface;
    public static final long White;
    public static final long Yellow;

    static {
        White = y0.w_2.b(4294946048L);
        Yellow = y0.w_2.b(4294955278L);
        long red = y0.w_2.b(4294198070L);
        Accent = y0.w_2.b(4279111182L);
        long darkGray = y0.w_2.b(4280163870L);
        Surface = y0.w_2.b(4281084972L);
        y0.w_2.b(4282006074L);
        y0.w_2.b(4282664004L);
        y0.w_2.b(4283782485L);
        y0.w_2.b(4285558896L);
        y0.w_2.b(4288256409L);
        y0.w_2.b(4290690750L);
        y0.w_2.b(4292203989L);
        y0.w_2.b(4293322470L);
        y0.w_2.b(4293980400L);
        // Both palettes reuse this one value, read from y0.p_2.c, for every slot that gets no
        // color of its own.
        long unspecified = y0.p_2.c;
        LightColors = new f0.d_2(Accent, Accent, Accent, Accent, unspecified, unspecified, red, unspecified, darkGray, Accent, Accent, unspecified, true);
        // DarkColors puts White where LightColors has Accent in the first four slots, and uses
        // y0.p_2.b in the twelfth slot where LightColors has unspecified. The seventh slot (red)
        // and ninth slot (darkGray) are shared, and the last argument is false instead of true.
        DarkColors = new f0.d_2(White, White, White, White, Accent, Accent, red, Accent, darkGray, unspecified, unspecified, y0.p_2.b, false);
    }
}
