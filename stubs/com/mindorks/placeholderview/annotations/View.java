// Stand-in for the swipe deck's @View (not served by any registry here): a card field bound by findViewById.
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface View { int value(); }
