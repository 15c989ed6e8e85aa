/*
 * Shows the logged-in user the baby albums they have been invited to but not yet joined, in a
 * centre-locked pager whose position just past the last baby opens album creation. onCreate either
 * redirects elsewhere (the user is not logged in, or the baby from KEY_BABY_ID is already bound)
 * or sets the layout and calls getBabys, whose sync callbacks drive initView and enterAppointPage.
 * Swiping and tapping set mBabyInfo, the baby that the accept and refuse requests act on.
 * mCurrentFlag records which action sheet is open, so the shared dialog click handler knows
 * whether to log out or to answer an invitation, and mIsBind decides whether back simply closes
 * the screen or offers logout.
 */
package us.renbenix.baby360.album;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.ui.CenterLockViewPager;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.utils.ClickUtil;
import us.renbenix.baby360.album.utils.UserUtils;
import us.renbenix.baby360.album.view.CommonAlertDialog;
import us.renbenix.baby360.login.BabyRegisterOrLoginActivity;
import us.renbenix.baby360.login.StatusErrorCodeMessage;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.share.util.ShareModuleUtil;
import us.renbenix.baby360.timeline.TimeLineActivity;
import us.renbenix.baby360.timeline.db.DBBabyInfoTable;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.lib.async.AsyncResult;
import us.renbenix.lib.async.AsyncTaskFragmentActivity;
import us.renbenix.lib.async.Fault;

/**
 * 邀请宝贝注册界面
 * 
 */
public class BabyNewAlbumActivity extends AsyncTaskFragmentActivity implements View.OnClickListener, CenterLockViewPager.OnPageChangeListener, InviteBabyPagerAdapter.ViewPagerItemClickListener,InviteBabyPagerAdapter.JoinAlbumButtonClickListener {
	
	public static  final String TAG = BabyNewAlbumActivity.class.getName();
	private CenterLockViewPager mViewPager;
	//跳转到哪一页
	private int mCurrentItem = 0;
	private TextView mTitle;
	
	private List<BabyInfo> mBabyInfos;
	//为true时返回直接关闭当前界面，否则弹出登出选项
	private boolean mIsBind = false;
	
	/**
	 * The selected invitation, set by setDefaultPage and onPageSelected and read by the accept and
	 * refuse paths; acceptInvite's success callback marks this object rather than looking up its
	 * babyId argument.
	 */
	private BabyInfo mBabyInfo;
	//actionSheet的标识(登出0,接受邀请1)
	private int mCurrentFlag;
	// 退出手机登录
	public  String[] LOGIN_OUT;
	// 接受邀请
	public  String[] ACCEPT_INVATATION;
	
	// actionsheet 是否显示
	private boolean mIsActionSheetShow = false;
	

	private InviteBabyPagerAdapter adapter;
	public static final String KEY_BABY_ID = "key_baby_id";
	
	private String mBabyId;
	
	/**
	 * 同意邀请
	 */
	public static final int FLAG_ACCEPT_INVATATION = 1;
	
	
	/**
	 * 退出登录
	 */
	public static final int FLAG_LOGIN_OUT = 0;
	/**
	 * False until the first successful sync, so the no-invitation tip never appears on the
	 * screen's first load, only on later syncs such as onNewIntent or the join button.
	 */
	private boolean mIsShowInviteTipDialog;
    private boolean mIsHideTipButton = false;
	
	/**
	 * ViewPager最低显示数量
	 */
	public static final int DEFAULT_SIZE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//未登录

		if(!Baby360.getAppUser().isLogin()){
			// Not logged in: close and hand over to the timeline; the rest of onCreate is in the
			// else branch and does not run.
			this.finish();
			TimeLineActivity.launch(this);
		}else{

			if(getIntent().getExtras()  != null){
				mBabyId = getIntent().getExtras().getString(KEY_BABY_ID);
				// An already bound baby needs no invitation screen: switch to its album, reopen
				// the existing timeline (CLEAR_TOP|SINGLE_TOP) with extras asking it to
				// auto-refresh, and return before any layout is set.
				if(Baby360.getAlbumManager().isBabyBinded(mBabyId)){
					//切换我的相册
					Baby360.getAlbumManager().switchMyAlbum(mBabyId);
					Intent intent = new Intent(BabyNewAlbumActivity.this, TimeLineActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("key_push_statistics", "value_push_statistics");
					intent.putExtra("TIME_LINE_AUTO_PULL_REFRESH", true);
					this.startActivity(intent);
					this.finish();
					return;
				}else{
					// A baby id was passed but is not bound yet: back should just close, and the
					// tip button is hidden when the refuse path rebuilds the adapter.
					mIsBind = true;
                    mIsHideTipButton =true;
					
					
				}
			}
			
		// Also reached when the intent has no extras; mBabyId then stays null and the pager opens
		// at mCurrentItem.
		setContentView(R.layout.ac_create_new_album);
		//判断是否弹出弹出框
		mIsShowInviteTipDialog = false;
		
		LOGIN_OUT = new String[]{getString(R.string.action_sheet_login_out)};
		
		// Order matters: the dialog click handler treats which == 0 as join and any other index as
		// refuse.
		ACCEPT_INVATATION = new String[]{getString(R.string.action_sheet_join_album),getString(R.string.action_sheet_refuse)};
		
		// The pager is built only inside getBabys' callbacks, once the sync finishes or fails.
		getBabys();
		if(getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("key_push_statistics"))){
			Statistics.onEvent("推送","PUSH消息点击");
		}
	 }
	}
	
	/**
	 * Rebuilds the pager from scratch on every call (each getBabys callback): a new adapter over
	 * the album manager's babies with isBinding == 0, then a jump to the requested page.
	 */
	public void initView(){
		//标题头部
		mTitle = (TextView) findViewById(R.id.title_text_title);
		
		findViewById(R.id.title_back_btn).setOnClickListener(this);
		
		mBabyInfos = new ArrayList<BabyInfo>();
		for(BabyInfo item : Baby360.getAlbumManager().getBabyList()){
			//未和手机关联
			if(item.isBinding == 0){
				mBabyInfos.add(item);
			}
		}
		if(mBabyInfos.size() > 0){
			mTitle.setText(R.string.baby_invitation_title);
		}else{
			mTitle.setText("");
		}
		 
		mViewPager = (CenterLockViewPager) findViewById(R.id.invite_baby_viewPager);
		mViewPager.setIsShowEdge(false);
		adapter = new InviteBabyPagerAdapter(this);
        adapter.setmBabyList(mBabyInfos);
		adapter.setItemClickListener(this);
		adapter.setmJoinAlbumButtonClickListener(this);
		mViewPager.setAdapter(adapter);
		mViewPager.enableCenterLockOfChilds();
		mViewPager.setCurrentItemInCenter(0);
		mViewPager.setPageTransformer(true, new DepthPageTransformer());
		mViewPager.setOnPageChangeListener(this);
		enterAppointPage();
	 }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PGLog.i("album_dev" ,"execute onNewIntent()");
		// Re-syncs and rebuilds the list; mBabyId and the flags keep the values onCreate gave
		// them.
		getBabys();
	}
	
	/**
	 * Example: a mBabyId matching the baby at index 2 selects page 2 and makes it mBabyInfo; with
	 * an empty list, page 0 is the creation page and the size check skips setDefaultPage, leaving
	 * mBabyInfo unchanged.
	 */
	public void enterAppointPage(){
		if(mBabyId != null){
			for(int i=0;i<mBabyInfos.size();i++){
				if(mBabyInfos.get(i).babyId.equals(mBabyId)){
					mCurrentItem = i;
					break;
				}
			}
		}
			
		mViewPager.setCurrentItem(mCurrentItem, true);
		//默认选中当前page的宝贝
		if(mCurrentItem < mBabyInfos.size()){
			setDefaultPage(mCurrentItem);
		}
	
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		   case R.id.title_back_btn:
				//已绑定则直接退出，否则弹出登出选项
				checkIsLoginOut();
			  break; 

		}


	}

	
	/**
	 * 设置默认选中宝贝（点击的是哪个宝贝就默认哪个宝贝）
	 * @param position
	 */
	public void setDefaultPage(int position){
		// Only guards against an empty list; callers must pass a position below the list size.
		if(adapter.getmBabyList() != null && adapter.getmBabyList().size() > 0){
			mBabyInfo = adapter.getmBabyList().get(position);
		}
	}


	@Override
	public void onPageScrolled(int i, float v, int i2) {

	}

	@Override
	public void onViewPagerItemClickListener(int position) {
		// An index equal to the baby count is the creation page; any lower index offers join or
		// refuse for mBabyInfo, the selected page's baby, not a baby looked up from position.
		if(position == adapter.getmBabyList().size()){
			//快速双击
			 if (ClickUtil.isFastDoubleClick()) {
				 PGLog.i("album_dev" ,"fast double click");
				} 
			else{
					//创建新相册
				    Intent intent = new Intent(this, BabyAlbumInfoActivity.class);
				    this.startActivity(intent);
				    PGLog.i("album_dev" ,"进入创建新相册");
			}
			
		}else{
			//接受邀请
			mCurrentFlag = FLAG_ACCEPT_INVATATION;
			showActionSheet(ACCEPT_INVATATION);
		}
	}

    @Override
    public void onJoinAlbumButtonClick( View view){
        // Joining from a page's button re-syncs, which rebuilds the pager and may show the
        // no-invitation tip.
        getBabys();
    }
	
	@Override
	public void onPageSelected(int i) {
		
		Log.i(TAG, "onPageSelected position = " + i);
		int pageSize = mBabyInfos.size();
		// The creation page at index size has no baby, so mBabyInfo keeps the last baby that was
		// selected.
		if(i != pageSize)
		{
			mBabyInfo = adapter.getmBabyList().get(i);;
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}
	
	/**
	 * Fades and shrinks each page by its distance from offset 0.2, where alpha and scale both
	 * reach 1. Example: at -0.6 alpha is 0.5 + 0.2*0.5 = 0.6 and scale is 0.65 + 0.35*0.2 = 0.72;
	 * at 1.2 they are 0.5 and 0.65; at 1.4 they are 0.4 and 0.58; below -0.6 or above 1.4 the page
	 * is fully transparent.
	 */
	public class DepthPageTransformer implements CenterLockViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.65f;
		private static final float MIN_ALPHA = 0.5f;

		@Override
		public void transformPage(View view, float position) {
			Log.i(TAG, "transformPage view = " + view.hashCode() + " position = " + position);
			if (position < -0.6f ) {
				view.setAlpha(0);
				Log.i(TAG, "0000000transformPage view  = " + view.hashCode());
			}else if (position < 0.2f) {
				float alpha = MIN_ALPHA +
								(1 - Math.abs(0.2f - position)) * (1 - MIN_ALPHA);
				view.setAlpha(alpha);
				float scaleFactor = (MIN_SCALE + (1 - MIN_SCALE)*(1 - Math.abs(0.2f - position)));
				Log.i(TAG, "11111111transformPage alpha = " + alpha + " scaleFactor = " + scaleFactor + " view = " + view.hashCode());
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
			} else if (position <= 1.4f) {
				if(position >= 0.2f  && position <= 1.4f){
	                float alpha = MIN_ALPHA +
	                        (1 - Math.abs(position - 0.2f)) * (1 - MIN_ALPHA);
	                float scaleFactor = (MIN_SCALE + (1 - MIN_SCALE)*(1 - Math.abs(position - 0.2f)));
	                view.setAlpha(alpha);
	                view.setScaleX(scaleFactor);
	                view.setScaleY(scaleFactor);
	                Log.i(TAG, "2222222222222transformPage alpha = " + alpha + " scaleFactor = " + scaleFactor + " view = " + view.hashCode());
	                
				}
				else if(position > 0.8f && position <= 1.4f) {
	                float alpha = MIN_ALPHA +
	                        (1 - Math.abs(position)) * (1 - MIN_ALPHA);
	                float scaleFactor = (MIN_SCALE + (1 - MIN_SCALE)*(1 - Math.abs(position)));
	                view.setAlpha(alpha);
	                view.setScaleX(scaleFactor);
	                view.setScaleY(scaleFactor);
	                Log.i(TAG, "333333333transformPage alpha = " + alpha + " scaleFactor = " + scaleFactor + " view = " + view.hashCode());
	                
				}
			}else {
	            view.setAlpha(0);
	            Log.i(TAG, "444444444transformPage  view = " + view.hashCode());
	            
	        }
 
		}
	}
	
	
	
	/**
	 * 获取宝贝邀请列表
	 */
    public void getBabys() {
        showProgressDialog();
        // The pager is built after both success and failure, so after a failed sync it shows the
        // album manager's current list; on success the bind result replaces mIsBind only after
        // initView.
        attachAsyncTaskResult(Baby360.getAlbumManager().syncBabyList(), new AsyncResult<Boolean>() {
            @Override
            public void onSuccess(Boolean bind) {
                hideProgressDialog();

				//弹出弹出框
                List<BabyInfo> babyInfos = new BabyInfoCache(BabyNewAlbumActivity.this).getAllBabyInfo();
                if(mIsShowInviteTipDialog){
					if(babyInfos == null || babyInfos.size() == 0){
						showInviteTipDialog();
					}
				}else{
					mIsShowInviteTipDialog = true;
				}

                PGLog.i("BabyCreateNewAlbumActivity","获取邀请列表成功");
                initView();
                // Overwrites the value onCreate derived from the intent.
                mIsBind = bind;
                
            }

 
            @Override
            public void onError(Exception e) {
                e.printStackTrace();

                hideProgressDialog();
                String errorInfo = null;
				// A server Fault maps its status to a message; if that yields nothing, or the
				// error is not a Fault, the network-timeout text is shown.
				if (e instanceof Fault) {
					Fault fault = (Fault) e;
					int errorCode = fault.getStatus();
					errorInfo = StatusErrorCodeMessage.getServerStatusErrorMessage(BabyNewAlbumActivity.this, errorCode);
				}
				if (TextUtils.isEmpty(errorInfo)) {
					errorInfo =  getString(R.string.network_timeout);
				}
				
				showMessage(errorInfo);
				
                initView();
                
            }
        });
	 }
	
	/**
	 * 接受邀请
	 */
	public void acceptInvite(final String babyId){
		 showProgressDialog();
		 attachAsyncTaskResult(Baby360.getAlbumManager().acceptInvitation(babyId), new AsyncResult<Void>() {
	            @Override
	            public void onSuccess(Void none) {
	                //保存baby信息
	                hideProgressDialog();

	                // Updates the selected baby object itself, so mBabyInfo must still be the baby
	                // whose id was sent.
	                mBabyInfo.isBinding = 1;
	                BabyInfoCache cache = new BabyInfoCache(BabyNewAlbumActivity.this);
	                cache.saveBabyInfo(mBabyInfo);
	                UserUtils.saveUserNickName(BabyNewAlbumActivity.this,mBabyInfo);
	                PGLog.i(TAG,"保存baby信息成功");
	                
	                // Closes this screen, then opens the timeline, clearing anything above an
	                // existing instance.
	                finish();
	                
	                //跳转到TimeLine界面
	                Intent intent = new Intent(BabyNewAlbumActivity.this, TimeLineActivity.class);
	                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			        startActivity(intent);
	                
	            }


	            @Override
	            public void onError(Exception e) {
	               hideProgressDialog();
	               String errorInfo = null;
					if (e instanceof Fault) {
						Fault fault = (Fault) e;
						int errorCode = fault.getStatus();
						errorInfo = StatusErrorCodeMessage.getServerStatusErrorMessage(BabyNewAlbumActivity.this, errorCode);
					}
					if (TextUtils.isEmpty(errorInfo)) {
						errorInfo =  getString(R.string.network_timeout);
				 	}
					
					showMessage(errorInfo);
	            }
	        });
	 }
	 
	/**
	  * 申请列表中的相册拒绝申请
	  * @param babyId
	  */
	 public void refuseInvitation(final String babyId){
		 showProgressDialog();
		 attachAsyncTaskResult(Baby360.getAlbumManager().refusedInvitation(babyId), new AsyncResult<Void>() {

	            @Override
	            public void onError(Exception e) {
	            	hideProgressDialog();
					String errorInfo = null;
					if (e instanceof Fault) {
						Fault fault = (Fault) e;
						int errorCode = fault.getStatus();
						errorInfo = StatusErrorCodeMessage.getServerStatusErrorMessage(BabyNewAlbumActivity.this, errorCode);
					}
					if (TextUtils.isEmpty(errorInfo)) {
						errorInfo =  getString(R.string.network_timeout);
				 	}
					
					showMessage(errorInfo);
	            }

				@Override
				public void onSuccess(Void t) {
					hideProgressDialog();
	                PGLog.i(TAG,"refuse invitation success");
	                // Copies every entry except those whose id matches the refused baby.
	                List<BabyInfo> babys = new ArrayList<BabyInfo>();
	                for(int i=0;i<mBabyInfos.size();i++){
	                	if(!babyId.equals(mBabyInfos.get(i).babyId)){
	                		babys.add(mBabyInfos.get(i));
	                	}
	                }

	                // A failed local delete is reported to Statistics and ignored, so the screen
	                // still updates.
	                try{
					 	DBBabyInfoTable tbl = new DBBabyInfoTable(SandBoxSql.getInstance());
					 	tbl.deleteBabyInfo(babyId);
					}catch (Exception e){
						Statistics.onThrowable(e);
					}
					
	                if( babys.size() > 0){
	                	mTitle.setText(R.string.baby_invitation_title);
	                } else {
	                	mTitle.setText("");
	                }
	                
	                // Refills mBabyInfos in place because onPageSelected and enterAppointPage read
	                // this field.
	                mBabyInfos.clear();
	                mBabyInfos.addAll(babys);

	                adapter.setmBabyList(babys);
                    adapter.setIsHiddeTipButton(mIsHideTipButton);
	                // Setting the adapter again makes the pager rebuild its pages for the shorter
	                // list; the first remaining baby then becomes current.
	                mViewPager.setAdapter(adapter);
	                adapter.notifyDataSetChanged();
	                if(mBabyInfos.size() > 0){
	              	  setDefaultPage(0); 
	                }
	                
				}
	            
	        });
	 }
	
	 /**
	  * 已绑定则直接退出当前界面，
	  * 否则弹出登出选项
	  */
	private void checkIsLoginOut(){
		  // When mIsBind is true (set from the intent or the sync result), back only closes the
		  // screen; otherwise it offers logout.
		  if(mIsBind){
			  this.finish();
		  }else{
			  //退出会话
			  mCurrentFlag = FLAG_LOGIN_OUT;
			  showActionSheet(LOGIN_OUT);
              // Stops onKeyDown from opening another sheet until onDismiss or a click clears the
              // flag.
              mIsActionSheetShow =true;
			  
		  }
		     
	 }


	@Override
	public void onDismiss(DialogInterface dialogInterface) {
        mIsActionSheetShow =false;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
      mIsActionSheetShow =  false;
		// Logout clears the user and the cached user info, then opens register/login with a
		// cleared stack above it.
		if (mCurrentFlag == FLAG_LOGIN_OUT) {// 退出登录弹出框
			User user = User.create(this);
			user.logout();
			UserUtils.clearUserInfoCache(this);
			finish();
			//跳转到注册界面
			Intent intent = new Intent(this, BabyRegisterOrLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else if (mCurrentFlag == FLAG_ACCEPT_INVATATION) {// 接受宝贝邀请
				// Without a network connection no request is sent; only a message is shown.
				if(!ShareModuleUtil.hasNet(this)){
					showMessage(getString(R.string.network_error_tip));
				 }else if (which == 0) {
						if (mBabyInfo != null) {
							acceptInvite(mBabyInfo.babyId);
				 		}
				}else {
						if (mBabyInfo != null) {
							refuseInvitation(mBabyInfo.babyId);
					    }
				}
		}
	  }
	
	
	
	/**
	 * 重写KEY_BACK的默认实现
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is always consumed: while a sheet is showing it does nothing,
		// otherwise it acts like the title back button; repeated key events fall through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			 if(!mIsActionSheetShow ){
				//已绑定则直接退出，否则弹出登出选项
				 checkIsLoginOut();
             }
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 提示没有邀请宝贝
	 */
	private void showInviteTipDialog(){
		//提示没有邀请信息
		 final CommonAlertDialog  dialog = new CommonAlertDialog(this ,getString(R.string.family_member_invite_you));
         CommonAlertDialog.PositiveOnClickLister positiveOnClickLister = new CommonAlertDialog.PositiveOnClickLister() {
			@Override
			public void onClick(CommonAlertDialog dialog) {
				dialog.dismiss();
			}
		};
		dialog.setPositiveOnClickLister(positiveOnClickLister);
		// Touching outside does not close it; the positive button dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
