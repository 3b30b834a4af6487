/*
 * Keeps the card container of an expandable first visible row pinned to the top of the list while
 * that row scrolls. When another row becomes first, it resets the old container to zero.
 * stickyView holds the row that is currently pinned.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvoza.vodafone360updates.R;

class StickyCardScrollListener extends RecyclerView.OnScrollListener
{
	final SubCategoryList	list;
	private View           stickyView;

	StickyCardScrollListener(final SubCategoryList list)
	{
		super();
		this.list = list;
	}

	@Override
	public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy)
	{
		final int firstPos = ((LinearLayoutManager) list.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		final View firstView = list.recyclerView.getLayoutManager().findViewByPosition(firstPos);
		// Acts only on a row that has an expansion container, and never while the list is
		// animating; the layout manager must be a LinearLayoutManager.
		if ((firstView != null) && (firstView.findViewById(R.id.exp_container) != null) && !list.recyclerView.isAnimating())
		{
			final View container = firstView.findViewById(R.id.hub_card_container);
			float y = 0.0f;
			if (stickyView == null) // no card selected, but first view could be expanded
			{
				stickyView = firstView;
				if ((firstView.getY() < 0) && (firstView.getTop() != 0))
				{
					// Example: a row at y -40 with top -40 gives its container y 40, so the
					// container sits at the top of the list.
					y = -1.0f * firstView.getY(); // set to top
				}
			}
			else
			{
				// Later scrolls add dy, which cancels the row's own movement.
				y = container.getY() + dy;
			}
			container.setY(y);
		}
		if ((stickyView != null) && (stickyView != firstView)) // if another one is selected, reset the old one
		{
			final View container = stickyView.findViewById(R.id.hub_card_container);
			container.setY(container.getY() + dy);
			container.setY(0.0f);
			stickyView = null;
		}
	}
}
