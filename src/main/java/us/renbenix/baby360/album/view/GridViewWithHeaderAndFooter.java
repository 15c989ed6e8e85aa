/*
 * Wraps the adapter passed to setAdapter so that positions run as header rows, then the items,
 * then blank cells up to the end of the last row, then footer rows. In each header or footer row,
 * the first position returns the full-width holder and the other columns return invisible
 * placeholders that take that holder's height. For example, with 3 columns, 2 headers, 7 items and
 * 1 footer there are 18 positions: 0 to 5 are headers, 6 to 12 are items 0 to 6, 13 and 14 are
 * blanks, and 15 to 17 are the footer. Column counts are read again on every call, so the layout
 * follows a change in the column count.
 */
package us.renbenix.baby360.album.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header and footer views, after in.srain.cube's grid-view-with-header-footer.
 * Each header or footer spans the full width and takes a whole row, that is numColumns adapter
 * positions: item click positions count them (with 2 columns and one header, the first item is
 * position 2). The last row of items is padded with blanks so footers start on their own row.
 * Headers and footers must be added before setAdapter.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    /**
     * Only copied into the wrapper when setAdapter runs, so a view added later does not show until
     * setAdapter is called again.
     */
    private final List<View> mHeaders = new ArrayList<View>();
    private final List<View> mFooters = new ArrayList<View>();

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        mHeaders.add(v);
    }

    public void addFooterView(View v) {
        mFooters.add(v);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With a null adapter, or with no headers and no footers, there is no wrapper and
        // positions are the adapter's own.
        if (adapter != null && (!mHeaders.isEmpty() || !mFooters.isEmpty())) {
            super.setAdapter(new HeaderFooterAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    private int getColumns() {
        // A count that is not positive, such as GridView.AUTO_FIT (-1), is taken as 1, which keeps
        // the division and modulo below from using zero or a negative number.
        int columns = getNumColumns();
        return columns > 0 ? columns : 1;
    }

    /** Holds a header or footer and measures it to the grid's full inner width. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context, View child) {
            super(context);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // The child keeps its own layout height (WRAP_CONTENT when it has no params), while
            // its width always matches the holder.
            int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
            addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's inner width; while the grid is still unmeasured this is 0 or less and the
            // incoming spec is used unchanged.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** An empty cell as high as the given row view (or as high as its own spec without one). */
    private static class Placeholder extends View {
        private final View mRowView;

        Placeholder(Context context, View rowView) {
            super(context);
            mRowView = rowView;
            // INVISIBLE, not GONE, so the cell still takes up space but draws nothing.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // With no row view the cell measures 0 high; otherwise it copies the row view's height
            // as measured at that moment.
            int height = mRowView != null ? mRowView.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class HeaderFooterAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;
        private final List<FullWidthLayout> mHeaderLayouts = new ArrayList<FullWidthLayout>();
        private final List<FullWidthLayout> mFooterLayouts = new ArrayList<FullWidthLayout>();

        HeaderFooterAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            for (View v : mHeaders) {
                mHeaderLayouts.add(new FullWidthLayout(getContext(), v));
            }
            for (View v : mFooters) {
                mFooterLayouts.add(new FullWidthLayout(getContext(), v));
            }
            // Passes the wrapped adapter's change and invalidation events on, so the grid reads
            // the new count and positions.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerPositions() {
            return mHeaderLayouts.size() * getColumns();
        }

        private int itemPositions() {
            int columns = getColumns();
            int count = mAdapter.getCount();
            // Rounds the item count up to a whole number of rows: 7 items in 3 columns give 7 + (3
            // - 1) % 3 = 9 positions, and 6 items give 6 + 3 % 3 = 6.
            return count + (columns - count % columns) % columns;
        }

        @Override
        public int getCount() {
            return headerPositions() + itemPositions() + mFooterLayouts.size() * getColumns();
        }

        /** The position in the wrapped adapter, or -1 for headers, blanks and footers. */
        private int adapterPosition(int position) {
            int p = position - headerPositions();
            // Header positions (p below 0) and blank positions (p at or past the item count) both
            // give -1.
            return p >= 0 && p < mAdapter.getCount() ? p : -1;
        }

        @Override
        public Object getItem(int position) {
            int p = adapterPosition(position);
            return p >= 0 ? mAdapter.getItem(p) : null;
        }

        @Override
        public long getItemId(int position) {
            int p = adapterPosition(position);
            return p >= 0 ? mAdapter.getItemId(p) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header, blank and footer positions report isEnabled false, so the grid
            // treats them as not clickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int p = adapterPosition(position);
            return p >= 0 && mAdapter.isEnabled(p);
        }

        @Override
        public int getViewTypeCount() {
            // Header, blank and footer positions use IGNORE_ITEM_VIEW_TYPE, which needs no type
            // slot of its own, so the count is the wrapped adapter's.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int p = adapterPosition(position);
            // IGNORE_ITEM_VIEW_TYPE keeps these views out of the recycler, so the single holder of
            // a header or footer is never handed to another position as a convertView.
            return p >= 0 ? mAdapter.getItemViewType(p) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int columns = getColumns();
            int headers = headerPositions();
            if (position < headers) {
                View row = mHeaderLayouts.get(position / columns);
                // Position 1 with 3 columns falls in header row 0, but 1 % 3 is not 0, so it gets
                // a placeholder as tall as header 0.
                return position % columns == 0 ? row : new Placeholder(getContext(), row);
            }
            int p = position - headers;
            if (p < mAdapter.getCount()) {
                // Only item positions use convertView; views of the ignored type are not recycled,
                // so any convertView here comes from an item.
                return mAdapter.getView(p, convertView, parent);
            }
            if (p < itemPositions()) {
                return new Placeholder(getContext(), null);
            }
            // f counts from the first footer position: with 3 columns, f = 4 is footer row 1,
            // column 1, so that position gets a placeholder.
            int f = p - itemPositions();
            View row = mFooterLayouts.get(f / columns);
            return f % columns == 0 ? row : new Placeholder(getContext(), row);
        }
    }
}
