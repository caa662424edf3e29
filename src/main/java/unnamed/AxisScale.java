/*
 * Turns a data range into axis bounds, a tick step and a value-to-fraction mapping for one chart
 * axis. Each setter that changes a setting calls recalculate and then host.invalidate, so every
 * derived field is rebuilt together from the stored settings and the host's current mode.
 * recalculate takes bounds from fixed values or setDataRange, derives a step from the range and
 * the division count, and applies padding. When spacing is set, it then narrows start..end to a
 * window placed by pivot. createTickIterator hands start, end and step to NumericTicks or
 * TimeTicks.
 */
package unnamed;

import java.util.Calendar;

// Value range, tick spacing and tick iterator factory for one axis of a chart.
// Derives min/max/step from the data range unless they are fixed; the range can be
// padded, inverted, or narrowed to a visible window placed by a pivot.
public final class AxisScale {
    /**
     * Mantissas that a raw step is rounded up to. Ending at 10 covers every mantissa in [1, 10),
     * so roundToNiceStep's fallback return is reached for zero, negative or NaN steps, where the
     * mantissa is NaN.
     */
    private static final double[] NICE_FACTORS = new double[] { 1.0, 2.0, 2.5, 5.0, 10.0 };
    /**
     * Length of each time unit in milliseconds, smallest first. Index i pairs with UNIT_FIELDS[i].
     * A month counts as 30 days and a year as 365.
     */
    private static final double[] UNIT_MILLIS = new double[] { 1, 1e3, 60 * 1e3, 60 * 60 * 1e3, 24 * 60 * 60 * 1e3, 30 * 24 * 60 * 60 * 1e3, 3.1536e10 };
    /**
     * Calendar field for each entry of UNIT_MILLIS; findStepUnit scans from the end, so the
     * coarsest unit no longer than the raw step is picked.
     */
    private static final int[] UNIT_FIELDS = new int[] { Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR, Calendar.DATE,
            Calendar.MONTH, Calendar.YEAR };

    protected AxisScale(ChartHost host) {
        this.host = host;
    }

    /**
     * Zero padding skips the whole padding block in recalculate, so min and max become exactly the
     * data or fixed bounds.
     */
    public final void clearPadding() {
        if (this.padding != 0.0) {
            this.padding = 0.0;
            this.recalculate();
            this.host.invalidate();
        }
    }

    public final void setInverted(boolean value) {
        if (this.inverted != value) {
            this.inverted = value;
            this.recalculate();
            this.host.invalidate();
        }
    }

    public final boolean isInverted() {
        return this.inverted;
    }

    public final double getMin() {
        return this.min;
    }

    public final double getMax() {
        return this.max;
    }

    public final double getRange() {
        return this.max - this.min;
    }

    public final double getStart() {
        return this.start;
    }

    public final double getEnd() {
        return this.end;
    }

    public final double getStep() {
        return this.step;
    }

    /**
     * In time mode, step counts whole units of stepUnitCode, and this converts it to milliseconds:
     * step 2 in Calendar.MINUTE gives 120000. Codes with no case, such as -1 or 0, come back unscaled.
     */
    protected final double getScaledStep() {
        if (this.host.getMode() == ChartHost.TIME_MODE) {
            switch (this.stepUnitCode) {
                case Calendar.MILLISECOND:
                    return this.step;
                case Calendar.SECOND:
                    return this.step * 1000.0;
                case Calendar.MINUTE:
                    return this.step * 60000.0;
                default:
                    return this.step;
                case Calendar.HOUR:
                    return this.step * 3.6E06;
                case Calendar.DATE:
                    return this.step * 8.64E07;
                case Calendar.MONTH:
                    return this.step * 2.592E09;
                case Calendar.YEAR:
                    return this.step * 3.1536E10;
            }
        } else return this.step;
    }

    /**
     * stepUnitCode is -1 after a numeric-mode recalculation without a window, and 0 before any
     * recalculation; both fall to TimeUnit.Double.
     */
    public final TimeUnit getStepUnit() {
        switch (this.stepUnitCode) {
            case Calendar.MILLISECOND:
                return TimeUnit.Miliseconds;
            case Calendar.SECOND:
                return TimeUnit.Seconds;
            case Calendar.MINUTE:
                return TimeUnit.Minutes;
            case Calendar.HOUR:
                return TimeUnit.Hours;
            case Calendar.DATE:
                return TimeUnit.Days;
            case Calendar.MONTH:
                return TimeUnit.Mounth;
            case Calendar.YEAR:
                return TimeUnit.Years;
            default:
                return TimeUnit.Double;
        }
    }

    public final void setFixedMin(Double value) {
        this.fixedMin = value;
        this.recalculate();
        this.host.invalidate();
    }

    public final void setFixedMax(Double value) {
        this.fixedMax = value;
        this.recalculate();
        this.host.invalidate();
    }

    public final void setFixedStep(Double value) {
        this.fixedStep = value;
        this.recalculate();
        this.host.invalidate();
    }

    /**
     * Read only when a fixed step is set in time mode, where it names the unit that the fixed step
     * counts.
     */
    public final void setUnitOverride(TimeUnit unit) {
        if (this.unitOverride != unit) {
            this.unitOverride = unit;
            this.recalculate();
            this.host.invalidate();
        }
    }

    public final void setDivisions(int value) {
        if (this.divisions != value) {
            this.divisions = value;
            this.recalculate();
            this.host.invalidate();
        }
    }

    public final Double getPivot() {
        return Double.valueOf(this.pivot);
    }

    public final Double getSpacing() {
        return Double.valueOf(this.spacing);
    }

    /**
     * Ignored while spacing is NaN, so a pivot only applies when a visible window exists; it is
     * handed to FloatRange.interpolate to place the window start.
     */
    public final void setPivot(double pivot) {
        if (!Double.isNaN(this.spacing) && this.pivot != pivot) {
            this.pivot = pivot;
            this.recalculate();
            this.host.invalidate();
        }
    }

    /**
     * Gives a fraction of the axis, not a pixel count: with start 0 and end 200, value 50 maps to
     * 0.25; inverted, offset is 200 and length -200, so 50 maps to 0.75.
     */
    public final double valueToPixel(double value) {
        return this.scale * (value - this.offset);
    }

    public final boolean isInRange(double value) {
        return value >= this.start && value <= this.end;
    }

    protected final boolean hasAutoBounds() {
        return this.fixedMin == null || this.fixedMax == null;
    }

    protected final void setDataRange(double dataMin, double dataMax) {
        this.dataMin = dataMin;
        this.dataMax = dataMax;
        this.recalculate();
        this.host.invalidate();
    }

    private void recalculate() {
        int[] intervalInfo = new int[2];
        boolean timeMode = this.host.getMode() == ChartHost.TIME_MODE;
        double axisMin = this.fixedMin == null ? this.dataMin : this.fixedMin.doubleValue();
        double axisMax = this.fixedMax == null ? this.dataMax : this.fixedMax.doubleValue();
        // Numeric example: 0..100 with 4 divisions gives raw step 25, which stays 25. Time
        // example: one hour (3.6e6 ms) over 4 gives 900000 ms; findStepUnit picks minutes, 15
        // rounds up to 20, so interval is 20 with unit Calendar.MINUTE.
        double step = (axisMax - axisMin) / (double) this.divisions;
        double interval = 0.0;
        int unit = -1;
        if (this.fixedStep == null) {
            if (timeMode) {
                findStepUnit(step, intervalInfo);
                interval = intervalInfo[0];
                unit = intervalInfo[1];
            } else {
                interval = roundToNiceStep(step);
            }
        } else {
            interval = this.fixedStep.doubleValue();
            if (timeMode) {
                // 14 is the value of Calendar.MILLISECOND, so without an override a fixed step
                // counts milliseconds.
                unit = this.unitOverride == null ? 14 : this.unitOverride.calendarField;
            }
        }

        // Negative padding: -2 widens by the axis gap when auto-scaling, otherwise rounds out to whole steps.
        if (this.padding != 0.0) {
            // Padding applies only if at least one bound is automatic; the rounding and gap
            // branches then move only the automatic sides.
            if (this.fixedMin == null || this.fixedMax == null) {
                ChartAxis chartAxis = this.host.getAxis();
                if (this.padding < 0.0) {
                    if (this.padding == -2.0 && this.host.isAutoScale()) {
                        double gap = chartAxis.getMinGap();
                        // Double.MAX_VALUE means the axis reported no gap, and the range is left
                        // as it is.
                        if (gap != Double.MAX_VALUE) {
                            if (this.fixedMin == null) {
                                axisMin -= gap;
                            }
                            if (this.fixedMax == null) {
                                axisMax += gap;
                            }
                        }
                    } else if (interval > 0.0) {
                        // In time mode the step is a count of unit, so it is rounded to in milliseconds.
                        double roundStep = interval;
                        for (int i = 0; timeMode && i < UNIT_FIELDS.length; ++i) {
                            if (UNIT_FIELDS[i] == unit) {
                                // A 20-minute step becomes 20 × 60000 = 1.2e6 ms; a unit with no
                                // match leaves the step as given.
                                roundStep = interval * UNIT_MILLIS[i];
                            }
                        }
                        if (this.fixedMin == null) {
                            // Rounds outward to whole steps: 3..17 with step 5 becomes 0..20. A zero
                            // step (all values equal) leaves the range as it is.
                            axisMin = Math.floor(axisMin / roundStep) * roundStep;
                        }
                        if (this.fixedMax == null) {
                            axisMax = Math.ceil(axisMax / roundStep) * roundStep;
                        }
                    }
                } else {
                    // Positive padding is a width in axis units added to both ends: 0..10 with
                    // padding 1 gives -1..11.
                    axisMin -= this.padding;
                    axisMax += this.padding;
                }
            }
        }

        this.min = axisMin;
        this.max = axisMax;
        if (Double.isNaN(this.spacing)) {
            this.start = axisMin;
            this.end = axisMax;
            this.step = interval;
            this.stepUnitCode = unit;
        } else {
            // The window is capped at the full range: for 0..100 and spacing 20 it is 20 wide, its
            // start is placed by pivot, and its own step is 20/4 = 5. The step here is always
            // derived from the window, so fixedStep and unitOverride do not affect it.
            double visibleRange = Math.min(axisMax - axisMin, this.spacing);
            this.start = FloatRange.interpolate(this.pivot, axisMin, axisMax - visibleRange);
            this.end = this.start + visibleRange;
            if (timeMode) {
                findStepUnit(visibleRange / (double) this.divisions, intervalInfo);
                this.step = intervalInfo[0];
                this.stepUnitCode = intervalInfo[1];
            } else {
                this.step = roundToNiceStep(visibleRange / (double) this.divisions);
            }
        }

        if (this.inverted) {
            this.offset = this.end;
            this.length = this.start - this.end;
        } else {
            this.offset = this.start;
            this.length = this.end - this.start;
        }

        this.scale = 1.0 / this.length;
    }

    /**
     * Time-mode steps are cast to int, so any fraction in a fixed step is dropped: 1.5 becomes 1.
     */
    protected final TickIterator createTickIterator() {
        return this.host.getMode() == ChartHost.TIME_MODE ? new TimeTicks(this.start, this.end, (int) this.step, this.stepUnitCode) : new NumericTicks(this.start, this.end, this.step);
    }

    /**
     * Scales the step to a mantissa in [1, 10) and rounds it up to the next nice factor: 0.037 has
     * power 0.01 and mantissa 3.7, giving 5 × 0.01 = 0.05.
     */
    private static double roundToNiceStep(double step) {
        double power = Math.pow(10.0, Math.floor(Math.log10(step)));
        double factor = step / power;
        for (double niceFactor : NICE_FACTORS) {
            if (factor <= niceFactor) {
                return power * niceFactor;
            }
        }
        return step;
    }

    /**
     * result[0] receives the nice count and result[1] the Calendar field. The count is truncated
     * to int, so a mantissa rounded to 2.5 yields 2, while 25 stays 25. A step under one
     * millisecond matches no unit and leaves result unchanged.
     */
    private static void findStepUnit(double step, int[] result) {
        for (int i = UNIT_MILLIS.length - 1; i >= 0; --i) {
            if (step >= UNIT_MILLIS[i]) {
                result[0] = (int) roundToNiceStep(step / UNIT_MILLIS[i]);
                result[1] = UNIT_FIELDS[i];
                return;
            }
        }
    }

    private Double fixedMin = null;
    private Double fixedMax = null;
    private Double fixedStep = null;
    private TimeUnit unitOverride = null;
    /**
     * Width of the visible window in axis units; NaN means the whole range is shown.
     */
    private double spacing = Double.NaN;
    private double pivot = Double.NaN;
    private final ChartHost host;
    private double dataMin = 0.0;
    private double dataMax = 0.0;
    private double min = 0.0;
    private double max = 0.0;
    private double start = 0.0;
    private double end = 0.0;
    private double step = 1.0;
    private int stepUnitCode = 0;
    private int divisions = 4;
    private double padding = -2.0;
    private boolean inverted = false;
    /**
     * offset, length and scale are derived together at the end of recalculate, and valueToPixel is
     * what reads them.
     */
    private double offset = 0.0;
    private double length = 1.0;
    private double scale = 1.0;
}
