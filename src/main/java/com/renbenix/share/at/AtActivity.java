/*
 * Shows the friends of each bound site in one selectable list and returns the chosen ones.
 * onCreate reads the preselected uids, sets an empty adapter, and starts one AtManager.getPeoples
 * load per site from BindManager.getAtList. Each load's finish callback posts showFriends to the
 * UI thread; showFriends stores that site's friends in mSiteFriends and rebuilds every row.
 * Because the map is filled as loads finish, sites appear in the order they arrive. Tapping a row
 * flips the selected flag on the bean itself, and finishWithResult reads those flags back from
 * mSiteFriends.
 */
package com.renbenix.share.at;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.renbenix.share.bind.BindManager;
import com.renbenix.share.website.WebSiteInfoBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import us.renbenix.baby360.R;

/**
 * Picks friends to @ in a share (WebSiteShareMainActivity.addFriends). Lists the friends of every
 * bound @-able site (AtManager, one tag row per site) with the uids passed in ("at_qq_uids",
 * "at_sina_uids") selected; "Done" returns is_at, at_value (the "at" texts joined by spaces) and the chosen uids per site.
 */
public class AtActivity extends Activity {

    private static final String SITE_QQ = "qq";
    private static final String SITE_SINA = "sina";

    private ListView mListView;
    private AtListAdapter mAdapter;
    /** Friend rows per site code, in the order the sites come. */
    private final Map<String, List<AtAttentionBean>> mSiteFriends = new LinkedHashMap<String, List<AtAttentionBean>>();
    private List<String> mQQUids;
    private List<String> mSinaUids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab_share_at);

        String[] qq = getIntent().getStringArrayExtra("at_qq_uids");
        String[] sina = getIntent().getStringArrayExtra("at_sina_uids");
        // Arrays.asList gives a fixed-size list; here it is only read with contains.
        mQQUids = qq == null ? new ArrayList<String>() : Arrays.asList(qq);
        mSinaUids = sina == null ? new ArrayList<String>() : Arrays.asList(sina);

        mListView = (ListView) findViewById(R.id.at_list);
        mAdapter = new AtListAdapter(this, new ArrayList<AtAttentionBean>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AtAttentionBean bean = (AtAttentionBean) mAdapter.getItem(position);
                // Tag rows are site headers and cannot be selected.
                if (bean != null && !bean.isTag()) {
                    bean.setSelected(!bean.isSelected());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        Button done = (Button) findViewById(R.id.at_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        // With a null list no site is loaded, and Done then returns an empty at_value and empty
        // uid arrays.
        List<WebSiteInfoBean> sites = BindManager.getAtList(getApplicationContext());
        if (sites != null) {
            for (WebSiteInfoBean site : sites) {
                loadSite(site);
            }
        }
    }

    private void loadSite(final WebSiteInfoBean site) {
        AtManager.getPeoples(site, this, new IAtProcess() {
            @Override
            public void beforeThread() {
            }

            @Override
            public void beforeSave(AtBean ab) {
            }

            @Override
            public void finish(final AtBean ab) {
                // showFriends changes the adapter and its list view, so it is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFriends(site, ab);
                    }
                });
            }

            @Override
            public void fail() {
            }

            @Override
            public void afterThread() {
            }
        }, false);
    }

    private void showFriends(WebSiteInfoBean site, AtBean ab) {
        // A load that finishes after the screen started closing leaves the list alone.
        if (ab == null || ab.getmAttentionMap() == null || isFinishing()) {
            return;
        }
        // Sites other than qq and sina start with nothing selected, and their choices come back
        // only in at_value, not as uids.
        List<String> chosen = SITE_QQ.equals(site.site_code) ? mQQUids
                : SITE_SINA.equals(site.site_code) ? mSinaUids : new ArrayList<String>();
        List<AtAttentionBean> friends = new ArrayList<AtAttentionBean>(ab.getmAttentionMap().values());
        for (AtAttentionBean bean : friends) {
            // Selection is set from the uids passed in, so if the same site code loads again, taps
            // made on its old rows are lost.
            bean.setSelected(chosen.contains(bean.getUid()));
        }
        // put replaces an earlier list for the same site code and keeps that site's place in the
        // map.
        mSiteFriends.put(site.site_code, friends);

        // Rows are rebuilt from all loaded sites each time, so the list shows every site loaded so
        // far, each under its own header row.
        List<AtAttentionBean> rows = new ArrayList<AtAttentionBean>();
        for (Map.Entry<String, List<AtAttentionBean>> entry : mSiteFriends.entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            AtAttentionBean tag = new AtAttentionBean();
            tag.setTag(true);
            // Empty lists are skipped above, so get(0) always has an element; the header's group
            // is taken from the first friend's site.
            tag.setGroupType(entry.getValue().get(0).getSite());
            rows.add(tag);
            rows.addAll(entry.getValue());
        }
        mAdapter.setList(rows);
        mAdapter.notifyDataSetChanged();
    }

    private void finishWithResult() {
        StringBuilder atValue = new StringBuilder();
        ArrayList<String> qqUids = new ArrayList<String>();
        ArrayList<String> sinaUids = new ArrayList<String>();
        for (Map.Entry<String, List<AtAttentionBean>> entry : mSiteFriends.entrySet()) {
            for (AtAttentionBean bean : entry.getValue()) {
                if (!bean.isSelected()) {
                    continue;
                }
                // Texts are joined by single spaces with none at the ends: selected friends with
                // at texts "x" and "y" give "x y".
                if (atValue.length() > 0) {
                    atValue.append(' ');
                }
                atValue.append(bean.getAt());
                if (SITE_QQ.equals(entry.getKey())) {
                    qqUids.add(bean.getUid());
                } else if (SITE_SINA.equals(entry.getKey())) {
                    sinaUids.add(bean.getUid());
                }
            }
        }
        Intent data = new Intent();
        // is_at is true even when nothing was chosen.
        data.putExtra("is_at", true);
        data.putExtra("at_value", atValue.toString());
        data.putExtra("at_qq_uids", qqUids.toArray(new String[qqUids.size()]));
        data.putExtra("at_sina_uids", sinaUids.toArray(new String[sinaUids.size()]));
        setResult(RESULT_OK, data);
        finish();
    }
}
