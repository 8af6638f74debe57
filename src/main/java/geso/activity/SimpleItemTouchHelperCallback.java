/*
 * Adapts ItemTouchHelper to an ItemTouchListenner by turning drag moves and swipes into callbacks
 * that carry adapter positions. Drags are allowed up and down and swipes left and right, but the
 * helper does not start swipes itself because isItemViewSwipeEnabled returns false.
 */
package geso.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private ItemTouchListenner mListenner;
    public SimpleItemTouchHelperCallback(ItemTouchListenner listenner) {
        mListenner = listenner;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return super.isLongPressDragEnabled();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // The listener gets both adapter positions; returning false tells the helper the move was
        // not done, so onMoved is not called.
        mListenner.onMove(source.getAdapterPosition(), target.getAdapterPosition());
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Only START and END reach the listener; any other direction value is just printed.
        if(direction == ItemTouchHelper.START){
            mListenner.onItemLeftSwipe(viewHolder.getAdapterPosition());
        }else if(direction == ItemTouchHelper.END){
            mListenner.onItemRightSwipe(viewHolder.getAdapterPosition());
        }else {
            System.out.println("direction: " + direction);
        }
    }
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
