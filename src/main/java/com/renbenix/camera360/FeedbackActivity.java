/*
 * Debug screen for the feedback log. onCreate binds the views, fills a spinner with the USER and
 * PICTURE key names, initializes FLogger with the application context and then wires the
 * listeners. The generate button pauses one second on the calling thread, then reloads the log
 * file registered under "COMMON" into a scrolling text view and scrolls it to the bottom. The
 * clear button deletes that file through FeedbackManager and empties the view.
 */
package com.renbenix.camera360;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renbenix.camera360.lib.feedback.F;
import com.renbenix.camera360.lib.feedback.FLogger;
import com.renbenix.camera360.lib.feedback.FeedbackManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import us.renbenix.baby360.R;

public class FeedbackActivity extends Activity {
	public final static String UPDATE_FEEDBACK_ICON_ACTION = "com.renbenix.camear360.feedback.update.mycenter";
	public final static String TAG = FeedbackActivity.class.getSimpleName();

	/**
	 * The spinner entries are the enum constant names, in this order. mKey starts at the first one
	 * and follows the spinner position.
	 */
	private final static String[] KEYS = {FLogger.KEY.USER.name(), FLogger.KEY.PICTURE.name()};
	private Spinner mSpinKey;
	private Button mBtnGenLog;
	private Button mBtnClearLog;
	private ScrollView msvLog;
	private TextView mTvLogname;
	private TextView mTvLog;
	private Button mBtnUpload;
	private TextView mTvUploadInfo;
	private String mKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		mSpinKey = (Spinner) findViewById(R.id.spi_key);
		mBtnGenLog = (Button) findViewById(R.id.btn_genlog);
		mBtnClearLog = (Button) findViewById(R.id.btn_clear_log);

		msvLog = (ScrollView) findViewById(R.id.sv_log);
		mTvLogname = (TextView) findViewById(R.id.tv_logname);
		mTvLog = (TextView) findViewById(R.id.tv_log);
		mBtnUpload = (Button) findViewById(R.id.btn_upload);
		mTvUploadInfo = (TextView) findViewById(R.id.tv_upload_info);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, KEYS);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinKey.setAdapter(adapter);
		mKey = KEYS[0];

		// FLogger must be initialized before the listeners can trigger any log refresh or
		// deletion.
		initFeedback();
		initListeners();
	}

	private void initFeedback() {
		FLogger.init(getApplicationContext());
	}

	private void refreshLog() {
		FeedbackManager feedbackManager = FeedbackManager.getInstance();
		String key = "COMMON";
		// The file name comes from FeedbackManager's file map. The view always shows the "COMMON"
		// entry, whatever key is selected.
		String filename = (String) feedbackManager.getFileMap().get(key);
		mTvLogname.setText(filename);
		// Clears the view first, so a failed read leaves only the lines appended before the error.
		mTvLog.setText("");
		FileInputStream inputStream = null;
		InputStreamReader isReader = null;
		BufferedReader reader = null;
		try {
			// The log is expected in the app's private files directory and is decoded as UTF-8,
			// one appended line at a time.
			String filepath = getFilesDir() + File.separator + filename;
			inputStream = new FileInputStream(filepath);
			isReader = new InputStreamReader(inputStream, "UTF-8");
			reader = new BufferedReader(isReader);
			String line = null;
			while ((line = reader.readLine()) != null) {
				mTvLog.append(line);
				mTvLog.append("\n");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the wrappers before the underlying stream. An IOException from one close
			// skips the closes after it.
			try {
				if (reader != null) {
					reader.close();
				}
				if (isReader != null) {
					isReader.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void initListeners() {
		mSpinKey.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mKey = KEYS[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mBtnGenLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Random rand = new Random();
				for (int i = 0; i < 50; i++) {
					// activity
					F.activity act = F.activity.values()[rand.nextInt(F.activity.values().length)];
					// action
					F.action actionType = F.action.values()[rand.nextInt(F.action.values().length)];

					F.effect effectName = F.effect.values()[rand.nextInt(F.effect.values().length)];
					String timeStamp = String.valueOf(System.currentTimeMillis());
				}
				try {
					// Sleeps on the thread running the click handler, so the screen does not
					// respond for this second before the reload.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				refreshLog();
				// Posting defers the scroll until after the view has handled the newly appended
				// text, so the bottom includes the last line.
				msvLog.post(new Runnable() {
					@Override
					public void run() {
						msvLog.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		});
		mBtnClearLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackManager feedbackManager = FeedbackManager.getInstance();
				// Clearing uses the displayed "COMMON" entry.
				feedbackManager.deleteLogFileByKey("COMMON");
				mTvLog.setText("");
			}
		});
	}

}
