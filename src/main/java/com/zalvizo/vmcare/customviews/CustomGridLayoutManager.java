/*
 * A GridLayoutManager that sizes its RecyclerView from the items themselves. It measures every
 * item with UNSPECIFIED specs. Along the scroll axis, it adds up the size of each item that starts
 * a span row. Across that axis, it takes the first item's size. An EXACTLY spec overrides the
 * computed size.
 */
package com.zalvizo.vmcare.customviews;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class CustomGridLayoutManager extends GridLayoutManager{

    /**
     * Reused output buffer filled by measureScrapChild: [0] is width plus horizontal margins, [1]
     * is height plus vertical margins.
     */
    private int[] mMeasuredDimension = new int[2];

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        Log.e("widthSpec",""+widthSpec);
        Log.e("heightSpec",""+heightSpec);
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);

        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        // Example, vertical, spanCount 4, ten items each 50 tall: positions 0, 4 and 8 add, giving
        // height 150, and width is item 0's width. When the scrap list is empty, no item is
        // measured and the buffer keeps its previous values, zeros at first.
        for (int i = 0; i < getItemCount(); i++) {
            measureScrapChild(recycler, i,
                    View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.UNSPECIFIED),
                    mMeasuredDimension);

            if (getOrientation() == HORIZONTAL) {
                // Counts positions 0, spanCount, 2×spanCount and so on, which are the row starts
                // when each item occupies one span.
                if (i % getSpanCount() == 0) {
                    width = width + mMeasuredDimension[0];
                }
                if (i == 0) {
                    height = mMeasuredDimension[1];
                }
            } else {
                if (i % getSpanCount() == 0) {
                    height = height + mMeasuredDimension[1];
                }
                if (i == 0) {
                    width = mMeasuredDimension[0];
                }
            }
        }
        // EXACTLY replaces the computed width and then falls through to empty cases; AT_MOST and
        // UNSPECIFIED keep the content width without capping it at widthSize.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Only when the recycler's scrap list is non-empty, it fetches the view for the position,
     * builds child specs from the parent spec minus padding and the child's layout params, and
     * measures the view. It then writes the size with margins and gives the view back.
     */
    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                   int heightSpec, int[] measuredDimension) {
        Log.e("position",""+position);
        Log.e("recycler",""+recycler.getScrapList().size());
        if (recycler.getScrapList().size() >0) {

            final View view = recycler.getViewForPosition(position);
            if (view != null) {
                Log.e("view", "" + view);
                final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                Log.e("childHeightSpec", "" + childHeightSpec);
                Log.e("childWidthSpec", "" + childWidthSpec);
                view.measure(childWidthSpec, childHeightSpec);

                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                Log.e(" measuredDimension[1]", "" + measuredDimension[1]);

                // Returns the measured view to the recycler so the following layout pass can reuse
                // it.
                recycler.recycleView(view);
            } else {
                Log.e("view is null", "view  is null");
            }
        }
    }
}
