// Stand-in for the swipe deck's @SwipeCancelState (not served by any registry here): the card method called when a drag is let go short.
package com.mindorks.placeholderview.annotations.swipe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SwipeCancelState {}
