/*
 * Shows a list of relation names to pick from and returns the choice to the caller through
 * setResult with RESULT_CODE and a "relation" extra. The list is loaded from BabyRelationCache
 * into mRelationList, which backs RelationAdapter. A footer row holds a text field for typing a
 * custom entry. A custom entry is trimmed, cut to eight characters and matched against the
 * existing names; if it is new, it is appended and written back to the cache before being
 * returned. Long-pressing a row past the fixed entries offers to delete it, which also rewrites
 * the cache, and the row matching the ROLE_NAME extra shows a check mark.
 */
package us.renbenix.baby360.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyRelationCache;
import us.renbenix.baby360.album.model.BabyRelation;
import us.renbenix.baby360.album.view.CommonAlertDialog;

public class SelectRelationActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener, AdapterView.OnItemLongClickListener
{
    /**
     * Backs the adapter and is the list written back to the cache; any index used in this class
     * refers to it.
     */
    private List<String> mRelationList;
    public static final String ROLE_NAME = "role_name";//传入初始化的case

    private ListView mRelationListView;
    private RelationAdapter mAdapter;
    private int mSelectItem;//选择的项
    private EditText mEditRelation;//自定义
    private Button mEditRelationOK;

    public static final int UNCHANGE_SIZE = 7; // 里面不可改变的
    public static final int RESULT_CODE = 0x01;
    /**
     * Relation currently held, taken from the ROLE_NAME extra; it is only used to mark the
     * matching row, and null leaves every row unmarked.
     */
    private String mRoleName = null;

    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.baby_album_select_relation_layout);
        mRelationList = new ArrayList<String>();
        BabyRelationCache cache = new BabyRelationCache(this);
        // addAll copies the cached names into a fresh ArrayList, so later adds and removals reach
        // the cache only through saveBabyRelation.
        mRelationList.addAll(cache.getBabyRelation().relation);

        if(getIntent().getExtras() != null)
        {
            mRoleName = getIntent().getExtras().getString(ROLE_NAME);
        }
        initView();
    }

    private void initView()
    {

        TextView title = (TextView) findViewById(R.id.title_text_title);
        title.setText(getString(R.string.select_relation_please_select));
        findViewById(R.id.title_back_btn).setOnClickListener(this);

        mRelationListView = (ListView) findViewById(R.id.baby_album_relation_list_view);

        View view =LayoutInflater.from(this).inflate(R.layout.baby_album_select_last_relation_item, null);

        mEditRelationOK = (Button)view.findViewById(R.id.special_relation_ok);

        mEditRelationOK.setOnClickListener(this);

        mEditRelation = (EditText)view.findViewById(R.id.baby_album_edit_relation);
        // The custom-input footer is added before setAdapter, which older Android versions require
        // for footers to appear.
        mRelationListView.addFooterView(view);

        mAdapter = new RelationAdapter();
        mRelationListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mRelationListView.setOnItemClickListener(this);

        mRelationListView.setOnItemLongClickListener(this);

        mEditRelation.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            // Any editor action, such as the keyboard's done key, triggers a save; returning true
            // consumes the event so the default action does not also run.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                hideSoftwareKeyboard(mEditRelation);
                saveRelation();
                return true;
            }
        });

        mEditRelation.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Hides the OK button once the text becomes empty while the button is showing.
                if (TextUtils.isEmpty(s) && mEditRelationOK.getVisibility() == View.VISIBLE)
                {
                    mEditRelationOK.setVisibility(View.INVISIBLE);
                }
                else if (mEditRelationOK.getVisibility() == View.INVISIBLE)
                {
                    mEditRelationOK.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void afterTextChanged(Editable s)
            {
            }
        });

    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        hideSoftwareKeyboard(mEditRelation);
        // There is no header view, so the row position is used directly as the mRelationList
        // index. The footer (position == list size) holds the custom relation field and its OK.
        if (position < mRelationList.size()) {
            completeSelect(position);
        }
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final  int i, long l)
    {
        // With UNCHANGE_SIZE 7, the first deletable row is index 8; with ten relations only
        // indices 8 and 9 respond, and the footer at index 10 fails the size check. Returning true
        // consumes the press, so no item click follows.
        if(i > UNCHANGE_SIZE && i < mRelationList.size()) {
            showDeleteDialog(i);
        }
        return true;
    }

    public void completeSelect(int position)
    {
        // Closes the screen by returning the name at position in a "relation" extra with
        // RESULT_CODE, which the caller receives in onActivityResult.
        mSelectItem = position;
        mRelationListView.setSelection(mSelectItem);
        String relation = mRelationList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("relation", relation);
        setResult(RESULT_CODE, new Intent().putExtras(bundle));
        finish();
    }

    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.special_relation_ok:
                hideSoftwareKeyboard(mEditRelation);
                saveRelation();
                break;
            case R.id.title_back_btn:
                hideSoftwareKeyboard(mEditRelation);
                finish();
                break;
        }
    }

    public void saveRelation()
    {
        // Input is trimmed and then cut to its first eight characters; a ten-character entry keeps
        // characters 0 through 7, and the match below compares this cut value.
        String newRelation = mEditRelation.getText().toString().trim();
        if(newRelation.length() > 8) {
            newRelation = newRelation.substring(0, 8);
        }
        if (!TextUtils.isEmpty(newRelation))
        {
            // 匹配的话，直接选择
            for (int i = 0; i < mRelationList.size(); i++)
            {
                // Duplicates are not stored again; the first exact, case-sensitive match is
                // returned instead.
                if (mRelationList.get(i).equals(newRelation))
                {
                    completeSelect(i);
                    return;
                }
            }

            // A new name goes at the end, the whole list is saved to the cache, and its index size
            // - 1 is returned.
            mRelationList.add(newRelation);
            BabyRelation relation = new BabyRelation();
            relation.relation = mRelationList;
            BabyRelationCache cache = new BabyRelationCache(this);
            cache.saveBabyRelation(relation);

            completeSelect(mRelationList.size() - 1);
        } else // 返回之前
        {
            // Empty input closes the screen without setting a result.
            finish();
        }
    }

    /**
     * Failures from the input method manager are logged and swallowed, so hiding the keyboard
     * never stops a save or a back press.
     */
    public void hideSoftwareKeyboard(EditText input)
    {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * position is the adapter index already range-checked in onItemLongClick; confirming removes
     * that entry, refreshes the list and saves the shortened list to BabyRelationCache.
     */
    private void showDeleteDialog(final int position)
    {
        CommonAlertDialog dialog = new CommonAlertDialog(this, getString(R.string.delete_define_relation), "no_title", "");
        CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog.PositiveOnClickLister()
        {

            public void onClick(CommonAlertDialog dialog)
            {
                dialog.dismiss();
                mRelationList.remove(position);
                mAdapter.notifyDataSetChanged();
                BabyRelation babyRelation = new BabyRelation();
                babyRelation.relation = mRelationList;
                new BabyRelationCache(SelectRelationActivity.this).saveBabyRelation(babyRelation);
            }
        };
        CommonAlertDialog.NegativeOnClickLister negativeOnClickLister = new CommonAlertDialog.NegativeOnClickLister()
        {
            public void onClick(CommonAlertDialog dialog)
            {
                dialog.dismiss();
            }
        };
        dialog.setPositiveOnClickLister(positiveOnClickLister);
        dialog.setNegativeOnClickLister(negativeOnClickLister);
        dialog.show();
    }


    /**
     * Rows map one to one onto mRelationList indices; the footer is supplied by the ListView, not
     * by this adapter.
     */
    public class RelationAdapter extends BaseAdapter
    {


        public int getCount() {
            return mRelationList.size();
        }


        public Object getItem(int i) {
            return mRelationList.get(i);
        }


        public long getItemId(int i) {
            return i;
        }


        /**
         * Recycled rows are reused through the ViewHolder kept in the view's tag; the check mark
         * is reset on every bind, including to GONE, so a reused row does not keep a mark from its
         * earlier position.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if(view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.baby_album_select_relation_item, viewGroup, false);
                viewHolder.relationName = (TextView) view.findViewById(R.id.baby_album_relation_name);
                viewHolder.checkStatus = (ImageView) view.findViewById(R.id.baby_album_relation_check_status);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            if(viewHolder != null) {
                if(viewHolder.relationName != null && i < mRelationList.size()) {
                    viewHolder.relationName.setText(mRelationList.get(i));
                }
                if(viewHolder.checkStatus != null && i < mRelationList.size()) {
                    if(mRoleName != null && mRelationList.get(i).equals(mRoleName))
                    {
                        viewHolder.checkStatus.setVisibility(View.VISIBLE);
                        viewHolder.checkStatus.setImageResource(R.drawable.baby_relation_check_mark_nor);
                    }
                    else
                    {
                        viewHolder.checkStatus.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }

        class ViewHolder {
            TextView relationName;
            ImageView checkStatus;
        }
    }
}
