package yuku.alkitab.base.util;

/**
 * Tap counters of the screens that show ads; the splash screens reset them.
 */
public class AdmobClickUtils {
    public static int Audiobible = 0;
    public static int bible = 0;
    public static int homeOption = 0;
}
