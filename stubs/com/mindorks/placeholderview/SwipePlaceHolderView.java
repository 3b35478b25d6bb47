// Stand-in for the swipe deck view (not served by any registry here): stacks annotated card objects
// (first added on top) and swipes the top one by drag or doSwipe, calling its annotated methods.
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.swipe.SwipeCancelState;
import com.mindorks.placeholderview.annotations.swipe.SwipeIn;
import com.mindorks.placeholderview.annotations.swipe.SwipeInState;
import com.mindorks.placeholderview.annotations.swipe.SwipeOut;
import com.mindorks.placeholderview.annotations.swipe.SwipeOutState;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SwipePlaceHolderView extends FrameLayout {

    private static class Card {
        Object obj;
        View view;
        View inMsg;
        View outMsg;
    }

    public class Builder {
        public Builder setDisplayViewCount(int count) {
            displayCount = count;
            return this;
        }

        public Builder setSwipeDecor(SwipeDecor swipeDecor) {
            decor = swipeDecor;
            return this;
        }
    }

    private final List<Card> cards = new ArrayList<>();
    private final int touchSlop;
    private int displayCount = 20;
    private SwipeDecor decor = new SwipeDecor();
    private float downX, downY;
    private boolean dragging;

    public SwipePlaceHolderView(Context context) {
        this(context, null);
    }

    public SwipePlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Builder getBuilder() {
        return new Builder();
    }

    public void addView(Object obj) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        Card card = new Card();
        card.obj = obj;
        card.view = inflater.inflate(obj.getClass().getAnnotation(Layout.class).value(), this, false);
        for (Field f : obj.getClass().getDeclaredFields()) {
            com.mindorks.placeholderview.annotations.View v =
                    f.getAnnotation(com.mindorks.placeholderview.annotations.View.class);
            if (v != null) {
                try {
                    f.setAccessible(true);
                    f.set(obj, card.view.findViewById(v.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Top padding is in dp, added to the card root's top margin.
        ((MarginLayoutParams) card.view.getLayoutParams()).topMargin +=
                (int) (decor.paddingTop * getResources().getDisplayMetrics().density);
        if (card.view instanceof ViewGroup) {
            card.inMsg = addMsg(inflater, (ViewGroup) card.view, decor.swipeInMsgLayoutId);
            card.outMsg = addMsg(inflater, (ViewGroup) card.view, decor.swipeOutMsgLayoutId);
        }
        call(obj, Resolve.class);
        cards.add(card);
        if (cards.size() <= displayCount) {
            super.addView(card.view, 0);
        }
    }

    private static View addMsg(LayoutInflater inflater, ViewGroup parent, int id) {
        if (id == 0) return null;
        View msg = inflater.inflate(id, parent, false);
        msg.setVisibility(GONE);
        parent.addView(msg);
        return msg;
    }

    @Override
    public void removeAllViews() {
        cards.clear();
        super.removeAllViews();
    }

    public void doSwipe(boolean accept) {
        if (cards.isEmpty()) return;
        // The top card is removed at once with no fly-off animation, where the library animates
        // the card off the deck before it calls the card's @SwipeIn or @SwipeOut method.
        Card top = cards.remove(0);
        removeView(top.view);
        if (cards.size() >= displayCount) {
            super.addView(cards.get(displayCount - 1).view, 0);
        }
        call(top.obj, accept ? SwipeIn.class : SwipeOut.class);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !cards.isEmpty()) {
            float dx = Math.abs(ev.getX() - downX);
            dragging = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return dragging;
    }

    // Gets the whole gesture when no child took the down event, else from the intercepted move on.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (cards.isEmpty()) return false;
        Card top = cards.get(0);
        float dx = ev.getX() - downX;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            if (Math.abs(dx) > touchSlop) dragging = true;
            if (!dragging) return true;
            getParent().requestDisallowInterceptTouchEvent(true);
            top.view.setTranslationX(dx);
            show(top.inMsg, dx > 0);
            show(top.outMsg, dx < 0);
            call(top.obj, dx > 0 ? SwipeInState.class : SwipeOutState.class);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            // A drag that is let go short jumps straight back to its place, where the library
            // animates the card back onto the deck.
            top.view.setTranslationX(0);
            show(top.inMsg, false);
            show(top.outMsg, false);
            if (action == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f) {
                doSwipe(dx > 0);
            } else {
                call(top.obj, SwipeCancelState.class);
            }
        }
        return true;
    }

    private static void show(View msg, boolean visible) {
        if (msg != null) msg.setVisibility(visible ? VISIBLE : GONE);
    }

    private static void call(Object obj, Class<? extends Annotation> type) {
        for (Method m : obj.getClass().getDeclaredMethods()) {
            if (m.isAnnotationPresent(type)) {
                try {
                    m.setAccessible(true);
                    m.invoke(obj);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
