/*
 * Shows the user's bound credit cards and drives the action each row's button offers: unbinding,
 * taking a handheld photo of the card, or opening the bind result screen for audited or rejected
 * cards. getView colours each row by bank, masks the card number and tags the button with the
 * action code that CreditCardListenr switches on. Unbinding and photo upload each run a server
 * call on a new thread, then report back through the handler, which closes the loading bar and
 * shows a toast or the result screen. The photo flow spans several calls sharing submitPan and
 * handUri: a click stores the card, the camera starts, and the host activity must pass its results
 * to onActivityResult, which crops and then uploads.
 */
package com.talnerel.wallet.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.bind_card.BindCreditCardResultActivity;
import com.talnerel.wallet.activity.ClipPictureActivity;
import com.talnerel.wallet.bean.CreditCardBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.wallet.util.BankUtils;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.MessageDialog;

import java.io.File;
import java.util.List;

public class CreditCardAdapter extends ArrayAdapter<CreditCardBean> {

	private static final String TAG = "CreditCardAdapter";

	/**
	 * Bound to the thread that creates the adapter, so the toasts and activity starts requested by
	 * the worker threads happen there; each case first closes the loading bar opened before the
	 * request.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOT_BIND_CREDIT_CARD_SUCCESS:
				Utils.closebar();
				Toast.makeText(context, context.getString(R.string.unbind_success), Toast.LENGTH_SHORT).show();
				break;
			case NOT_BIND_CREDIT_CARD_FAILED:
				Utils.closebar();
				Toast.makeText(context, context.getString(R.string.unbind_failed), Toast.LENGTH_SHORT).show();
				break;
			case SUBMIT_CREDIT_CARD_HAND_PIC_SUCCESS:
				Utils.closebar();
				// Result type 0 means success and 1 means failure with msg.obj as the reason.
				// submitPan is the card chosen by the last photo click.
				// The bind result screen (bind_card) takes the card, the result and the text as extras.
				context.startActivity(new Intent(context, BindCreditCardResultActivity.class).putExtra("pan", submitPan)
						.putExtra("cardStatus", 0).putExtra("content", context.getString(R.string.credit_info_submit_success)));
				break;
			case SUBMIT_CREDIT_CARD_HAND_PIC_FAIL:
				Utils.closebar();
				context.startActivity(new Intent(context, BindCreditCardResultActivity.class).putExtra("pan", submitPan)
						.putExtra("cardStatus", 1).putExtra("content", (String) msg.obj));
				break;
			}
		}
	};

	private int resourceId;
	private Context context;
	/**
	 * Card number chosen by the last take-photo click, read later by submitPhoto and by the
	 * handler to label the result screen.
	 */
	private String submitPan;
	/**
	 * Uri returned when the camera is started, used in onActivityResult to find the photo when the
	 * expected file is absent.
	 */
	private Uri handUri;
	private MessageDialog.Builder builder;
	private int flag;
	private UnBindCardListener listener;
	
	private static final int NOT_BIND_CREDIT_CARD_SUCCESS = 101;
	private static final int NOT_BIND_CREDIT_CARD_FAILED = 102;
	private static final int SUBMIT_CREDIT_CARD_HAND_PIC_SUCCESS = 103;
	private static final int SUBMIT_CREDIT_CARD_HAND_PIC_FAIL = 104;
	
	/**
	 * Callbacks for the owner after a successful unbind or submission; notifyUnBindSuc, and
	 * notifySubmitSuc when called from submitPhoto, run on the worker thread, not the UI thread.
	 */
	public interface UnBindCardListener{
		public void notifyUnBindSuc(int flag);
		public void notifySubmitSuc(int flag);
	}

	public CreditCardAdapter(Context context, int textViewResourceId, List<CreditCardBean> objects, int flag, UnBindCardListener listener) {
		super(context, textViewResourceId, objects);
		this.context = context;
		resourceId = textViewResourceId;
		this.flag = flag;
		this.listener = listener;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder viewHolder;
		CreditCardBean creditCard = getItem(position);
		// A new listener is built on every bind and captures this position's card, so a recycled
		// row's button acts on the card it now shows; the card number is passed both as cardNo and
		// as pan.
		CreditCardListenr listener = new CreditCardListenr(creditCard.getCardNo(), creditCard.getCardStaus(), creditCard.getRejectReason(), creditCard.getCardNo());
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.bankItemLayout = (RelativeLayout) view.findViewById(R.id.bank_item_layout);
			viewHolder.iv_bank_logo = (ImageView) view.findViewById(R.id.iv_bank_logo);
			viewHolder.tv_cardNo = (TextView) view.findViewById(R.id.tv_credit_card_number);
			viewHolder.tv_bankName = (TextView) view.findViewById(R.id.tv_bank_name);
			viewHolder.btn_not_bind = (Button) view.findViewById(R.id.btn_not_bind);
			viewHolder.iv_no_pass = (ImageView) view.findViewById(R.id.iv_no_pass);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		String bankCode = creditCard.getBankCode();
		String bankName = creditCard.getBankName();
		// The cast requires the row layout's background to be a GradientDrawable; its fill is set
		// to the bank colour from BankUtils.
		GradientDrawable myGrad = (GradientDrawable) viewHolder.bankItemLayout.getBackground();
		myGrad.setColor(context.getResources().getColor(BankUtils.getBankIconRes(bankCode)));
		viewHolder.tv_bankName.setText(bankName);
		viewHolder.iv_bank_logo.setImageResource(BankUtils.getBankSmallIconRes(bankCode));
		viewHolder.tv_cardNo.setText(Utils.hideCardNo(creditCard.getCardNo()));
		viewHolder.btn_not_bind.setOnClickListener(listener);
		// Hidden first so that a recycled row which showed a rejected card does not keep the mark;
		// only the REJECT branch shows it again.
		viewHolder.iv_no_pass.setVisibility(View.GONE);
		// The button tag selects the click action: 1 unbind, 2 take photo, 3 auditing, 4 rejected
		if ("BINDED".equals(creditCard.getCardStaus()) || creditCard.getCardStaus() == null) {
			viewHolder.btn_not_bind.setText("解绑");
			viewHolder.btn_not_bind.setTag(1);
		} else if ("".equals(creditCard.getBillStatus())){
			viewHolder.btn_not_bind.setText("去拍照");
			viewHolder.btn_not_bind.setTag(2);
		} else if ("AUDITING".equals(creditCard.getCardStaus())) {
			viewHolder.btn_not_bind.setText("审核中");
			viewHolder.btn_not_bind.setTag(3);
		} else if ("REJECT".equals(creditCard.getCardStaus())) {
			viewHolder.btn_not_bind.setText("去拍照");
			viewHolder.btn_not_bind.setTag(4);
			viewHolder.iv_no_pass.setVisibility(View.VISIBLE);
		}
		return view;
	}

	class ViewHolder {
		RelativeLayout bankItemLayout;
		ImageView iv_bank_logo;
		ImageView iv_no_pass;
		TextView tv_cardNo;
		TextView tv_bankName;
		Button btn_not_bind;
	}

	private class CreditCardListenr implements View.OnClickListener {

		String cardNo = null;
		String cardStatus = null;
		String rejectReason = null;
		String pan = null;
		
		public CreditCardListenr(String cardNo, String cardStatus, String rejectReason, String pan) {
			this.cardNo = cardNo;
			this.cardStatus = cardStatus;
			this.rejectReason = rejectReason;
			this.pan = pan;
		}

		@Override
		public void onClick(View v) {
			// Switches on the tag that getView set on the button; the unbind case asks for
			// confirmation before calling unBind with this row's card.
			switch ((Integer) v.getTag()) {
			case 1:
				builder = new MessageDialog.Builder(context);
				builder.setMessage(context.getString(R.string.unbind_confirm));
		        builder.setTitle(context.getString(R.string.not_bind_credit_card));
		        builder.setPositiveButton(context.getString(R.string.ensure), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		                unBind(cardNo);
		            }
		        });
		        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });
		        builder.create().show();
		        break;
			case 2:
				// Kept on the adapter, not on the listener, because the upload happens later in
				// submitPhoto after the camera and crop screens return.
				submitPan = pan;
				showChooseDialog();
				break;
			// Cases 3 and 4 send status 2 for an auditing card and status 3 with the rejection
			// reason for a rejected one; request 100 makes onActivityResult notify the owner when
			// the screen returns.
			case 3:
				((Activity) context).startActivityForResult(new Intent(context, BindCreditCardResultActivity.class).putExtra("pan", pan)
						.putExtra("cardStatus", 2).putExtra("content", context.getString(R.string.credit_info_submit_success)), 100);
				break;
			case 4:
				((Activity) context).startActivityForResult(new Intent(context, BindCreditCardResultActivity.class).putExtra("pan", pan)
						.putExtra("cardStatus", 3).putExtra("content", rejectReason), 100);
				break;
			}
		}
	}
	
	private void showChooseDialog() {
		Utils.BuildCustomerDialog(
				context,
				Html.fromHtml(context.getString(R.string.fail_msg_1)),
				context.getString(R.string.waring_tip),
				context.getString(R.string.ok),
				context.getString(R.string.cancel),
				new Utils.CustomerDialogListener() {

					@Override
					public void PositiveButtonListener() {
						// Only the positive button starts the camera, storing its Uri in handUri
						// under the name credit_card_hand on external storage; cancelling leaves
						// the flow idle.
						handUri = Utils.takePhone(context, "credit_card_hand", Environment.getExternalStorageDirectory());
					}

					@Override
					public void NegativeButtonListener() {
					}
				});
	}

	private void unBind(final String cardNo) {
		// Without a network connection nothing happens: no loading bar, no request and no message.
		if(Utils.isNetworkConnected(context)){
			Utils.loadingBar(context, null, 0, 10);
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						String resJson = ServerInterface.unBindCard(context, Utils.getBaseUrl(context), SaveInfoUtil.getUserId(context), SaveInfoUtil.getLoginKey(context), cardNo);
						HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson,HttpClientBean.class);
						// Only code 00 after trimming counts as success; a force-quit code shows
						// the offline dialog, while any other code, an unparseable reply or a null
						// code ends in the failure toast through the else branch or the catch.
						if("00".equals(httpClientBean.getCode().trim())){
							Utils.sendMsgToHandler(handler, NOT_BIND_CREDIT_CARD_SUCCESS);
							listener.notifyUnBindSuc(flag);
						}else if(Utils.isForceQuit(httpClientBean.getCode().trim())){
							Utils.showForceOfflineDialog(context,httpClientBean.getCode().trim());
						}else{
							Utils.sendMsgToHandler(handler, NOT_BIND_CREDIT_CARD_FAILED);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Utils.sendMsgToHandler(handler, NOT_BIND_CREDIT_CARD_FAILED);
					}
				}
			}).start();
		}
		
	};
	
	
	/**
	 * Runs only when the host activity forwards its results here. Request 102 locates the photo,
	 * 103 receives the cropped image bytes, and 100 means a result screen has closed.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 102) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// The expected photo path is the file credit_card_hand in external storage; if
				// that file is absent the path is looked up from handUri through the media store,
				// and if the lookup yields no row the original path is kept.
				String tempUrl = Environment.getExternalStorageDirectory() + "/" + "credit_card_hand";
				File file = new File(tempUrl);
				if (!file.exists()) {
					if (handUri == null) {
						// Without a Uri from the camera step there is nothing to look up, so the
						// flow stops with a path error toast.
						Utils.showToast(context, context.getString(R.string.pic_path_error));
						return;
					}
					Cursor cursor = context.getContentResolver().query(handUri, new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (cursor != null) {
						int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (cursor.moveToFirst() && index >= 0) {
							tempUrl = cursor.getString(index);
						}
						cursor.close();
					}
				}
				try {
					Intent intent = new Intent(context, ClipPictureActivity.class);
					intent.putExtra("path", tempUrl);
					((Activity) context).startActivityForResult(intent, 103);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Utils.showToast(context, context.getString(R.string.externalStorageState_unmounted));
			}
		} else if (requestCode == 103) {
			if (data != null) {
				byte[] bis = data.getByteArrayExtra("bitmap");
				// The crop screen returns the image as a byte array extra named bitmap; a null
				// Intent skips the upload.
				submitPhoto(bis);
			}
		}else if(requestCode == 100){
			listener.notifySubmitSuc(flag);
		}
	}
	
	/**
	 * Shows a loading bar, then uploads the cropped photo for submitPan on a worker thread.
	 */
	private void submitPhoto(final byte[] bis) {
		Utils.loadingBar(context, "正在提交手持照",
				0,
				60);
		new Thread() {
			public void run() {
				try {
					// The bytes are sent as a hex string, two characters per byte, so a 3-byte
					// image becomes a 6-character string.
					String image = ISO8583Utile.bytesToHexString(bis);
					String resJson = ServerInterface.uploadPersonCreditCardHandPic(context, Utils.getBaseUrl(context), SaveInfoUtil.getUserId(context),
							SaveInfoUtil.getLoginKey(context), image, submitPan, null);
					HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
					if ("00".equals(httpClientBean.getCode().trim())) {
						Utils.sendMsgToHandler(handler, SUBMIT_CREDIT_CARD_HAND_PIC_SUCCESS);
						listener.notifySubmitSuc(flag);
					} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
						Utils.showForceOfflineDialog(context, httpClientBean.getCode().trim());
					} else {
						// The server's message is shown on the result screen, with
						// credit_info_submit_fail used instead when that message is empty.
						Utils.sendMsgToHandler(handler, SUBMIT_CREDIT_CARD_HAND_PIC_FAIL, "".equals(httpClientBean.getMsg()) ? context.getString(R.string.credit_info_submit_fail)
								: httpClientBean.getMsg());
					}
				} catch (Exception e) {
					Utils.LogError(TAG, "上传信用卡手持照异常：" + Log.getStackTraceString(e));
					// Any exception, including a missing or unparseable reply, still leads to the
					// failure result screen.
					Utils.sendMsgToHandler(handler, SUBMIT_CREDIT_CARD_HAND_PIC_FAIL, context.getString(R.string.credit_info_submit_fail));
				}
			};
		}.start();
	}
	
	}
