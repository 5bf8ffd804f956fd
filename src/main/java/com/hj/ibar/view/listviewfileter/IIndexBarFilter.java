package com.hj.ibar.view.listviewfileter;

/**
 * Receives the index bar's touch position, letter and move state for filtering.
 */
public interface IIndexBarFilter {

	/**
	 * 过滤Listview的搜索
	 * @param y ：Y坐标
	 * @param sectionPosition	：当前的文字
	 * @param upOrDown ：手柄移动状态
	 */
	public void filterList(float y, int sectionPosition, String upOrDown);

}
