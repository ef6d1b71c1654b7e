/*
 * Stand-in for the dynamic-grid library's view (org.askerov.dynamicgrid), which no registry here
 * serves: a GridView whose edit mode drags one item; while the finger moves over another cell the
 * item moves there in the adapter, and lifting the finger reports the drop.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    /** Told when a drag starts and each time the dragged item changes place. */
    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    /** Told when the finger is lifted in edit mode. */
    public interface OnDropListener {
        void onActionDrop();
    }

    private OnDragListener dragListener;
    private OnDropListener dropListener;
    private boolean editMode;
    private int draggedPosition = INVALID_POSITION;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    /** Starts edit mode, dragging the item at position. */
    public void startEditMode(int position) {
        editMode = true;
        draggedPosition = position;
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    /** Stops edit mode. */
    public void stopEditMode() {
        editMode = false;
        draggedPosition = INVALID_POSITION;
    }

    /** Whether edit mode is on. */
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (target != INVALID_POSITION && draggedPosition != INVALID_POSITION
                        && target != draggedPosition) {
                    ((BaseDynamicGridAdapter) getAdapter()).reorder(draggedPosition, target);
                    if (dragListener != null) {
                        dragListener.onDragPositionsChanged(draggedPosition, target);
                    }
                    draggedPosition = target;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dropListener != null) {
                    dropListener.onActionDrop();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
