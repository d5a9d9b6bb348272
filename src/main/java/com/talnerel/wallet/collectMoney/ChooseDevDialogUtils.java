/*
 * Shows a centered popup listing devices to pick from and dims the host window while it is open.
 * The popup, list, adapter and activity sit in static fields, so closeChooseDevKeyBoard can close
 * the popup from anywhere. A tap closes the popup and passes the device to update. A long press
 * vibrates, closes the popup and passes the device to itemLongClick. Closing always restores full
 * window opacity.
 */
package com.talnerel.wallet.collectMoney;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.DeviceAdapter;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.util.VibrateHelp;

import java.util.ArrayList;

/**
 * 选择绑定的设备弹出框
 */
public class ChooseDevDialogUtils {

	/**
	 * Static, so only the most recently shown popup is tracked; showing another one replaces these
	 * references.
	 */
	private static PopupWindow popupWindow;
	private static ListView devListView;
	private static Button cancelBtn;
	private static DeviceAdapter devAdapter;
	private static Activity activity;
	private Context context;
	/**
	 * 弹出设备选择框
	 */
	public static void showChooseDevDialog(Context context,ArrayList<DevInfo> dlist,View view,final onChooseDevDialogListener listener){
		// context must be an Activity or this cast throws ClassCastException; a null context
		// passes the cast and the method does nothing.
		activity = (Activity) context;
		if(activity!=null){
			WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
			params.alpha = 0.5f;
			activity.getWindow().setAttributes(params);
			View v=LayoutInflater.from(context).inflate(R.layout.dev_popupwindow, null);
			devListView = (ListView) v.findViewById(R.id.dev_list);
			cancelBtn = (Button) v.findViewById(R.id.cancel);

			// The previous popup's adapter is emptied and replaced, so the list shows only the
			// devices passed in this time.
			if(devAdapter!=null){
				devAdapter.clear();
				devAdapter=null;
			}
			devAdapter=new DeviceAdapter(context);
			for(DevInfo o : dlist){
				devAdapter.addDevize(o);
			}
			devListView.setAdapter(devAdapter);
			devAdapter.notifyDataSetChanged();

			devListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// The popup is closed before the listener runs; the adapter stays referenced,
					// so the tapped device can still be read.
					closeChooseDevKeyBoard();
					DevInfo chooseDev = devAdapter.getDeviceInfo(position);
					listener.update(chooseDev);
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeChooseDevKeyBoard();
				}
			});
			// Height is 600 unless the screen is taller than 1200, in which case it is screen
			// height minus 600. For example, a 1920 screen gives 1320, and a 1000 screen keeps
			// 600. Width is screen width minus 100.
			int popupWindow_height = 600;
			Display display = activity.getWindowManager().getDefaultDisplay();
			if (display.getHeight()-popupWindow_height>popupWindow_height) {//调整高度
				popupWindow_height = display.getHeight()-popupWindow_height;
			}
			popupWindow = new PopupWindow(v, display.getWidth()-100,popupWindow_height, false);
			devListView.setFocusableInTouchMode(true);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(false);
			// Restores opacity when the popup is dismissed by something other than
			// closeChooseDevKeyBoard.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams params = activity.getWindow().getAttributes();
					params.alpha = 1f;
					activity.getWindow().setAttributes(params);
				}
			});
			devListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					VibrateHelp.vSimple(context, 300);
					closeChooseDevKeyBoard();
					DevInfo chooseDevice = devAdapter.getDeviceInfo(position);
					listener.itemLongClick(chooseDevice);
					return true;
				}
			});

			DisplayMetrics dm=new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 设备选择列表关闭
	 */
	public static void closeChooseDevKeyBoard(){
		if(activity!=null){
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			params.alpha = 1f;
			activity.getWindow().setAttributes(params);
			// The reference is cleared only when the popup was showing, so a hidden popup stays
			// referenced.
			if(popupWindow!=null){
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		}
	}

	/**
	 * Receives the tapped device through update and the long-pressed device through itemLongClick.
	 */
	public interface onChooseDevDialogListener {
		void update(DevInfo dev);
		void itemLongClick(DevInfo dev);
	}
}
