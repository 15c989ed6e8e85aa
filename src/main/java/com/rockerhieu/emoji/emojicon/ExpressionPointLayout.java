/*
 * Shows the page-indicator dots under the pager. setSelection keeps a growing pool of
 * ExpressionPointView children: it adds dots until there are N, shows the first N, hides the rest
 * with GONE and marks only the one at pos selected.
 */
package com.rockerhieu.emoji.emojicon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import com.renbenix.lib.util.DisplayUtil;

/**
 * tab上的pointview集合
 */
class ExpressionPointLayout extends LinearLayout {

    private Context mContext;
    /**
     * Gap on each side of a dot; with 3dp dots each one takes 23dp of row width.
     */
    private int pointMarginDP = 10;
    private int pointSizeDP = 3;
    /**
     * Dots are only ever added, so a tab with fewer pages hides the extras instead of removing
     * them.
     */
    private ArrayList<ExpressionPointView> viewList = new ArrayList<ExpressionPointView>();
    public ExpressionPointLayout(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setSelection(int pos,int N){

        if(viewList.size() < N){
            int need = N - viewList.size();
            for(int i=0;i<need;i++){
                ExpressionPointView iv = new ExpressionPointView(mContext);
                int size = DisplayUtil.dpToPx(mContext,pointSizeDP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                int margin = DisplayUtil.dpToPx(mContext,pointMarginDP);
                params.setMargins(margin, 0, margin, 0);
                this.addView(iv, params);
                viewList.add(iv);
            }
        }
        for(int i=0;i<viewList.size();i++){
            // A pos outside 0 to N-1 leaves every visible dot unselected.
            if(i<N){
                viewList.get(i).setVisibility(View.VISIBLE);
                if(i==pos){
                    viewList.get(i).setSelected(true);
                }else{
                    viewList.get(i).setSelected(false);
                }
            }else{
                viewList.get(i).setVisibility(View.GONE);
            }
        }
        invalidate();
    }
}
