/*
 * An Emojicon built from the fixed string "del".
 */
package com.rockerhieu.emoji.emojicon.emoji;

public class DelEmoji extends Emojicon {

    public DelEmoji() {
        super("del");
    }
}
