/*
 * Runs a repeated file read/write test and shows each result in a log view. A button click reads
 * the repetition count into runCount and starts a TestRunThread. That thread calls
 * FileUtil.testReadWrite once per pass and hands each result to appendLog. appendLog posts it to
 * logHandler, which runs on the main thread and appends the line to the view and the verbose log.
 */
package com.landicorp.andcomlib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.landicorp.logging.AppLogger;

public class FileActivity extends Activity {

	private static final String TAG = "landi_tag_andcomlib_FileActivity";
	EditText logView;
	Button runButton;
	EditText countInput;

	int runCount;

	com.landicorp.file.FileUtil fileTester;

	/**
	 * This handler is built while the activity is constructed on the main thread, so it is bound
	 * to the main looper and may touch logView; worker threads reach the view only through it.
	 */
	Handler logHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String logContent = msg.getData().getString(TAG) + "\r\n";
			logView.setSelection(logView.length());
			AppLogger.logVerbose(TAG, logContent);
			logView.append(logContent);
			logView.invalidate();
		}
	};

	private void initViews() {
		runButton = (Button)findViewById(R.id.btn_file_run);
		logView = (EditText)findViewById(R.id.editText_file_log);
		countInput = (EditText)findViewById(R.id.editText_file_count);
	}

	private void bindListeners() {
		runButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field shows a toast and starts nothing. Non-numeric text makes parseInt
				// throw NumberFormatException, and a count of zero or less starts a thread that
				// runs no passes.
				if(countInput.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请输入正确的执行次数", Toast.LENGTH_LONG).show();
				}else{
					runCount = Integer.parseInt(countInput.getText().toString());
					TestRunThread test = new TestRunThread();
					test.start();
				}
			}
		});
	}

	public void appendLog(String log){
		Message logMessage = new Message();
		Bundle data = new Bundle();
		data.putString(TAG, log);
		logMessage.setData(data);
		logHandler.sendMessage(logMessage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file);
		fileTester = new com.landicorp.file.FileUtil();
		initViews();
		bindListeners();
	}

	class TestRunThread extends Thread{
		@Override
		public void run() {
			super.run();
			// runCount is a shared field read on every pass, so a later click that changes it also
			// changes how long already running threads loop. Lines are numbered from 1, so the
			// third pass logs "writeTest 3:" followed by the test result.
			for (int i = 0; i < runCount; i++) appendLog("writeTest " + (i + 1) + ":" + fileTester.testReadWrite(getApplicationContext()));
		}
	}
}
