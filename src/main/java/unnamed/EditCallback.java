package unnamed;

/**
 * The host of an ActivityEditDialog: OK adds or edits the type, the icon button asks for a picture.
 */
public interface EditCallback {
    void onAdd(String name, boolean timed, String iconPath);

    void onEdit(String name, boolean timed, String iconPath);

    void onAddRequested();
}
