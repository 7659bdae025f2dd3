/*
 * Arranges the children that are not GONE in a grid of equal cells. onMeasure runs first: it
 * records the largest child width and height in maxChildWidth and maxChildHeight and remeasures
 * each child to exactly that size. onLayout then reads those two fields to pick the column count
 * whose horizontal and vertical margins are closest. It places children row by row in child order,
 * so layout depends on a measure pass having run before it.
 */
package za.co.rallator.renvivo.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * lays out the visible children in an evenly spaced grid of equally sized cells
 */
public class DashboardLayout extends ViewGroup {

	/**
	 * Public and written by onMeasure; onLayout treats them as the size of one cell, so changing
	 * them between the two passes changes the grid chosen.
	 */
	public int maxChildWidth = 0;
	public int maxChildHeight = 0;

	public DashboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public DashboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final void onLayout(final boolean changed, final int leftX, final int topY, final int rightX, final int bottomY) {
		final int parentWidth = rightX - leftX;
		final int parentHeight = bottomY - topY;
		final int childCount = getChildCount();
		int visibleChildCount = 0;
		for (int i = 0; i < childCount; i++) {
			if (getChildAt(i).getVisibility() != View.GONE) {
				visibleChildCount++;
			}
		}
		// Returning here also keeps the later divisions by the row count from dividing by zero.
		if (visibleChildCount == 0) {
			return;
		}
		int finalCols = 1;
		int finalRows = visibleChildCount;
		int finalHorizontalMargin = parentWidth - maxChildWidth;
		int finalVertiticalMargin = parentHeight - maxChildHeight * finalRows;
		int leastSizeDiff = Integer.MAX_VALUE;
		int currCols = 1;
		int currRows = visibleChildCount;
		boolean till = true;
		// add columns while the horizontal and vertical margins get closer to each other
		while (till) {
			// Rows needed for currCols columns, rounded up: 7 children in 3 columns give (7-1)/3+1
			// = 3 rows.
			currRows = (visibleChildCount - 1) / currCols + 1;
			final int currMaxChildWidth = maxChildWidth * currCols;
			final int currMaxChildHeight = maxChildHeight * currRows;
			final int currHorizontalMargin = (parentWidth - currMaxChildWidth) / (currCols + 1);
			final int currVerticalMargin = (parentHeight - currMaxChildHeight) / (currRows + 1);
			// The score is the gap between the vertical and horizontal margins, times 10 when
			// cells are left empty. Example: parent 300x400, cells 80x80, 4 children. One column
			// gives margins 110 and 16, a score of 94. Two columns give margins 46 and 80, a score
			// of 34. Three columns give 2 rows with 6 cells, margins 15 and 80, a score of 65*10 =
			// 650, so two columns win.
			final int currSizeDiff = Math.abs((currVerticalMargin - currHorizontalMargin)) * ((currCols * currRows != visibleChildCount) ? 10 : 1);
			if (currSizeDiff < leastSizeDiff) {
				leastSizeDiff = currSizeDiff;
				finalCols = currCols;
				finalRows = currRows;
				finalHorizontalMargin = currHorizontalMargin;
				finalVertiticalMargin = currVerticalMargin;
				// Stop once a single row is reached, since more columns cannot reduce the rows any
				// further.
				till = currRows > 1;
				currCols++;
			} else {
				// On the first worse score, step back to the previous column count and recompute
				// its rows and margins, which match what was stored when that count was scored.
				finalCols = currCols - 1;
				finalRows = (visibleChildCount - 1) / finalCols + 1;
				final int fianlMaxChildWidth = maxChildWidth * finalCols;
				final int finalMaxChildHeight = maxChildHeight * finalRows;
				finalHorizontalMargin = (parentWidth - fianlMaxChildWidth) / (finalCols + 1);
				finalVertiticalMargin = (parentHeight - finalMaxChildHeight) / (finalRows + 1);
				till = false;
			}
		}
		// Margins go negative when the cells do not fit; clamping them to 0 lets the cells share
		// the whole parent instead.
		finalHorizontalMargin = Math.max(0, finalHorizontalMargin);
		finalVertiticalMargin = Math.max(0, finalVertiticalMargin);
		// A cell takes whatever space the margins leave, split evenly, so it can differ from
		// maxChildWidth: in the example, (300-3*46)/2 = 81 wide.
		final int horizontalSpacing = (parentWidth - (finalCols + 1) * finalHorizontalMargin) / finalCols;
		final int verticalSpacing = (parentHeight - (finalRows + 1) * finalVertiticalMargin) / finalRows;
		int rowIndex;
		int columnIndex;
		int left;
		int top;
		int right, bottom;
		int row = 0;
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// row counts only placed visible children, so gone children leave no hole; each
				// row fills left to right before the next one starts.
				rowIndex = row / finalCols;
				columnIndex = row % finalCols;
				left = finalHorizontalMargin * (columnIndex + 1) + horizontalSpacing * columnIndex;
				top = finalVertiticalMargin * (rowIndex + 1) + verticalSpacing * rowIndex;
				// With no margin, integer division can leave a few pixels over; the last column
				// and last row stretch to the parent edge to cover them.
				right = finalHorizontalMargin == 0 && columnIndex == finalCols - 1 ? parentWidth : (left + horizontalSpacing);
				bottom = finalVertiticalMargin == 0 && rowIndex == finalRows - 1 ? parentHeight : (top + verticalSpacing);
				child.layout(left, top, right, bottom);
				row++;
			}
		}
		return;
	}

	@Override
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Reset first, so a child that has shrunk or become gone no longer sets the cell size.
		maxChildWidth = 0;
		maxChildHeight = 0;
		final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int widthSpecs = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST);
		// Both specs use the parent width as the upper bound for each child's width and height.
		final int heightSpecs = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST);
		final int childCount = getChildCount();
		View child;
		int index;
		for (int i = 0; i < childCount; i++) {
			child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(widthSpecs, heightSpecs);
				maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
				maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
			}
		}
		// The second pass forces every visible child to the largest size, so all cells draw at the
		// same size.
		final int childWidthSpecs = MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.EXACTLY);
		final int childHeightSpecs = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
		for (index = 0; index < childCount; index++) {
			child = getChildAt(index);
			if (child.getVisibility() != View.GONE) {
				child.measure(childWidthSpecs, childHeightSpecs);
			}
		}
		// The view asks for one cell's size, and resolveSize fits that to the parent's spec.
		setMeasuredDimension(resolveSize(maxChildWidth, widthMeasureSpec), resolveSize(maxChildHeight, heightMeasureSpec));
	}
}
