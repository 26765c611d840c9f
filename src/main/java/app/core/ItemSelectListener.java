/*
 * Callback interface extending BaseListener, notified with the SelectableItem that was chosen.
 */
package app.core;

public interface ItemSelectListener extends BaseListener {
    void onItemSelected(SelectableItem item);
}
