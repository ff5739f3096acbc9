/*
 * Marker annotation with no members, kept in source only and discarded when compiled.
 */
package com.ralviren.app.client.ui.views;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Corner {
}
