/*
 * Declares an empty public class that has no fields or methods.
 */
package com.renbenix.album.views.layout;

public class FullImageViewLayout {

}
