/*
 * Saves a captured picture and its recorded sound into a sandbox folder keyed by the taken time,
 * records it in the database, and queues it for effect processing. setPreviewData and setCallback
 * are meant to run before save, since save reads the two preview bitmaps and reports through the
 * callback. save recycles and clears both bitmaps, so each pair serves one save. Within save, the
 * folder is checked first. Then the sound is faded, boosted and written, then the effect preview
 * and its thumbnail, then the original JPEG with rebuilt EXIF, then the database rows. Last, the
 * picture is handed to PhotoProcesser.
 */
package com.renbenix.camera360.save.strategy;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.renbenix.android.mp3recvoice.RecMicToMp3;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPictureSaveCallback;
import com.renbenix.camera360.save.IImageSaveStrategy;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.save.processer.PhotoProcesserUtils;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.camera360.save.sandbox.SoundSandBoxInfo;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.image.BitmapUtils;
import com.renbenix.lib.image.Exif;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.timeline.db.DBTimeLineRecord;
import us.renbenix.baby360.timeline.db.DBTimeLineTable;
import us.renbenix.baby360.utils.Statistics;

public class EffectImageSaveStrategy implements IImageSaveStrategy {
	private static final String TAG = EffectImageSaveStrategy.class.getSimpleName();
	/**
	 * The effect preview is the source of both the share image and the thumbnail; when it is null,
	 * neither is written.
	 */
	private Bitmap mEffectPrevBitmap;
	private Bitmap mOrgPrevBitmap;
	/**
	 * This may be null, so every report is guarded.
	 */
	private IPictureSaveCallback mSaveCallback;
	@Override
	public boolean save(byte[] picData, PictureInfo info) {
		// This stays true; every failure path returns false directly instead.
		boolean isSaved = true;
		long takenTime = info.getTakenTime();
		String shareEffectPath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.share, takenTime);
		File bitmapDataFile = new File(shareEffectPath);
		File floder = bitmapDataFile.getParentFile();
		// If the parent folder cannot be made, failure is reported before anything is written, and
		// the sound data is left on info.
		if(!FileUtils.checkFolder(floder)) {
			if(mSaveCallback != null){
				mSaveCallback.onPictureSaved(info, false);
			}
			return false;
		}
		
		String sandBoxPath = SandBoxModel.getSandBoxDir(info.getTakenTime());
		preProcessAndSaveSound(info.getSoundData(), sandBoxPath);
		// The PCM blocks are dropped from info even when preProcessAndSaveSound wrote nothing
		// because the list was empty; the sound-info JSON takes their place.
		info.setSoundData(null);
		info.setSoundInfo(getSoundInfo(sandBoxPath,info.getTakenTime()));		
		
		//store effect picture content
		if(mEffectPrevBitmap != null) {
			SandBoxModel.saveBitmapToSandBox(shareEffectPath, mEffectPrevBitmap, 95);
		}
		
		//get thumb
		int thumWidth = UIContants.getAbsoluteWidth();
		// The thumbnail is a quarter of the absolute width, e.g. 1080 gives 270.
		int widthThumb = thumWidth / 4;
		Bitmap thumb = null;
		if(mEffectPrevBitmap != null) {
			thumb = BitmapUtils.makeThumbnail(mEffectPrevBitmap, widthThumb, 0);
		}
		//store thumb
		String thumbPath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, takenTime);
		if(thumb != null) {
			SandBoxModel.saveBitmapToSandBox(thumbPath, thumb, 95);
			if(mSaveCallback != null){
				mSaveCallback.onThumbNailSaved(thumb);
			}
		}
		//recycle bitmap
		if(mEffectPrevBitmap != null) {
			// Recycling comes only after the thumbnail has been made from this bitmap. The
			// original preview is never drawn here, only released.
			mEffectPrevBitmap.recycle();
			mEffectPrevBitmap = null;
		}
		if(mOrgPrevBitmap != null) {
			mOrgPrevBitmap.recycle();
			mOrgPrevBitmap = null;
		}
		
		//store org picture content
		String orgImagePath = SandBoxModel.getSandBoxPath(
		        SandBoxConstants.SandBoxPictureType.photo_org, takenTime);
	    try {
	        // EXIF is parsed from picData only when info has none, so EXIF already set on info is
	        // kept.
	        if (info.getExifData() == null) {
	            byte[] exifData = Exif.getExifData(picData);
	            info.setExifData(exifData);
	        }
	        byte[] exif = Exif.getDefaultPGExifData(info,
	                info.getRotation());
	        // The rebuilt EXIF block is spliced into the raw JPEG bytes, and the result is written
	        // as the original image.
	        byte[] orgData = Exif.exifToJpegData(picData, exif);
	        FileUtils.saveFile(orgData, orgImagePath);
	    } catch (IOException e) {
	        e.printStackTrace();
	        if(mSaveCallback != null){
	            mSaveCallback.onPictureSaved(info, false);
	        }
	        return false;
	    }
        
        //insert into db
        PhotoProcesserItem item = PhotoProcesserUtils.createItemFromPictureInfo(info);
        //set share content path
        item.setDestPath(shareEffectPath);
        
        try {
			// The sandbox row, the timeline record and the photo_imported row share one
			// transaction, so they commit together. Without setTransactionSuccessful before
			// endTransaction, all three are rolled back. Any exception is only reported, and the
			// save goes on. The transaction holds the database's one writing connection, so it
			// is begun under the SandBoxSql lock, as its own writes take that lock first.
			synchronized (SandBoxSql.getInstance()) {
				SandBoxSql.getInstance().getWriteSQLDB().beginTransaction(); 
				try {
				long id = SandBoxModel.insertIntoSandBoxDB(Baby360Application.getAppContext(), item);			
				// The timeline and photo_imported rows are written only when the sandbox insert
				// returns a positive id. Otherwise the transaction still commits, with just that
				// insert's effect.
				if (id > 0) {
					DBTimeLineRecord record = new DBTimeLineRecord();
					// The timeline record points at the new sandbox row through its id, narrowed
					// to int.
					record.dataId = (int) id;
					record.dataType = 1;
					record.babyId = item.getBabyId();
					record.createTime = item.getDateTaken();
					DBTimeLineTable dbTimeLineTable = new DBTimeLineTable(SandBoxSql.getInstance());
					dbTimeLineTable.insert(record);
				
					ContentValues value = new ContentValues();
					value.put("babyId", item.getBabyId());
					value.put("imageId", item.getId());
					value.put("picPath", item.getDestPath());
					SandBoxSql.getInstance().buckedReplace("photo_imported", null, new ContentValues[]{value});	
				}
				SandBoxSql.getInstance().getWriteSQLDB().setTransactionSuccessful();	
				} finally {
					SandBoxSql.getInstance().getWriteSQLDB().endTransaction();
				}
			}
		} catch (Exception e) {
			// A database failure does not stop the save: the picture is still queued and reported
			// as saved.
			Statistics.onThrowable(e);
		}    
	    
	    //set org path
        info.setOrgPath(orgImagePath);
        //add to queue with path not null
        PhotoProcesser.getInstance().makeEffectPicture(info);	
        if(mSaveCallback != null){
			mSaveCallback.onPictureSaved(info, true);
		}
		return isSaved;
	}

	@Override
	public void setCallback(IPictureSaveCallback callback) {
		mSaveCallback = callback;
	}
	
	@Override
	public void setPreviewData(Bitmap orgPrevBitmap, Bitmap effectPrevBitmap){
		mOrgPrevBitmap = orgPrevBitmap;
		mEffectPrevBitmap = effectPrevBitmap;
	}
	
	/**
	 * Fades in the first PCM block and fades out the last, passing middle blocks unchanged. A
	 * single block takes only the fade-in, since the i == 0 branch wins. The list is then run
	 * through raisePcmVolume and written as sound.pcm under path. Null or empty input is logged
	 * and nothing is written.
	 */
	private void preProcessAndSaveSound(List<short[]> data,String path){		
		if(null==data||data.size()<=0){			
			GLogger.e(TAG, "sound data is empty error");
			return;
		}
		List<short[]> reData = new LinkedList<short[]>() ;
		int size = data.size();
		short[] tmp=null;
		for (int i = 0; i < size; i++) {
			tmp=data.get(i);
			if(i==0){//add fadeIn				
				tmp = RecMicToMp3.getInstance().FadeAtSec(RecMicToMp3.FadeMode.FadeIn, 0, 1.0f, tmp, RecMicToMp3.getInstance().getmSampleRate());
				reData.add(tmp);
			}else{
				if(i==data.size()-1){//add fadeOut
					tmp = RecMicToMp3.getInstance().FadeAtSec(RecMicToMp3.FadeMode.FadeOut, 0, 1.0f, tmp, RecMicToMp3.getInstance().getmSampleRate());
					reData.add(tmp);
				}else{
					reData.add(tmp);
				}
			}
			
		}		
			
		reData = RecMicToMp3.raisePcmVolume(reData, 2, 20000.0f);		
		String name = "sound.pcm";
		GLogger.e(TAG, "preProcessAndSaveSound sandBoxPath = "+path+" tempList = "+reData.size()+" pcmName = "+name);
		RecMicToMp3.getInstance().storePcmDataToFile(reData, path, name);
	}
	
	/**
	 * Builds the sound metadata JSON from the recorder's audio format, channel config and sample
	 * rate plus the taken time. The stored path is the parent of the sandbox directory, not the
	 * directory itself.
	 */
	private String getSoundInfo(String path,long time){
		SoundSandBoxInfo info = new SoundSandBoxInfo();
		info.setAudioFormat(RecMicToMp3.getInstance().getmAudioFormat());
		info.setChannel(RecMicToMp3.getInstance().getmChannelConfig());
		File f = new File(path);
		String parent = f.getParent();
		info.setPath(parent);
		info.setTime(time);
		info.setSampleRate(RecMicToMp3.getInstance().getmSampleRate());
		
		return info.toJsonString();

	}
}
