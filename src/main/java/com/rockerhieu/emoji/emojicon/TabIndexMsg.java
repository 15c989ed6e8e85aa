/*
 * Holds a tab position, an index and N together in one plain value.
 */
package com.rockerhieu.emoji.emojicon;

class TabIndexMsg {
    //更新的表情表tab
    public int totalIndex;
    public int N;
    //更新表情索引
    public int index;

    public TabIndexMsg(int index, int totalIndex, int N) {
        this.totalIndex = totalIndex;
        this.index = index;
        this.N = N;
    }
}
