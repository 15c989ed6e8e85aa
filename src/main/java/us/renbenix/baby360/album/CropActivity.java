/*
 * Lets the user crop the image whose file path arrives in the "path" extra, and returns the
 * cropped file's path to the caller. The crop button first stops CropImageView's rebound
 * animation; once it has stopped, cropping runs on a background thread behind a non-cancelable
 * progress dialog, and the result goes back on the UI thread as RESULT_OK with a "path" extra. The
 * back button returns RESULT_CANCELED with the incoming intent.
 */
package us.renbenix.baby360.album;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.view.CropImageView;
import us.renbenix.lib.async.AsyncTaskActivity;

public class CropActivity extends AsyncTaskActivity implements View.OnClickListener{

	public static final String FLAG_FROM_CORP_KEY = "flag_from_crop";
    public static final int FLAG_FROM_CORP_VALUE = 1;
	
	private CropImageView mCropImageView;
	
	private ImageView mBackTxt ;
	
	private ImageView mCropTxt ;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.crop_activity);

        // Empties the shared Universal Image Loader memory cache, which affects every screen that
        // uses it.
        ImageLoader.getInstance().getMemoryCache().clear();
		
		mCropImageView = (CropImageView) findViewById(R.id.crop_imageview);
		
		mBackTxt  = (ImageView) findViewById(R.id.crop_back);
		
		mCropTxt = (ImageView) findViewById(R.id.crop_crop);
		
		mBackTxt.setOnClickListener(this);
		
		mCropTxt.setOnClickListener(this);
		
		if(getIntent() != null){
			String imgPath = getIntent().getStringExtra("path");
			if(!TextUtils.isEmpty(imgPath)){
				mCropImageView.setImageFile(imgPath);
			}
		}
		
		
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_back:
			this.setResult(RESULT_CANCELED, getIntent());
			finish();
			break;
		case R.id.crop_crop:
			//停止弹图
			mCropImageView.endReBounding();
			// If the view still reports rebounding, the tap does nothing and the user must press
			// again.
			if(!mCropImageView.isRebounding()){
				getProgressDialog().setCancelable(false);
				showProgressDialog();
				new Thread(new Runnable(){
					@Override
					public void run() {
						final String filePath = mCropImageView.cropImage();
						runOnUiThread(new Runnable(){
							
                            @Override
							public void run() {
                            	hideProgressDialog();
    							Intent data = new Intent();
    							data.putExtra("path",filePath);
    							setResult(RESULT_OK , data);
    							finish();
							}});
						
					}}).start();
			}
			break;

		default:
			break;
		}
		
	}


	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// Hardware back finishes without calling setResult, so the caller gets RESULT_CANCELED
			// with no data.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	} 
	
}
