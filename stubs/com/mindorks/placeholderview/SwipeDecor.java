// Stand-in for the swipe deck's decor (not served by any registry here): holds the cards' top
// padding (dp) and the swipe in/out message layouts shown while a card is dragged.
package com.mindorks.placeholderview;

public class SwipeDecor {
    int paddingTop;
    int swipeInMsgLayoutId;
    int swipeOutMsgLayoutId;

    public SwipeDecor setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        return this;
    }

    public SwipeDecor setSwipeInMsgLayoutId(int id) {
        swipeInMsgLayoutId = id;
        return this;
    }

    public SwipeDecor setSwipeOutMsgLayoutId(int id) {
        swipeOutMsgLayoutId = id;
        return this;
    }
}
