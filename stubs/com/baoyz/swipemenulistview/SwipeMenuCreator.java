// Stand-in for SwipeMenuListView (not served): fills the menu of each row's view type.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
