/*
 * A Button that carries the ThemeXMLStruct it stands for, so a tap handler can read the chosen
 * template back through getSelect.
 */
package com.renbenix.share.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ThemeButton extends Button {
    private ThemeXMLStruct select;
    public void setSelect(ThemeXMLStruct m){
        select = m;
    }
    public ThemeXMLStruct getSelect(){
        return select;
    }
    public ThemeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
