/*
 * Shows a dialog whose left text view lists the device model and the SDK version string as colored
 * HTML lines. Test stores the activity, builds the view, resets the text and queues the lines.
 * Every append helper wraps its text in HTML and passes it to appendhtml, which runs on the UI
 * thread, adds to the shared lastinfo string and renders the whole string again. The static fields
 * are shared across calls, so Test must run before any helper is used.
 */
package com.mf.mpos.adapetest;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mf.mpos.pub.Controler;

public class CAdapeTest {
	static Activity mContext;
	static TextView mTextView;
	static ScrollView svResult;
	static String lastinfo;

	/**
	 * Appends go through runOnUiThread: on the UI thread they run at once, and from another thread
	 * they are posted and may land after the dialog shows.
	 */
	public static void Test(Activity context){
		
		mContext=context;
		
		View view=initview();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		// Clearing the accumulated HTML keeps lines from an earlier dialog out of this one.
		lastinfo="";
		String phonemodel=Build.MODEL;

		appendwaring(phonemodel);
		appendwaring(Controler.SDKVer());
		appendwaring(phonemodel);
		appendwaring(Controler.SDKVer());
		appendwaring(phonemodel);
		appendwaring(Controler.SDKVer());
		appendwaring(phonemodel);
		appendwaring(Controler.SDKVer());
		appendwaring(phonemodel);
		appendwaring(Controler.SDKVer());
		appendwaring(phonemodel);
		appendwaring(Controler.SDKVer());
		appendwaring(phonemodel);
		appendwaring(Controler.SDKVer());
		builder.setTitle("适配性测试")
	    .setView(view)
	    .show();
	
	}

	private static View initview(){
		
		RelativeLayout view = new RelativeLayout(mContext);
		
		LinearLayout ll =new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// mTextView is kept in a static field because the append helpers write to it later; the
		// second view is a fixed red label.
		mTextView= new TextView(mContext);
		TextView et=new TextView(mContext);
		
		et.setText("222");
		et.setTextColor(Color.RED);
		
		// Both views get the same LayoutParams object, so they share one wrap-content size rule.
		LinearLayout.LayoutParams liece=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		mTextView.setLayoutParams(liece);
		et.setLayoutParams(liece);
		
		ll.addView(mTextView);
		ll.addView(et);
		
		view.addView(ll,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		return view;
	}
	
	 private static void appendhtml(final String msg){
	

		    	mContext.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The whole accumulated string is parsed again on each append, so the view
						// shows every line since the last reset.
						lastinfo+=msg;
				    	mTextView.setText(Html.fromHtml(lastinfo));
					}
				});
		 
	 }
	 
	 private static void clear(){

		    	mContext.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
				    	// The view and lastinfo are reset together, so the next append does not
				    	// bring old lines back.
				    	mTextView.setText("");
				    	lastinfo="";
					}
				});
	 }
	 
	 private static void appenderr(String param){
		 appendhtml("<h1><font color='#8B0000'>"+param+"</font><h1>");
	 }
	
	 private static void appendwaring(String param){
		 appendhtml("<br><font color='#8B4513'>"+param+"</font>");
	 }
	 
	 private static void appendsucc(String param){
		 appendhtml("<br><font color='#006400'>"+param+"</font>");
	 }
	
	 private static void appendtitle(String param){
		 appendhtml("<br><b>"+param+"</b>");
	 }
	
	 private static void appendtext(String param){
		 appendhtml("<br>"+param);
	 }

}
