/*
 * Wraps the grid's adapter in HeaderAdapter whenever a header view is set, so the header fills the
 * first row and the real items follow it. The header row spans `columns` positions. Position 0
 * returns a container measured at the grid's full inner width, and the remaining header positions
 * return blank spacers as tall as that container. setNumColumns, setHeaderView and setAdapter keep
 * the stored column count, header and inner adapter in step. The click listener is wrapped to
 * shift positions back to inner-adapter positions.
 */
package com.igaworks.adpopcorn.activity.grid;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * The offerwall's campaign grid with a header that scrolls with it (GridView has none): the
 * header takes the first row at the grid's full width (its other cells stay empty), and item
 * positions given to the click listener do not count that row. The scroll listener sees the
 * header as the first row.
 */
public class CampaignGridView extends GridView {

	private View headerView;
	private FrameLayout headerContainer;
	private ListAdapter innerAdapter;
	/**
	 * Counts the header cells. It stays at least 1, so a non-positive column count still reserves
	 * one header cell.
	 */
	private int columns = 1;

	public CampaignGridView(Context context) {
		super(context);
	}

	public void setHeaderView(View header) {
		// Clearing the container makes the next getView build one around the new header.
		// Re-setting the adapter rewraps it, so the header row appears or disappears at once.
		headerView = header;
		headerContainer = null;
		if (innerAdapter != null)
			setAdapter(innerAdapter);
	}

	@Override
	public void setNumColumns(int numColumns) {
		columns = numColumns > 0 ? numColumns : 1;
		super.setNumColumns(numColumns);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		innerAdapter = adapter;
		// The old wrapper stops observing its inner adapter first, so a replaced adapter no longer
		// notifies this grid.
		releaseHeaderAdapter();
		// Without a header, or with a null adapter, the adapter is passed through unwrapped.
		super.setAdapter(headerView == null || adapter == null ? adapter : new HeaderAdapter(adapter));
	}

	private void releaseHeaderAdapter() {
		if (getAdapter() instanceof HeaderAdapter)
			((HeaderAdapter) getAdapter()).release();
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header cells are disabled, so any click on them is dropped here. For example,
				// with 2 columns, position 3 reaches the listener as 1.
				int cells = headerCells();
				if (position >= cells)
					listener.onItemClick(parent, view, position - cells, id);
			}
		});
	}

	private int headerCells() {
		return headerView == null ? 0 : columns;
	}

	/**
	 * Holds the header and measures it at the grid's inner width, wider than its cell.
	 */
	private FrameLayout headerContainer() {
		if (headerContainer == null) {
			headerContainer = new FrameLayout(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// The cell's measure spec is one column wide, so the width comes from the grid
					// itself: 1080 px with 24 px padding on each side gives 1032. Before the grid
					// has been measured, this value is 0 or less and the cell's own width is used.
					int width = CampaignGridView.this.getMeasuredWidth() - CampaignGridView.this.getPaddingLeft()
							- CampaignGridView.this.getPaddingRight();
					if (width <= 0)
						width = MeasureSpec.getSize(widthMeasureSpec);
					super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
				}
			};
			// A view may have only one parent, so the header is detached from an earlier container
			// before addView.
			if (headerView.getParent() instanceof ViewGroup)
				((ViewGroup) headerView.getParent()).removeView(headerView);
			headerContainer.addView(headerView);
		}
		return headerContainer;
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter inner;
		/**
		 * Relays the inner adapter's change and invalidate events to whatever grid observes this
		 * wrapper.
		 */
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderAdapter(ListAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(observer);
		}

		void release() {
			inner.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			// For example, 3 columns and 10 items give 13 positions, with positions 0–2 forming
			// the header row.
			return headerCells() + inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			int cells = headerCells();
			return position < cells ? null : inner.getItem(position - cells);
		}

		@Override
		public long getItemId(int position) {
			int cells = headerCells();
			return position < cells ? -1 : inner.getItemId(position - cells);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int cells = headerCells();
			// IGNORE_ITEM_VIEW_TYPE keeps header cells out of view recycling, so a header view is
			// never handed to the inner adapter as convertView.
			return position < cells ? IGNORE_ITEM_VIEW_TYPE : inner.getItemViewType(position - cells);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int cells = headerCells();
			return position >= cells && inner.isEnabled(position - cells);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int cells = headerCells();
			if (position == 0)
				return headerContainer();
			if (position < cells) {
				// An empty cell beside the header, as tall as the header.
				return new View(getContext()) {
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						// Reads the header's last measured height, which is 0 until the container
						// exists.
						setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
								headerContainer == null ? 0 : headerContainer.getMeasuredHeight());
					}
				};
			}
			return inner.getView(position - cells, convertView, parent);
		}
	}
}
