/*
 * Declares a single callback that takes a theme entry and returns a boolean.
 */
package com.renbenix.share.theme;

public interface IShowContent {
    public boolean show(ThemeXMLStruct themeXMLStruct);
}
