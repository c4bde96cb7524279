package clickdrawable;

public abstract class LuminanceThresholds {
    // Text of at most this luminance (ColorUtils.getColorLuminance, 0..255) counts as dark.
    public static final int LUMINANCE_THRESHOLD = 128;
}
