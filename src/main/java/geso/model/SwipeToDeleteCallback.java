package geso.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets a RecyclerView row be swiped to the left; the subclass's onSwiped deletes it.
 */
public abstract class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback
{
	public SwipeToDeleteCallback(Context context)
	{
		// Drag flags of 0 mean rows cannot be dragged. Only a left swipe is allowed.
		super(0, ItemTouchHelper.LEFT);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
	{
		// A move is never accepted, so dragging rows to reorder them is not possible.
		return false;
	}
}
