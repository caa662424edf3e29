package unnamed;

/**
 * Receives the value confirmed in an AmountDialog, in the unit it was shown in.
 */
public interface AmountListener {
    void onAmountSet(float amount, int unit);
}
