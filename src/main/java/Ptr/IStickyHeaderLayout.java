/*
 * Callbacks a sticky header receives as a pull moves through its states, plus height access.
 */
package Ptr;

//TODO 需要实现的功能
public interface IStickyHeaderLayout {
	//拉出预设的百分比
	void onPull(float scaleOfLayout);

	void pullToRefresh();

	void refreshing();

	void releaseToRefresh();

	// 不显示头部
	void reset();

	// 设置当前实际高度
	void setStickyHeight(int height);

	int getStickyHeight();

}
