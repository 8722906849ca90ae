package kr.co.zalsania.atsmart.basic.navigation.menu;

/**
 * Told by DragDropGridView where a dragged cell was dropped (adapter positions).
 */
public interface DropListener {
    void onDrop(int from, int to);
}
