/*
 * Stand-in for androidx.annotation.RecentlyNonNull, an annotation that only the Android SDK's stub
 * jars carry (no androidx.annotation artifact holds it): marks a value that is never null.
 */
package androidx.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}
