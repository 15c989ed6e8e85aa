/*
 * Keeps a text cache that maps a source file path to a LocalShareBean, which holds a temp file
 * name, a URL and an audio-picture flag. getMapInfo reads the cache file into a map keyed by
 * source path. updateMapInfo overwrites the file from such a map, one semicolon-separated line per
 * entry. deleteTimeout removes files from a folder unless they are "wx.tmp" or a .jpg whose
 * timestamp name lies within a day of a given time. It returns only the map entries whose temp
 * files survived.
 */
package com.renbenix.share.local;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class LocalShareCache {
	
	/**
	 * One cache entry. srcPath is the map key; only the URL can change after construction.
	 */
	public static class LocalShareBean
	{
		
		private  String srcPath = null;
		private  String tempName = null;
		private  String url = null;
		private  boolean isAudioPic = false;
		
		public LocalShareBean (String srcPath, String tempName, String url, boolean isAudio) {
			this.srcPath = srcPath;
			this.tempName = tempName;
			this.url = url;
			this.isAudioPic = isAudio;
		}
		
		public String getSrcPath () {
			return srcPath;
		}

		public String getTempName () {
			return tempName;
		}
		
		public String getUrl () {
			return url;
		}

		public void setUrl (String url) {
			this.url = url;
		}
		
		public boolean isAudioPic () {
			return isAudioPic;
		}
		
	}
	
	/**
	 * Each line reads srcPath;(ignored);tempName;isAudio;url. A line that does not split into
	 * exactly five parts is skipped. Because split drops trailing empty strings, an empty URL
	 * gives four parts, and a URL containing ';' gives more. A later line with the same source
	 * path replaces an earlier one. A missing file throws.
	 */
	public static Map<String, LocalShareBean> getMapInfo(String filePath) throws IOException {
		Map<String, LocalShareBean> tempMap = new HashMap<String, LocalShareBean>();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(filePath));
			String line = "";
			while (( line = in.readLine()) != null) {
				String [] array = line.split(";");
				if (array.length == 5) {
					String shareFilePath = array[0].trim();
					String url = array[4].trim();
					String fileName = array[2].trim();
					// Boolean.valueOf yields true only for "true", in any case; anything else is
					// false.
					boolean isAudio = Boolean.valueOf(array[3].trim());
					LocalShareBean bean = new LocalShareBean(shareFilePath, fileName, url, isAudio);
					tempMap.put(shareFilePath, bean);
				}
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}
		
		return tempMap;
	}
	
	/** 
	 * 覆盖缓存文件的操作
	 * @param filePath
	 * @param tempMap
	 * @throws IOException
	 */
	public static void updateMapInfo(String filePath, Map<String, LocalShareBean> tempMap) throws IOException {
		// A null map leaves the file untouched. An empty map truncates it to nothing.
		if (tempMap == null) {
			return;
		}
		
		PrintWriter out = null;
		try {
			out = new PrintWriter(filePath);
			Iterator<Map.Entry<String, LocalShareBean>> iterator = tempMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, LocalShareBean> map = iterator.next();
				LocalShareBean bean = map.getValue();
				out.println(bean.getSrcPath() + ";" + ";" + bean.getTempName() + ";" + bean.isAudioPic() + ";" + bean.getUrl());
			}
			
			out.flush();
			
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * Deletes expired or unrecognised files in folder and returns a new map holding only the beans
	 * whose temp file was kept. Entries whose file was deleted, or which match no file in the
	 * folder, are dropped.
	 */
	public static Map<String, LocalShareBean> deleteTimeout(File folder, final long time,
			 final Map<String, LocalShareBean> tempMap ) {
		final Map<String, LocalShareBean> newTempMap = new HashMap<String, LocalShareBean>();
		File[] deleteFiles = folder.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String fileName) {
				// The filter returns true for files to delete, so listFiles collects exactly the
				// deletion list.
				boolean isDelete = true;
				String cacheFileName = "wx.tmp";
				if (fileName.equals(cacheFileName)) {
					isDelete = false;
					return isDelete;
				}
				String prefix = ".jpg";
				if (!fileName.endsWith(prefix)) {
					return isDelete;
				}
				long picTime = 0;
				try {
					// The name minus ".jpg" must parse as a long, so "1400000000000.jpg" gives
					// 1400000000000. Any other .jpg name is deleted.
					String timeStr = fileName.substring(0, fileName.length() - prefix.length());
					picTime = Long.parseLong(timeStr);
				} catch (Exception e) {
					return isDelete;
				}
				// The window is 86,400,000 ms (one day) on either side of time. With time
				// 1400050000000, a file stamped 1400000000000 differs by 50,000,000 and is kept.
				if (Math.abs(time - picTime) < 60 * 60 * 24 * 1000l) {					
					Iterator<Entry<String, LocalShareBean>> iterator = tempMap.entrySet().iterator();
					LocalShareBean bean = null;
					while (iterator.hasNext()) {
						Map.Entry<String, LocalShareBean> map = iterator.next();
						// Scans every entry; if several share this temp name, the last one seen
						// wins.
						if (fileName.equals(map.getValue().getTempName())) {
							bean = map.getValue();
						}
					}
					
					if (bean != null) {
						newTempMap.put(bean.getSrcPath(), bean);
					}
					// A recent .jpg is kept on disk even when no bean matches it.
					isDelete = false;
				}
				return isDelete;
			}
		});
		// listFiles returns null when folder is not a readable directory; then nothing is deleted.
		// The result of each delete() is ignored.
		if (deleteFiles != null) {
			for (File file : deleteFiles) {
				file.delete();
			}
		}
		
		return newTempMap;
	}
	
}
