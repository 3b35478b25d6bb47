// Stand-in for the swipe deck's @Resolve (not served by any registry here): the card method called once its views are bound.
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Resolve {}
