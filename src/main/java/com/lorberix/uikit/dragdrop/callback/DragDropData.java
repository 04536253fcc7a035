/*
 * Exposes an item list and a callback for removing the item at a position.
 */
package com.lorberix.uikit.dragdrop.callback;

import java.util.List;

public interface DragDropData {

    void notifyItemRemoved(int pos);

    List getDatas();
}
