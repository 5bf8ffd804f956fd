package com.hj.ibar.view.listviewfileter;

import android.view.View;

/**
 * Pinned header interface. See PinnedHeaderListView.
 */
public interface IPinnedHeader {

	/**
	 * Values returned by getPinnedHeaderState.
	 */
	public static final int PINNED_HEADER_GONE = 0;
	/**
	 * Header shown in place over the first visible row's section.
	 */
	public static final int PINNED_HEADER_VISIBLE = 1;
	/**
	 * Returned by the adapter only for the last row before the next section header, so the header
	 * can be pushed up.
	 */
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * Classical (non-pinned) header is aligned with a pinned header. You need
	 * to configure a pinned header in this method so that it matches the top
	 * view. The bottom edge of the pinned header should be aligned with the top
	 * edge of the bottom view. This method should not be relied upon if the top
	 * View that is given is fake; in that case we know that we're doing
	 * hop-scotch.
	 * 
	 * In this method you need to call recursively setTag() on childs in
	 * pinned ViewGroup to reflect what is in top view.
	 * 
	 * You also need to take care of that getPinnedHeaderState() returns
	 * PINNED_HEADER_PUSHED_UP.
	 * 
	 */
	void configurePinnedHeader(View header, int position);

	/**
	 * Computes the desired state of the pinned header for the given position of
	 * the first visible list item. Allowed return values are
	 * PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE or PINNED_HEADER_PUSHED_UP.
	 */
	int getPinnedHeaderState(int position);
}
