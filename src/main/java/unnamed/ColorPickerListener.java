package unnamed;

/**
 * Receives the colour picked in a ColorPickerDialog.
 */
public interface ColorPickerListener {
    void setColor(int color);
}
