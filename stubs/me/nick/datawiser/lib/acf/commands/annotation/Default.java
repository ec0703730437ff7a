/*
 * Stand-in for ACF's @Default annotation (ACF is not served; see PaperCommandManager).
 */
package me.nick.datawiser.lib.acf.commands.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Default {
}
