package unnamed;

/**
 * Volume unit ids stored in prefs "p" amountType and in each record's amountType.
 */
public final class VolumeUnits {
    public static final int MILLILITERS = 1;
    public static final int OUNCES = 2;

    private VolumeUnits() {
    }

    /** Millilitres in one US fluid ounce. */
    static final float ML_PER_OUNCE = 29.5735f;

    /**
     * Converts between the stored ounces and millilitres: false turns ounces into millilitres,
     * true turns millilitres into ounces.
     */
    public static float convertAmount(float amount, boolean toOunces) {
        return toOunces ? amount / ML_PER_OUNCE : amount * ML_PER_OUNCE;
    }

    /** Whole millilitres as the stored ounces. */
    public static float convertWholeAmount(int ml) {
        return convertAmount(ml, true);
    }
}
