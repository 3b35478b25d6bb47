// Stand-in for the swipe deck's @SwipeIn (not served by any registry here): the card method called when it is swiped in (accepted).
package com.mindorks.placeholderview.annotations.swipe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SwipeIn {}
