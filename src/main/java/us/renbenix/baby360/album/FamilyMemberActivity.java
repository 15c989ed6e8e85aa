/*
 * Shows the members of the current baby album as a list and lets the user open a member's details
 * or invite new members. On each resume, the members are fetched asynchronously, sorted, and then
 * matched against device contacts by phone number, which lets rows show a contact name next to the
 * role. The adapter reads the activity's member list, the two parent-role flags and the name map
 * directly. It adds one placeholder invite row for each of father or mother that is not yet in the
 * album. Opening from a push notification makes every exit post a timeline refresh event.
 */
package us.renbenix.baby360.album;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.camera.event.RefreshTimeLineEvent;
import com.renbenix.lib.eventbus.PGEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyFamilyCache;
import us.renbenix.baby360.album.model.BabyFamily;
import us.renbenix.baby360.album.model.BabyMember;
import us.renbenix.baby360.album.utils.BabyAlbumUtils;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.contacts.ContactsCache;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.baby360.timeline.TimelineHelper;
import us.renbenix.baby360.timeline.model.BabyTimeFormater;
import us.renbenix.baby360.utils.BabyMemberUtil;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.AsyncTaskActivity;
import us.renbenix.baby360.album.view.CircleImageView;

public class FamilyMemberActivity extends AsyncTaskActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Replaced wholesale by each successful fetch. One entry is also removed locally when a member
     * detail screen reports an unbind.
     */
    private List<BabyMember> mBabyMembers = new ArrayList<BabyMember>();
    private FamilyAdapter mAdapter;
    private TextView mBabyMemberTip;
    private View mHeaderView;
    /**
     * Index into mBabyMembers of the last tapped row, excluding list headers. It stays -1 until a
     * row is tapped.
     */
    private int mCurrentItem = -1;
    private boolean mIsFromPush = false; // 是否为从推送消息直接进入

    /**
     * Both role flags start true, so the adapter shows no placeholder rows until a fetch or
     * onResume finds the role missing.
     */
    private boolean mIsRoleFatherExist = true;
    private boolean mIsRoleMotherExist = true;
    public static final int UNBIND_REQUEST_CODE = 4;
    public static final int RESULT_CODE = 5;
    /**
     * Intent extra carrying a topic id. When it is present, the screen counts as opened from a
     * push notification.
     */
    public static final String KEY_SWITCH_ALBUM = "KEY_SWITCH_ALBUM";
    private ListView mFamilyMember;
    private BabyFamily mBabyFamily;
    /**
     * Maps phone number to contact name. It is null until the contacts query answers, and rows
     * then show the role alone.
     */
    private Map<String, String> mNameMap;
    private CommonAlertDialog mSwitchAlbumDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A logged-out user is sent to the timeline. The early return keeps the layout and album
        // switch from running with no user.
        if (!Baby360.getAppUser().isLogin()) {
            finish();
            // 未登录进入首页
            TimeLineActivity.launch(this);
            return;
        }
        setContentView(R.layout.baby_album_family_member_layout);
        String topicId = getIntent().getStringExtra(KEY_SWITCH_ALBUM);
        // Runs even when topicId is null. Any null handling is left to the album manager.
        Baby360.getAlbumManager().switchMyAlbumIfNeeded(topicId);
        if (topicId != null) {
            mIsFromPush = true;
        } else {
            mIsFromPush = false;
        }
        initView();
        // Push-click statistics are recorded only when the push extra is non-empty.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("key_push_statistics")))
            Statistics.onEvent("\u63a8\u9001", "PUSH\u6d88\u606f\u70b9\u51fb");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The fetch is asynchronous. The role checks below therefore use whatever state the album
        // manager holds now, and onSuccess later overwrites both flags.
        getBabyMembers();
        // This only ever clears the flag. Setting it back to true happens only in the fetch
        // callback.
        if (!Baby360.getAlbumManager().isExsitUniqueRoleName(getString(R.string.role_father))) {
            mIsRoleFatherExist = false;
        }
        if (!Baby360.getAlbumManager().isExsitUniqueRoleName(getString(R.string.role_mother))) {
            mIsRoleMotherExist = false;
        }
        mAdapter.notifyDataSetChanged();
    }

    public void initView() {
        // This view is attached as the list footer, not a header, so it comes after all member and
        // placeholder rows.
        mHeaderView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.baby_album_family_member_header, null);
        BabyFamilyCache familyCache = new BabyFamilyCache(this);
        BabyFamily babyFamily = familyCache.getBabyFamily();
        mBabyMemberTip = (TextView) mHeaderView.findViewById(R.id.family_member_tip);
        if (babyFamily != null) {
            // The format string takes the baby's name twice.
            mBabyMemberTip.setText(String.format(getString(R.string.invitation_family_join_album), 
                babyFamily.babyName, babyFamily.babyName));
        }
        View topPaddingView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.baby_album_family_member_top_padding_layout, null);
        mFamilyMember = (ListView) findViewById(R.id.family_member_list);
        // The top padding is the only header added, so getHeaderViewsCount() is 1. onItemClick
        // relies on that count to map positions.
        mFamilyMember.addHeaderView(topPaddingView);
        mFamilyMember.addFooterView(mHeaderView);
        mFamilyMember.setOnItemClickListener(this);
        mAdapter = new FamilyAdapter();
        mFamilyMember.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_text_title);
        title.setText(getString(R.string.baby_family_member));
        findViewById(R.id.family_member_invite_family).setOnClickListener(this);
    }

    /**
     * Shows a progress dialog until the fetch finishes or fails. On success it refreshes the role
     * flags, the member list, the tip text and the contact names. An album that is no longer valid
     * leads to the unbound dialog.
     */
    private void getBabyMembers() {
        showProgressDialog();
        attachAsyncTaskResult(Baby360.getAlbumManager().getBabyMember(), new AsyncResult<BabyFamily>() {
            @Override
            public void onSuccess(BabyFamily data) {
                hideProgressDialog();
                mIsRoleFatherExist = Baby360.getAlbumManager().isExsitUniqueRoleName(getString(R.string.role_father));
                mIsRoleMotherExist = Baby360.getAlbumManager().isExsitUniqueRoleName(getString(R.string.role_mother));
                mBabyMembers = data.getBabyRelation();
                // Sorting happens before mBabyFamily is set and before any adapter refresh, so
                // rows appear in sorted order. onItemClick and onActivityResult index this sorted
                // list.
                BabyMemberUtil.sortBabyMemberList(FamilyMemberActivity.this, mBabyMembers);
                mBabyFamily = data;
                if (data != null) {
                    mBabyMemberTip.setText(String.format(getString(R.string.invitation_family_join_album), 
                        data.babyName, data.babyName));
                }
                if (mBabyFamily.isValid()) {
                    mAdapter.notifyDataSetChanged();

                    List<BabyMember> babyMembers = mBabyFamily.getBabyRelation();
                    List<String> phones = new ArrayList<String>();
                    // The loop condition also guards a null relation list, which gives an empty
                    // phone array.
                    for (int i = 0; babyMembers != null && i < babyMembers.size(); i++) {
                        phones.add(babyMembers.get(i).mobile);
                    }
                    String[] phoneNumbers = new String[phones.size()];
                    phones.toArray(phoneNumbers);
                    ContactsCache.getInstance(getApplicationContext()).queryNameByPhoneNumber(phoneNumbers, new ContactsCache.OnNameQueriedListener() {

                        @Override
                        public void OnNameQueried(Map<String, String> nameMap) {
                            mNameMap = nameMap;
                            // The adapter refresh is posted to the UI thread, whichever thread
                            // delivers the contacts result.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                } else {
                    showUnbindedDialog();
                }
            }

            @Override
            public void onError(Exception e) {
                hideProgressDialog();
                // Failures only hide the progress dialog and print the stack trace. The list keeps
                // its previous contents.
                e.printStackTrace();
            }
        });
    }
    
    private void showUnbindedDialog() {
        // Skips creating a second dialog while one is already showing. This matters because every
        // onResume can reach this path again.
        if (mSwitchAlbumDialog == null || !mSwitchAlbumDialog.isShowing()) {
            CommonAlertDialog.PositiveOnClickLister onClicLister = new CommonAlertDialog.PositiveOnClickLister() {

                @Override
                public void onClick(CommonAlertDialog dialog) {
                    dialog.dismiss();
                    BabyAlbumUtils.switchAlbum(FamilyMemberActivity.this);
                }
            };
            mSwitchAlbumDialog = new CommonAlertDialog(this, getString(R.string.user_have_unbind));
            mSwitchAlbumDialog.setPositiveOnClickLister(onClicLister);
            // The dialog cannot be cancelled or dismissed by an outside touch. The positive
            // button, which switches to another album, is the only way out.
            mSwitchAlbumDialog.setCancelable(false);
            mSwitchAlbumDialog.setCanceledOnTouchOutside(false);
            mSwitchAlbumDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.family_member_invite_family:
            // The general invite button uses the normal role, unlike the placeholder rows, which
            // pass father or mother.
            gotoSelectInvitationActivity(getString(R.string.role_normal));
            Statistics.BabyFamily.onEvent("\u4eb2\u53cb\u56e2\u9875\u9762_\u70b9\u51fb\u9080\u8bf7\u4eb2\u53cb"
                    , "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
            break;
        case R.id.title_back_btn:
            finish();
            // The refresh event is posted only when the screen was opened from a push. The same
            // happens in onBackPressed, so both exit paths behave alike.
            if(mIsFromPush){
                PGEventBus.getInstance().post(new RefreshTimeLineEvent());
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(mIsFromPush){
            PGEventBus.getInstance().post(new RefreshTimeLineEvent());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position to a member index by removing the header offset. For example,
        // with 2 members, position 0 (padding) gives -1 and position 3 gives 2. Both are rejected
        // below, which also covers placeholder rows and the footer.
        int index = position - mFamilyMember.getHeaderViewsCount();
        if (index < 0 || index >= mBabyMembers.size()) {
            return;
        }
        // Remembered so onActivityResult knows which row to drop if the member gets unbound.
        mCurrentItem = index;

        BabyMember member = mBabyMembers.get(index);
        String id_ = member.userId;
        String phone = member.mobile;
        String roleName = member.roleName;
        String avatarUrl = member.avatar;
        Bundle bundle = new Bundle();
        bundle.putString("userId", id_);
        bundle.putString("mobile", phone);
        bundle.putString("roleName", roleName);
        bundle.putString("avatar", avatarUrl);
        Intent intent = new Intent(this, FMemberInfoActivity.class);
        intent.putExtras(bundle);
        // The request code lets onActivityResult pick out this screen's result.
        startActivityForResult(intent, UNBIND_REQUEST_CODE);
        // 统计
        User user = User.create(this);
        if (user.getInfo() != null) {
            String myId = user.getInfo().userId;
            // The clicked member's userId is compared with the logged-in user's id, so opening
            // one's own details is recorded separately from opening a relative's.
            if (id_.equals(myId)) {
                // click my item
                Statistics.BabyFamily.onEvent("\u4eb2\u53cb\u56e2\u9875\u9762_\u8fdb\u5165\u81ea\u5df1\u7684\u8be6\u60c5"
                        , "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
            } else {
                // click friends or family item
                Statistics.BabyFamily.onEvent("\u4eb2\u53cb\u56e2\u9875\u9762_\u8fdb\u5165\u4eb2\u53cb\u8be6\u60c5"
                        , "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before onResume when this screen returns. The local removal below
        // updates the list right away, and the onResume fetch then reloads it.
        switch (requestCode) {
        case UNBIND_REQUEST_CODE:
            if (resultCode == FMemberInfoActivity.RESULT_CODE) {
                // Removes the row tapped in onItemClick, using mCurrentItem recorded there.
                mBabyMembers.remove(mCurrentItem);
                mAdapter.notifyDataSetChanged();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Lists the members in sorted order, followed by up to two placeholder rows for a missing
     * father or mother. Placeholder rows are rebuilt on each call instead of being recycled.
     */
    public class FamilyAdapter extends BaseAdapter {
        private String mVisitorInfo;

        public FamilyAdapter() {
            // Format string filled in later with a visit count and a relative time.
            mVisitorInfo = getString(R.string.family_visitor_info);
        }

        @Override
        public int getCount() {
            // For example, with 3 members, father missing and mother present, the count is 3 + 1 =
            // 4.
            int count = 0;
            if (mBabyMembers != null) {
                count = mBabyMembers.size();
            }
            if (!mIsRoleFatherExist) {
                count++;
            }
            if (!mIsRoleMotherExist) {
                count++;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // the placeholder rows for uninvited parents have no member behind them
            if (mBabyMembers != null && position >= 0 && position < mBabyMembers.size()) {
                return mBabyMembers.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. onItemClick uses position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Placeholder rows exist only if a parent role is missing. Otherwise every position
            // maps straight to a member.
            if (!mIsRoleFatherExist
                    || !mIsRoleMotherExist) {
                // Positions at and just past the end of the member list are placeholders. When
                // only one parent is missing, getCount never asks for size + 1.
                if (position == mBabyMembers.size() || (position == mBabyMembers.size() + 1)) {
                    // Placeholder views get no ViewHolder tag. If one comes back as convertView
                    // for a member row, the instanceof check below forces a fresh inflate.
                    view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.baby_album_family_not_invitation_item, null);
                    String roleName = "";
                    TextView role = (TextView) view.findViewById(R.id.family_not_invatation_role);
                    CircleImageView roleAvatar = (CircleImageView) view.findViewById(R.id.family_member_not_invatation_avatar);
                    TextView descriptionTv = (TextView) view.findViewById(R.id.family_not_invatation_description);
                    descriptionTv.setText(R.string.role_not_in_album);

                    // When both parents are missing, father takes the first placeholder slot and
                    // mother the second.
                    if (mIsRoleMotherExist == false && mIsRoleFatherExist == false) {
                        if (mBabyMembers.size() == position) {
                            roleName = getString(R.string.role_father);
                            role.setText(R.string.role_father);
                            roleAvatar.setImageResource(R.drawable.family_member_avatar_father);
                        } else if (mBabyMembers.size() + 1 == position) {
                            roleName = getString(R.string.role_mother);
                            roleAvatar.setImageResource(R.drawable.family_member_avatar_mother);
                            role.setText(R.string.role_mother);
                        }
                    } else if (mIsRoleFatherExist == false && mIsRoleMotherExist == true) {
                        if (mBabyMembers.size() == position) {
                            roleName = getString(R.string.role_father);
                            role.setText(R.string.role_father);
                            roleAvatar.setImageResource(R.drawable.family_member_avatar_father);
                        }
                    } else if (mIsRoleFatherExist == true && mIsRoleMotherExist == false) {
                        if (mBabyMembers.size() == position) {
                            roleName = getString(R.string.role_mother);
                            roleAvatar.setImageResource(R.drawable.family_member_avatar_mother);
                            role.setText(R.string.role_mother);
                        }
                    }
                    Button inviteBtn = (Button) view.findViewById(R.id.btn_family_invite);
                    // Copied to a final local so the click listener can capture the role chosen
                    // for this row.
                    final String finalRoleName = roleName;
                    inviteBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Statistics.onEventWithRoleName("\u4eb2\u53cb\u56e2\u9875\u9762_\u4ece\u672a\u9080\u8bf7\u5217\u8868\u70b9\u51fb\u9080\u8bf7"
                                , Baby360.getMyAlbum().getMyRoleName());
                            gotoSelectInvitationActivity(finalRoleName);
                            // Records that this relation has been invited for the current baby,
                            // keyed by the album's baby id.
                            int invitedRelation = BabyMemberUtil.getMemberRalation(finalRoleName);
                            TimelineHelper.setInvited(FamilyMemberActivity.this, invitedRelation, Baby360.getMyAlbum().getBabyId());
                         
                        }
                    });
                } else {
                    BabyMember member = mBabyMembers.get(position);
                    ViewHolder viewHolder = null;
                    // A recycled view is reused only when it carries a ViewHolder. Any other view
                    // is replaced by a newly inflated member row.
                    if (convertView == null || (!(convertView.getTag() instanceof ViewHolder))) {
                        viewHolder = new ViewHolder();
                        convertView = LayoutInflater.from(parent.getContext()).inflate(
                                R.layout.baby_album_family_member_item, null);
                        viewHolder.memberName = (TextView) convertView.findViewById(R.id.family_item_name);
                        viewHolder.memberPhone = (TextView) convertView.findViewById(R.id.family_member_item_phone);
                        viewHolder.memberAvatar = (CircleImageView) convertView.findViewById(R.id.family_member_item_icon2);
                        // The avatar is disabled and borderless, so taps fall through to the list
                        // row's item click.
                        viewHolder.memberAvatar.setEnabled(false);
                        viewHolder.memberAvatar.setBorderWidth(0);
                        viewHolder.me = (ImageView) convertView.findViewById(R.id.family_member_me);
                        convertView.setTag(viewHolder);
                    }
                    viewHolder = (ViewHolder) convertView.getTag();
                    // visitTime is scaled from seconds to milliseconds for the relative-time
                    // formatter. For example, 1,700,000,000 becomes 1,700,000,000,000.
                    long lastTime = member.visitTime * 1000L;
                    String title = member.roleName;
                    String name = null;
                    if (mNameMap != null) {
                        name = mNameMap.get(member.mobile);
                    }
                    // A contact name is added in brackets only when the member's phone matched a
                    // contact. For example, a role and a matched name show as role(name).
                    if (!TextUtils.isEmpty(name)) {
                        title += "(" + name + ")";
                    }
                    viewHolder.memberName.setText(title);
                    // A count of zero shows the no-visit text instead of a count and time.
                    if (member.visitCount != 0)
                        viewHolder.memberPhone.setText(String.format(mVisitorInfo, member.visitCount, BabyTimeFormater.getRelativeTime(FamilyMemberActivity.this, lastTime, System.currentTimeMillis())));
                    else
                        viewHolder.memberPhone.setText(getString(R.string.no_visit_history));
                    PGLog.i("UilImageView", viewHolder.memberAvatar.toString() + " position:" + position + " url:" + member.avatar);
                    // The role picks the fallback image used when the avatar URL does not load.
                    viewHolder.memberAvatar.setImageUri(member.avatar, BabyMemberUtil.getUserDefaultAvatarResId(member.roleName));
                    PGLog.i("MemberAvatar", "position:" + position + " url:" + member.avatar);
                    // The "me" marker appears only on the row of the logged-in user.
                    viewHolder.me.setVisibility(Baby360.belongsToMe(member.userId) ? View.VISIBLE : View.GONE);
                    view = convertView;
                }
            } else {
                // Same member-row binding as the branch above, used when both parent roles are
                // present and there are no placeholder rows.
                BabyMember member = mBabyMembers.get(position);
                ViewHolder viewHolder = null;
                if (convertView == null || (!(convertView.getTag() instanceof ViewHolder))) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.baby_album_family_member_item, null);
                    viewHolder.memberName = (TextView) convertView.findViewById(R.id.family_item_name);
                    viewHolder.memberPhone = (TextView) convertView.findViewById(R.id.family_member_item_phone);
                    viewHolder.memberAvatar = (CircleImageView) convertView.findViewById(R.id.family_member_item_icon2);
                    viewHolder.memberAvatar.setEnabled(false);
                    viewHolder.memberAvatar.setBorderWidth(0);
                    viewHolder.me = (ImageView) convertView.findViewById(R.id.family_member_me);
                    convertView.setTag(viewHolder);
                }
                viewHolder = (ViewHolder) convertView.getTag();
                long lastTime = member.visitTime * 1000L;
                String title = member.roleName;
                String name = null;
                if (mNameMap != null) {
                    name = mNameMap.get(member.mobile);
                }
                if (!TextUtils.isEmpty(name)) {
                    title += "(" + name + ")";
                }
                viewHolder.memberName.setText(title);
                if (member.visitCount != 0)
                    viewHolder.memberPhone.setText(String.format(mVisitorInfo, member.visitCount, BabyTimeFormater.getRelativeTime(FamilyMemberActivity.this, lastTime, System.currentTimeMillis())));
                else
                    viewHolder.memberPhone.setText(getString(R.string.no_visit_history));
                PGLog.i("UilImageView", viewHolder.memberAvatar.toString() + " position:" + position + " url:" + member.avatar);
                viewHolder.memberAvatar.setImageUri(member.avatar, BabyMemberUtil.getUserDefaultAvatarResId(member.roleName));
                PGLog.i("MemberAvatar", "position:" + position + " url:" + member.avatar);
                viewHolder.me.setVisibility(Baby360.belongsToMe(member.userId) ? View.VISIBLE : View.GONE);
                view = convertView;
            }
            return view;
        }

        /**
         * Caches the row's views in the view tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView memberName;
            TextView memberPhone;
            CircleImageView memberAvatar;
            ImageView me;
        }
    }

    /**
     * Opens the invitation picker, passing the role name the invitee will take: the normal role
     * from the invite button, or father or mother from a placeholder row.
     */
    private void gotoSelectInvitationActivity(String roleName) {
        Bundle bundle = new Bundle();
        bundle.putString("roleName", roleName);
        Intent intent = new Intent(this, SelectInvitationActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
