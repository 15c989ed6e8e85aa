package us.renbenix.baby360.timeline;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.base.BaseFragment;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.util.DisplayUtil;

import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.BabyAlbumInfoActivity;
import us.renbenix.baby360.album.BabyNewAlbumActivity;
import us.renbenix.baby360.album.SettingActivity;
import us.renbenix.baby360.album.UserInfoActivity;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.album.model.BabyInfoChangeEvent;
import us.renbenix.baby360.album.utils.BabyAlbumUtils;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.album.view.GridViewWithHeaderAndFooter;
import us.renbenix.baby360.comment.dynamic.CommentDynamicActivity;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.timeline.db.DBBabyInfoTable;
import us.renbenix.baby360.utils.BabyMemberUtil;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.album.view.CircleImageView;

/**
 * 左侧滑动栏
 */
public class SlidingMenuFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Preferences key for the new-message red dot; getRedDotStatus reads it with a default of
     * false.
     */
    public static final String SLIDE_SHOW_RED_DOT = "SLIDE_SHOW_RED_DOT";
    // 头部
    public static final int HEADER_COUNT = 2;

    private CircleImageView mPortraitImg;
    private TextView mNameTxt;
    private TextView mPhoneTxt;
    private ImageView mRedDot;
    private GridViewWithHeaderAndFooter mGridView;

    private SlidingMenuListener mListener;
    private SlidingMenuBabyGridAdapter mBabyGridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroy; it is what delivers
        // onEvent(BabyInfoChangeEvent) here.
        super.onCreate(savedInstanceState);
        PGEventBus.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The avatar, grid and red dot are refreshed only while a user is logged in; otherwise the
        // views keep their last state.
        if (Baby360.getAppUser().isLogin()) {
            updateUserAvatar();
            updateBabyGridView();
            PGLog.i("ZW", "-------Status:" + Baby360.getPreferences().getBoolean(SLIDE_SHOW_RED_DOT, false));
            if (getRedDotStatus()) {
                showNewMessageIndicator();
            } else {
                hideNewMessageIndicator();
                PGLog.i("ZW", "-------Slide oncreate()");
            }
        }
    }

    @Override
    public void onDestroy() {
        PGEventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_slide_menu, null);
        // This builds mBabyGridAdapter, so updateBabyGridView stops being a no-op once the view
        // exists.
        createBabyGridView(v);
        v.findViewById(R.id.slide_menu_settings).setOnClickListener(this);
        v.findViewById(R.id.slide_menu_notify).setOnClickListener(this);
        v.findViewById(R.id.timeline_slide_menu_titlebar).setOnClickListener(this);
        //所有相册
        v.findViewById(R.id.timeline_slide_memu_bottom_bar).setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNameTxt = (TextView) view.findViewById(R.id.timeline_slide_menu_name);
        mPhoneTxt = (TextView) view.findViewById(R.id.timeline_slide_menu_phone);
        mPortraitImg = (CircleImageView) view.findViewById(R.id.timeline_slide_menu_portrait);
        mRedDot = (ImageView) view.findViewById(R.id.slide_menu_red_dot);
        mPortraitImg.setOnClickListener(this);
        User.Info info = Baby360.getAppUser().getInfo();
        if (info != null) {
            mPortraitImg.setImageUri(info.avatar,
                    BabyMemberUtil.getUserDefaultAvatarResId(Baby360.getMyAlbum().getMyRoleName()));
        }
        mNameTxt.setText(info == null ? "" : info.nickname);
        PGLog.i("zwLL", "mobile-->1  :" + (info == null ? null : info.mobile) + "nick:" + (info == null ? null : info.nickname));
        mPhoneTxt.setText(info == null ? "" : info.mobile);
        PGLog.i("zwLL", "mobile->>2 " + (info == null ? null : info.mobile));

    }

    /**
     * The host activity must implement SlidingMenuListener. If it does not, attaching fails with a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (SlidingMenuListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SlidingMenuListener");
        }
    }

    @Override
    public void onDetach() {
        // This drops the reference to the activity; mListener is null until the next attach.
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timeline_slide_menu_portrait:
                getActivity().startActivityForResult(new Intent(getActivity(), UserInfoActivity.class), TimeLineAdapter.REQUEST_USER_INFO);
                Statistics.SlideMenu.slideMenuEvent("点击个人信息");
                break;
            case R.id.slide_menu_settings: {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                Statistics.SlideMenu.slideMenuEvent("点击设置");
                break;
            }
            case R.id.slide_menu_notify: {
                Statistics.SlideMenu.slideMenuEvent("点击消息列表");
                // The stored flag is cleared as well as the view, so onResume does not show the
                // dot again.
                TimelineHelper.changeNewMsgIndicatorStatus(false);
                hideNewMessageIndicator();
                startActivity(new Intent(getActivity(), CommentDynamicActivity.class));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Header positions are skipped by the HEADER_COUNT offset, and items that come back null
        // are ignored.
        BabyInfo babyInfo = mBabyGridAdapter.getItem(position - HEADER_COUNT);
        if (babyInfo != null) {
            // PlusItem is always appended last and opens album creation.
            if (babyInfo instanceof SlidingMenuBabyGridAdapter.PlusItem) {
                Intent intent = new Intent(getActivity(), BabyAlbumInfoActivity.class);
                startActivity(intent);
                Statistics.SlideMenu.slideMenuEvent("点击创建新相册");
            } else if (babyInfo.isBinding == 1) {
                Statistics.SlideMenu.slideMenuEvent("回到时间线");
                BabyInfo myBabyInfo = Baby360.getMyAlbum().getBabyInfo();
                // Picking the album already in use passes null, which the listener treats as
                // "unchanged".
                if (babyInfo.babyId.equals(myBabyInfo.babyId)) {
                    mListener.onAlbumSwitched(null);
                } else {
                    mListener.onAlbumSwitched(babyInfo);
                    Statistics.SlideMenu.slideMenuEvent("点击已加入的宝贝相册");
                }
            } else {
                // 填充到表单中
                Intent intent = new Intent(getActivity(), BabyNewAlbumActivity.class);
                intent.putExtra("key_baby_id", babyInfo.babyId);
                startActivity(intent);
                Statistics.SlideMenu.onEvent("点击邀请函", "(" + Baby360.getMyAlbum().getMyRoleName() + ")");
            }
        }
    }


    public void onEvent(BabyInfoChangeEvent event) {
        updateBabyGridView();
        updateUserAvatar();
    }

    private void createBabyGridView(View v) {
        // The layout is the baby list followed by one PlusItem, with blank spacers of 90dp above
        // and 60dp below the grid.
        List<BabyInfo> allBabyInfo = Baby360.getAlbumManager().getBabyList();
        mBabyGridAdapter = new SlidingMenuBabyGridAdapter(getActivity());
        mBabyGridAdapter.addAll(allBabyInfo);
        mBabyGridAdapter.add(new SlidingMenuBabyGridAdapter.PlusItem());
        View headerView = new View(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(90.0F));
        headerView.setLayoutParams(params);
        View footerView = new View(getActivity());
        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(60.0F));
        footerView.setLayoutParams(params1);
        mGridView = (GridViewWithHeaderAndFooter) v.findViewById(R.id.slide_menu_baby_grid);
        mGridView.addHeaderView(headerView);
        mGridView.addFooterView(footerView);
        mGridView.setAdapter(mBabyGridAdapter);
        mGridView.setOnItemClickListener(this);
    }

    public void updateBabyGridView() {
        // This is null before onCreateView, so early calls (for example from onEvent) do nothing.
        if (mBabyGridAdapter != null) {
            List<BabyInfo> allBabyInfo = Baby360.getAlbumManager().getBabyList();
            // The list is rebuilt from scratch, and PlusItem is re-added so it stays last.
            mBabyGridAdapter.clear();
            mBabyGridAdapter.addAll(allBabyInfo);
            mBabyGridAdapter.add(new SlidingMenuBabyGridAdapter.PlusItem());
            mBabyGridAdapter.notifyDataSetChanged();

            List<BabyInfo> babyInfos = Baby360.getAlbumManager().getDeleteBabyList();
            if (babyInfos != null && babyInfos.size() > 0) {
                PGLog.i("zhouwei", "被删除的baby " + babyInfos.size());
                for (BabyInfo babyInfo : babyInfos) {
                    // An album this user unbound themselves is deleted without a dialog, and the
                    // stored id is reset after use.
                    if (babyInfo.babyId.equals(Baby360.getPreferences().getString("baby_id_unbind_by_self", ""))) {
                        deleteFromDb(babyInfo.babyId);
                        SharedPreferences.Editor editor = Baby360.getPreferences().edit();
                        editor.putString("baby_id_unbind_by_self", "");
                        editor.commit();
                    } else {
                        // Albums unbound elsewhere need user confirmation before their row is
                        // deleted.
                        showDeleteBabyDialog(babyInfo);
                    }
                }
                // The list is cleared so that each deletion is handled only once.
                Baby360.getAlbumManager().clearDeleteList();
            }
        }
    }

    /**
     * Name and phone are overwritten only when non-empty; empty values keep the previous text.
     */
    private void updateUserAvatar() {
        User user = User.create(getActivity());
        if (user.isLogin()) {
            mPortraitImg.setImageUri(user.getInfo().avatar,
                    BabyMemberUtil.getUserDefaultAvatarResId(Baby360.getMyAlbum().getMyRoleName()));
            if (!TextUtils.isEmpty(user.getInfo().nickname)) {
                mNameTxt.setText(user.getInfo().nickname);
            }
            if (!TextUtils.isEmpty(user.getInfo().mobile)) {
                mPhoneTxt.setText(user.getInfo().mobile);
            }
        }
    }

    public boolean getRedDotStatus() {
        return Baby360.getPreferences().getBoolean(SLIDE_SHOW_RED_DOT, false);
    }

    public void showNewMessageIndicator() {
        mRedDot.setVisibility(View.VISIBLE);
        PGLog.i("ZW", "SHOW");
    }

    public void hideNewMessageIndicator() {
        mRedDot.setVisibility(View.GONE);
        PGLog.i("ZW", "HIDE");
    }

    public SlidingMenuBabyGridAdapter getBabyGridAdapter () {
        return mBabyGridAdapter;
    }

    /**
     * Touching outside does not dismiss the dialog. The row is deleted only after the positive
     * button is pressed.
     */
    private void showDeleteBabyDialog(final BabyInfo babyInfo) {
        CommonAlertDialog dialog = new CommonAlertDialog(getActivity(),
                babyInfo.babyName + " 的相册已经在其他地方被解绑");
        CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog
                .PositiveOnClickLister() {
            @Override
            public void onClick(CommonAlertDialog dialog) {
                dialog.dismiss();
                BabyInfo currentBabyInfo = new BabyInfoCache(getActivity()).getBabyInfo();
                //正在编辑此相册，退回到时间线
                if (babyInfo.babyId.equals(currentBabyInfo.babyId)) {
                    BabyAlbumUtils.switchAlbum(getActivity());
                }
                deleteFromDb(babyInfo.babyId);
            }
        };
        dialog.setPositiveOnClickLister(positiveOnClickLister);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Failures are logged and reported, not rethrown, so callers continue either way.
     */
    private void deleteFromDb(String babyId) {
        try {
            DBBabyInfoTable dbBabyInfoTable = new DBBabyInfoTable(SandBoxSql.getInstance());
            dbBabyInfoTable.deleteBabyInfo(babyId);
        } catch (Exception e) {
            e.printStackTrace();
            us.renbenix.baby360.utils.Statistics.onThrowable(new Throwable(e.toString()));
        }
    }

}
