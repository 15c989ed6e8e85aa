/*
 * Builds an emoticon picker panel with four parts stacked top to bottom: a ViewPager of grid
 * pages, a row of page dots, a one-pixel divider and a horizontally scrolling tab bar. Each addTab
 * or addEmojiTab call sizes its faces from the panel height and screen width and splits them into
 * fixed-size pages. It appends one GridView per page to the shared page list and adds one tab
 * icon. Every page carries a TabIndexMsg tag, which the page-change listener reads to move the tab
 * bar and the dots. Clicking a cell writes into the EditText given to setEditText, and refresh
 * rebuilds all pages from the recorded tabs when the width changes.
 */
package com.rockerhieu.emoji.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rockerhieu.emoji.EmoticonUtil;
import com.rockerhieu.emoji.R;
import com.rockerhieu.emoji.emojicon.emoji.Baby360;
import com.rockerhieu.emoji.emojicon.emoji.DelEmoji;
import com.rockerhieu.emoji.emojicon.emoji.Emojicon;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.renbenix.lib.util.DisplayUtil;

public class ExpressionPagerView extends RelativeLayout {
    private Context mContext;
    /**
     * Pages are the views in the list handed in, and init passes tabContentList itself, so callers
     * add pages to that list and then call notifyDataSetChanged. Each page view is its own key:
     * instantiateItem adds it to the container and returns it, and isViewFromObject compares by
     * identity.
     */
    class ExpressionPagerTabAdapter extends PagerAdapter{
        private List<View> viewList = new ArrayList<View>();
        public ExpressionPagerTabAdapter(List<View> viewList){
            this.viewList = viewList;
        }
        @Override
        public int getCount() {
            return viewList.size();
        }

        /**
         * Used by the page-change listener to reach the page's TabIndexMsg tag.
         */
        public View getItem(int pos){
            return viewList.get(pos);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));

        }
    }

    /**
     * Keeps the arguments of one add call so refresh can replay it after rebuilding; a null faces
     * array marks a tab created by addEmojiTab.
     */
    class TabInfo{
        String tabName;
        Drawable tabIcon_normal;
        Drawable tabIcon_pressed;
        String[] faces;
        String delButtonDrawable;
        String zipFilePath;
        int rowNum;
        public TabInfo(String tabName, Drawable tabIcon_normal, Drawable tabIcon_pressed, String[] faces, String delButtonDrawable, int rowNum, String zipFilePath) {
            this.tabName = tabName;
            this.tabIcon_normal = tabIcon_normal;
            this.tabIcon_pressed = tabIcon_pressed;
            this.faces = faces;
            this.delButtonDrawable = delButtonDrawable;
            this.rowNum = rowNum;
            this.zipFilePath = zipFilePath;
        }

    }

    /**
     * Total height of pager plus dot row; the pager gets this minus tabPointHeightDP, and
     * calcuFaceSize divides the rest among rows.
     */
    private static final int DEFAULT_HEIGHT_DP = 232;

    private List<View> tabContentList;
    private ExpressionTabLayout tabLayout;
    private ViewPager tabViewPager;
    private ExpressionPagerTabAdapter tabAdapter;

    private int viewPagerHeight;

    /**
     * Height of the dot row, also used as the bottom padding of every grid.
     */
    private int tabPointHeightDP = 20;
    private ExpressionPointLayout tabPointContainer;
    private EditText editText;


    /**
     * Every tab added outside refresh, in call order; refresh replays this list.
     */
    private ArrayList<TabInfo> tabs = new ArrayList<ExpressionPagerView.TabInfo>();
    /**
     * Top padding and vertical spacing of each grid, and the per-row margin subtracted in
     * calcuFaceSize.
     */
    private int mTopBottomMarginDp = 30;
    /**
     * Horizontal gap from the latest calcuColumnNum call, used as side padding and column spacing
     * of grids built after it.
     */
    private int mLeftRightPadding;

    /**
     * True while refresh replays tabs, so the add methods don't record them a second time.
     */
    private boolean refreshing = false;

    /**
     * Only values above zero are enforced, so the default -1 means no length limit.
     */
    private int maxContentLen = -1;

    private ExpressionPagerView(Context context) {
        super(context);
        init();
    }

    public ExpressionPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpressionPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setEditText(EditText editText){
        this.editText = editText;
    }

    public void setMaxContentLen(int maxLength){
        this.maxContentLen = maxLength;
    }

    /**
     * Creates a fresh page list, adapter, pager and tab bar on every call, which is why refresh
     * can call it after removeAllViews. Children are stacked with RelativeLayout BELOW rules in
     * the order pager, dots, divider, tab scroller, so each view gets its id before the next rule
     * refers to it.
     */
    private void init(){
        mContext = this.getContext();
        viewPagerHeight = DisplayUtil.dpToPx(mContext, DEFAULT_HEIGHT_DP);

        tabContentList = new ArrayList<View>();
        tabAdapter = new ExpressionPagerTabAdapter(tabContentList);
        tabViewPager = new MTabViewPager(mContext);
        tabViewPager.setAdapter(tabAdapter);
        // Keeps up to three pages on each side of the current one attached to the pager.
        tabViewPager.setOffscreenPageLimit(3);
        tabViewPager.setId(R.id.expression_pager_view_tab_view_pager);
        tabLayout = new ExpressionTabLayout(mContext, tabViewPager);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            // Every page must carry a TabIndexMsg tag before it can be selected, or this throws;
            // the tag moves the tab bar to the page's tab and the dots to the page's place within
            // that tab.
            @Override
            public void onPageSelected(int position) {
                View v = tabAdapter.getItem(position);
                TabIndexMsg tim = (TabIndexMsg) v.getTag();
                tabLayout.setSelection(tim.totalIndex);
                tabPointContainer.setSelection(tim.index, tim.N);
            }
        });

        ViewGroup.LayoutParams tlParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        HorizontalScrollView scrollView = new HorizontalScrollView(mContext);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.addView(tabLayout, tlParams);

        // The pager leaves room for the dot row inside viewPagerHeight, e.g. 232dp minus 20dp
        // gives a 212dp pager.
        this.addView(tabViewPager, ViewGroup.LayoutParams.MATCH_PARENT,viewPagerHeight-DisplayUtil.dpToPx(mContext, tabPointHeightDP));

        tabPointContainer = new ExpressionPointLayout(mContext);
        tabPointContainer.setId(R.id.expression_pager_view_tab_point);
        RelativeLayout.LayoutParams tpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,DisplayUtil.dpToPx(mContext, tabPointHeightDP));
        tpParams.addRule(RelativeLayout.BELOW,tabViewPager.getId());
        tpParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(tabPointContainer,tpParams);

        ImageView line = new ImageView(mContext);
        line.setId(R.id.expression_pager_view_cut_off_line);
        line.setBackgroundColor(cutofflineColor);
        RelativeLayout.LayoutParams lineParans = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,1);
        lineParans.addRule(RelativeLayout.BELOW,tabPointContainer.getId());
        this.addView(line,lineParans);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.BELOW,line.getId());
        this.addView(scrollView,lp);
    }

    /**
     * Written both by calcuColumnNum (screen width) and onLayout (view width); onLayout rebuilds
     * when a nonzero value differs from the laid-out width.
     */
    private int preWidth;

    /**
     * Finds the first column count whose even gap falls below 15dp, keeping it if the gap is still
     * above 5dp and dropping one column otherwise. Example with maxMargin 45px, minMargin 15px,
     * screen 1080px and faceSize 150px: viewWidth is 990, gaps for 1 to 5 columns are 420, 230,
     * 135, 78 and 40, so 5 columns with a 40px gap.
     */
    private int calcuColumnNum(int faceSize){
        preWidth = DisplayUtil.getScreenWidth(mContext);
        int maxMargin = DisplayUtil.dpToPx(mContext, 15);
        int minMargin = DisplayUtil.dpToPx(mContext,5);

        final int MAXNUM = 1000;
        int num = 0;
        float marginWidth=0;
        int viewWidth = preWidth - maxMargin*2;
        for(int i=1;i<MAXNUM;i++){
            marginWidth = (float)(viewWidth - i*faceSize)/(i+1);
            if(marginWidth < maxMargin){
                if(marginWidth > minMargin)
                    num = i;
                else
                    num = i-1;
                break;
            }
        }
        // Ensures at least one column, e.g. when one face already leaves a gap of 5dp or less, or
        // no count below 1000 brings the gap under 15dp.
        if(num == 0)
            num = 1;
        // The gap from the count at which the loop stopped becomes the side padding and column
        // spacing.
        mLeftRightPadding = (int) marginWidth;
        return num;
    }

    /**
     * Discards every child and page, recreates them through init and replays tabs in order;
     * refreshing stops the add methods from recording the tabs again.
     */
    public void refresh(){
        this.removeAllViews();
        init();
        refreshing = true;
        for(int i=0;i<tabs.size();i++){
            TabInfo ti = tabs.get(i);
            if(ti.faces == null)
                addEmojiTab(ti.tabName, ti.tabIcon_normal, ti.tabIcon_pressed, 0, ti.rowNum);
            else
                addTab(ti.tabName, ti.tabIcon_normal, ti.tabIcon_pressed, ti.faces, ti.delButtonDrawable, ti.rowNum, ti.zipFilePath);
        }
        refreshing = false;

        // Posted so the new layout is requested after the current pass, since onLayout is what
        // calls refresh.
        post(new Runnable(){

            @Override
            public void run() {
                ExpressionPagerView.this.requestLayout();
            }});
    }
    public void addTab(String tabName, Drawable tabIcon_normal, Drawable tabIcon_pressed, String[] faces, String delButtonDrawable, int rowNum){
        addTab(tabName, tabIcon_normal, tabIcon_pressed, faces, delButtonDrawable, rowNum, null);
    }

    /**
     * Records the tab unless refreshing, sizes faces and columns, then cuts faces into pages of
     * columnNum*rowNum cells. With delButtonAssetName set, the last cell of every page is that
     * asset and holds no face. Each page becomes a tagged GridView in tabContentList before the
     * tab icon is added.
     */
    public void addTab(String tabName, Drawable tabIcon_normal, Drawable tabIcon_pressed, String[] faces, String delButtonAssetName, int rowNum, String zipFilePath){
        TabInfo ti = new TabInfo(tabName,tabIcon_normal,tabIcon_pressed,faces,delButtonAssetName,rowNum, zipFilePath);
        if(!refreshing)
            tabs.add(ti);

        int faceSize = calcuFaceSize(rowNum);

        int columnNum = calcuColumnNum(faceSize);

        ArrayList<String[]> list = new ArrayList<String[]>();
        int N;
        if(delButtonAssetName != null){
            // With a delete cell, each page holds columnNum*rowNum-1 faces. Example with 21 cells:
            // 20 faces give 1, remainder 0 lowers it to 0 and the later increment gives one page;
            // 25 faces give 1, then 2 pages; zero faces give -1, then 0 pages.
            N = faces.length / (columnNum*rowNum-1);
            if((faces.length%(columnNum*rowNum-1)) == 0)
                N--;
        }else{
            // Without a delete cell this is a ceiling division, e.g. 25 faces over 21 cells give 2
            // pages.
            N = faces.length / (columnNum*rowNum);
            if((faces.length%(columnNum*rowNum)) > 0){
                N++;
            }
        }
        int index = 0;
        if(delButtonAssetName != null)
            N++;
        for(int i=0;i<N;i++){
            String[] temp = new String[columnNum*rowNum];
            for(int j=0;j<temp.length;j++){
                // The delete cell doesn't advance index, so the next page resumes at the following
                // face.
                if(delButtonAssetName != null && j == temp.length-1){
                    temp[j] = delButtonAssetName;
                    break;
                }
                // Cells past the last face get empty strings, so every page has exactly
                // columnNum*rowNum entries.
                if(index >= faces.length){
                    temp[j] = "";
                }else{
                    temp[j] = faces[index];
                }
                index++;
            }
            list.add(temp);
        }
        for(int i=0;i<list.size();i++){
            GridView gv = makeGridView(list.get(i), faceSize, columnNum, zipFilePath, delButtonAssetName);
            // getTabCount is read before addTabView below, so all pages of this tab carry the
            // number of tabs added before it, which onPageSelected passes to the tab bar.
            TabIndexMsg tim = new TabIndexMsg(i, tabLayout.getTabCount(), list.size());
            gv.setTag(tim);
            tabContentList.add(gv);
        }
        // With no pages, as with zero faces, one empty grid is still added so the tab has a page
        // to select.
        if(list.size()==0){
            GridView gv = makeGridView(new String[0],faceSize,columnNum, zipFilePath, delButtonAssetName);
            TabIndexMsg tim = new TabIndexMsg(0, tabLayout.getTabCount(), 1);
            gv.setTag(tim);
            tabContentList.add(gv);
        }

        // Only the first tab sets up the dots here; later tabs get theirs from onPageSelected. A
        // first tab with no faces leaves list empty, so zero dots are shown.
        if(tabLayout.getTabCount()==0){
            tabPointContainer.setSelection(0, list.size());
        }
        tabLayout.addTabView(tabIcon_normal, tabIcon_pressed);
        tabAdapter.notifyDataSetChanged();
    }


    /**
     * Returns Baby360.DATA in a new array.
     */
    private Emojicon[] getEmojicons() {
        List<Emojicon> emojiconList = new ArrayList<Emojicon>();
        emojiconList.addAll(Arrays.asList(Baby360.DATA));
        Emojicon[] emojicons = new Emojicon[emojiconList.size()];
        emojiconList.toArray(emojicons);
        return emojicons;
    }

    /**
     * Always fills from Baby360.DATA and always ends each page with DelEmoji, since delEmoji is
     * never null. The tab is recorded in tabs with null faces, so refresh() rebuilds it as an emoji tab.
     */
    public void addEmojiTab(String tabName, Drawable tabIcon_normal, Drawable tabIcon_pressed, int delButtonRes, int rowNum){
        if(!refreshing)
            tabs.add(new TabInfo(tabName, tabIcon_normal, tabIcon_pressed, null, null, rowNum, null));

        int faceSize = calcuFaceSize(rowNum);

        int columnNum = calcuColumnNum(faceSize);

        ArrayList<Emojicon[]> list = new ArrayList<Emojicon[]>();
        int N = 0;
        if(N != 0){
            N--;
        }
        Emojicon[] emojicons = getEmojicons();
        DelEmoji delEmoji = new DelEmoji();
        if(delEmoji != null){
            // Same paging as addTab with a delete cell: each page holds columnNum*rowNum-1 emoji
            // plus DelEmoji in its last cell.
            N = emojicons.length / (columnNum*rowNum-1);
            if((emojicons.length%(columnNum*rowNum-1)) == 0)
                N--;
        }else{
            N = emojicons.length / (columnNum*rowNum);
            if((emojicons.length%(columnNum*rowNum)) > 0){
                N++;
            }
        }
        int index = 0;
        if(delEmoji != null)
            N++;
        for(int i=0;i<N;i++){
            Emojicon[] temp = new Emojicon[columnNum*rowNum];
            for(int j=0;j<temp.length;j++){
                if(delEmoji != null && j == temp.length-1){
                    temp[j] = delEmoji;
                    break;
                }
                if(index >= emojicons.length){
                    // Padding cells get an Emojicon with empty text.
                    temp[j] = new Emojicon("");
                }else{
                    temp[j] = emojicons[index];
                }
                index++;
            }
            list.add(temp);
        }
        for(int i=0;i<list.size();i++){
            // The flag is true here, so the last cell of every emoji page deletes.
            GridView gv = makeEmojiGridView(list.get(i), faceSize, columnNum, delEmoji != null);
            TabIndexMsg tim = new TabIndexMsg(i, tabLayout.getTabCount(), list.size());
            gv.setTag(tim);
            tabContentList.add(gv);
        }

        if(tabLayout.getTabCount()==0){
            tabPointContainer.setSelection(0, list.size());
        }
        tabLayout.addTabView(tabIcon_normal, tabIcon_pressed);
        tabAdapter.notifyDataSetChanged();
    }


    /**
     * Subtracts one margin per row plus one and the dot row, then divides by rowNum. At one pixel
     * per dp with 3 rows: (232 - (30*4 + 20)) / 3 = 30. rowNum must be positive; zero divides by
     * zero.
     */
    private int calcuFaceSize(int rowNum){
        return (viewPagerHeight - (DisplayUtil.dpToPx(mContext,mTopBottomMarginDp)*(rowNum+1)+DisplayUtil.dpToPx(mContext, tabPointHeightDP)))/rowNum;
    }


    /**
     * Builds one page: a grid of faces with spacing from calcuColumnNum, a click listener that
     * writes into editText, and a touch listener that swallows touches on cells with no adapter
     * item.
     */
    private GridView makeGridView(final String[] faces, int faceSize, int columnNum, String zipFilePath, final String delButtonAssetName){
        final GridView gv = new GridView(mContext){

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Measures height with an AT_MOST bound of Integer.MAX_VALUE >> 2, so the grid
                // reports the height of all its rows.
                int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
                super.onMeasure(widthMeasureSpec, expandSpec);
            }

        };
        int margin = DisplayUtil.dpToPx(mContext, mTopBottomMarginDp);
        gv.setPadding(mLeftRightPadding, margin, mLeftRightPadding, DisplayUtil.dpToPx(mContext,tabPointHeightDP));
        gv.setNumColumns(columnNum);
        gv.setColumnWidth(faceSize);
        gv.setVerticalSpacing(margin);
        gv.setHorizontalSpacing(mLeftRightPadding);
        gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        try {
            // Called by reflection; if lookup or invocation fails, the exception is printed and
            // the grid keeps its default over-scroll mode.
            Method method = gv.getClass().getMethod("setOverScrollMode", int.class);
            method.setAccessible(true);
            method.invoke(gv, 2); //2=OVER_SCROLL_NEVER
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ExpressionGridAdapter adapter = new ExpressionGridAdapter(mContext,faces, faceSize, columnNum, zipFilePath);
        gv.setAdapter(adapter);
        gv.setSelector(EmoticonUtil.getResDrawable(mContext, R.drawable.gg_grid_pressed));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(editText == null)
                    return;

                // The last cell deletes only when the page was built with a delete asset, and a
                // key is sent only when the text is non-empty.
                if(position == faces.length-1 && delButtonAssetName != null ){
                    String str = editText.getEditableText().toString();
                    if (str.length() > 0) {
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }
                }else{
                    String str = editText.getText().toString();
                    // The limit compares raw face string lengths, e.g. with a limit of 10 and 8
                    // characters typed, a 7-character face is ignored.
                    if(maxContentLen > 0 && (str.length()+faces[position].length() > maxContentLen)){
                        return;
                    }
                    String content = editText.getEditableText().toString();
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    // Appends when the text is empty or there is no cursor, inserts at a collapsed
                    // cursor and replaces a selected range.
                    if (content.length() == 0 || start < 0) {
                        editText.append(EmoticonUtil.getEmoticonString(ExpressionPagerView.this.mContext, faces[position]));
                    } else {
                        if (start == end) {
                            editText.getEditableText().insert(start, EmoticonUtil.getEmoticonString(ExpressionPagerView.this.mContext, faces[position]));
                        } else {
                            editText.getEditableText().replace(start, end, EmoticonUtil.getEmoticonString(ExpressionPagerView.this.mContext, faces[position]));
                        }
                    }
                }
            }
        });

        gv.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on a cell whose adapter item is null is consumed, so it neither clicks
                // nor shows the selector; touches between cells (-1) pass through.
                int pos = gv.pointToPosition((int)event.getX(), (int)event.getY());
                if(pos != -1 && adapter.getItem(pos) == null){
                    return true;
                }
                return false;
            }
        });
        return gv;
    }

    /**
     * Same layout as makeGridView, but cells are Emojicon objects, the selector is transparent and
     * the delete cell is flagged by hasDelButton.
     */
    private GridView makeEmojiGridView(final Emojicon[] faces, int faceSize, int columnNum, final boolean hasDelButton){
        final GridView gv = new GridView(mContext){

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
                super.onMeasure(widthMeasureSpec, expandSpec);
            }

        };
        int margin = DisplayUtil.dpToPx(mContext, mTopBottomMarginDp);
        gv.setPadding(mLeftRightPadding, margin, mLeftRightPadding, DisplayUtil.dpToPx(mContext,tabPointHeightDP));
        gv.setNumColumns(columnNum);
        gv.setColumnWidth(faceSize);
        gv.setVerticalSpacing(margin);
        // As in makeGridView, columns are spaced by the computed gap, not the 30dp margin.
        gv.setHorizontalSpacing(mLeftRightPadding);
        gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        try {
            Method method = gv.getClass().getMethod("setOverScrollMode", int.class);
            method.setAccessible(true);
            method.invoke(gv, 2); //2=OVER_SCROLL_NEVER
        } catch (Exception e) {
            e.printStackTrace();
        }
        final EmojiGridAdapter adapter = new EmojiGridAdapter(mContext, faces, faceSize, columnNum);
        gv.setAdapter(adapter);
        Drawable selector = new ColorDrawable(Color.TRANSPARENT);
        gv.setSelector(selector);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(editText == null)
                    return;

                if(position == faces.length-1 && hasDelButton ){
                    String str = editText.getEditableText().toString();
                    if (str.length() > 0) {
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }
                }else{
                    String str = editText.getText().toString();
                    // Counts the icon code point in chars, e.g. 2 for a code point above 0xFFFF,
                    // so a surrogate pair isn't cut by the limit.
                    if(maxContentLen > 0 && (str.length()+Character.charCount(faces[position].getIcon()) > maxContentLen)){
                        return;
                    }
                    String content = editText.getEditableText().toString();
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    if (content.length() == 0 || start < 0) {
                        editText.append(faces[position].getEmoji());
                    } else {
                        if (start == end) {
                            editText.getEditableText().insert(start, faces[position].getEmoji());
                        } else {
                            editText.getEditableText().replace(start, end, faces[position].getEmoji());
                        }
                    }
                }
            }
        });

        gv.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int pos = gv.pointToPosition((int)event.getX(), (int)event.getY());
                if(pos != -1 && adapter.getItem(pos) == null){
                    return true;
                }
                return false;
            }
        });
        return gv;
    }


    /**
     * A width change after the first layout rebuilds every page so columns match the new width;
     * preWidth then takes the laid-out width.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(preWidth != 0 && preWidth != r-l)
            refresh();
        preWidth = r-l;
    }

    /**
     * Color of the one-pixel divider between the dots and the tab bar.
     */
    public static final int cutofflineColor = Color.rgb(240, 240, 240);
}
