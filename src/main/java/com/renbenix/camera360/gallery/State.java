package com.renbenix.camera360.gallery;

/**
 * What a page must do on its next resume: Normal, or ResetUI when its content changed while it was
 * hidden (the page then leaves selection mode).
 */
public enum State {
    Normal,
    ResetUI
}
