// Stand-in for DragSortListView (the served one is an AAR that needs its own resources): a
// ListView where a row pressed and released over another row is dropped there.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DragSortListView extends ListView {
    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragFrom = position;
        } else if (event.getAction() == MotionEvent.ACTION_UP && dragFrom != INVALID_POSITION
                && position != INVALID_POSITION && position != dragFrom && dropListener != null) {
            dropListener.drop(dragFrom - getHeaderViewsCount(), position - getHeaderViewsCount());
            dragFrom = INVALID_POSITION;
            return true;
        }
        return super.onTouchEvent(event);
    }
}
