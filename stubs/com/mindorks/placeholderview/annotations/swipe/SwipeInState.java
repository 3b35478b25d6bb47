// Stand-in for the swipe deck's @SwipeInState (not served by any registry here): the card method called while it is dragged toward swipe in.
package com.mindorks.placeholderview.annotations.swipe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SwipeInState {}
