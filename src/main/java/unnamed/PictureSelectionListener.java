package unnamed;

/**
 * A screen whose picture the picture chooser's "remove" choice clears.
 */
public interface PictureSelectionListener {
    void clearPendingPicture();
}
