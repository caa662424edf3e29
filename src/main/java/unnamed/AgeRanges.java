package unnamed;

import com.bridania.baby.trial.R;

/**
 * The unit names and the largest value an AmountDialog takes for one measure: metric, or imperial
 * when the unit is 2 (VolumeUnits.OUNCES, also pounds and inches on growth records).
 */
public final class AgeRanges {
    /** Weight: kg or pounds (up to school age). */
    public static final AgeRanges weight = new AgeRanges(R.string.kg, R.string.pounds, 50f, 110f);
    /** Height: cm or inches. */
    public static final AgeRanges height = new AgeRanges(R.string.cm, R.string.inches, 200f, 80f);
    /** Head circumference: cm or inches. */
    public static final AgeRanges head = new AgeRanges(R.string.cm, R.string.inches, 70f, 28f);
    /** Bottle and pump volumes: ml or oz. */
    public static final AgeRanges volume = new AgeRanges(R.string.ml, R.string.oz, 1000f, 34f);

    private final int metricLabel;
    private final int imperialLabel;
    private final float metricMax;
    private final float imperialMax;

    AgeRanges(int metricLabel, int imperialLabel, float metricMax, float imperialMax) {
        this.metricLabel = metricLabel;
        this.imperialLabel = imperialLabel;
        this.metricMax = metricMax;
        this.imperialMax = imperialMax;
    }

    static boolean imperial(int unit) {
        return unit == VolumeUnits.OUNCES;
    }

    public int label(int unit) {
        return imperial(unit) ? imperialLabel : metricLabel;
    }

    public float max(int unit) {
        return imperial(unit) ? imperialMax : metricMax;
    }
}
