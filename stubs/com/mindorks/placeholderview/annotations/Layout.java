// Stand-in for the swipe deck's @Layout (not served by any registry here): the card class's layout resource.
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Layout { int value(); }
