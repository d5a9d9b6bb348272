/*
 * Static helpers that build and show dialogs. They cover MaterialDialog prompts (item list, one
 * button, confirm, adapter list), bottom sheets for actions, confirm/cancel, recall and bank card
 * choice, and fragment dialogs for a web page and a sales slip image. Each helper forwards button
 * and item events to one of the callback interfaces declared at the end. The MaterialDialog
 * helpers save the dialog they create in the static currentDialog, and the adapter dialog's item
 * listeners read that field when a row is tapped. The list, simple and confirm helpers catch any
 * exception while building, print it and report it to CrashReport instead of throwing.
 */
package com.talnerel.wallet.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.talnerel.http.entity.bindcard.BindCardInfo;
import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.ChooseDevAdapter;
import com.talnerel.wallet.adapter.QuickCardListAdapter;
import com.talnerel.wallet.widget.RecycleViewDivider;
import com.talnerel.wallet.widget.SalesSlipImgDialog;
import com.talnerel.wallet.widget.WebViewDialog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class DialogUtil {

    //全局缓存当前Dialog
    private static MaterialDialog currentDialog;

    /**
     * 普通列表对话框
     */
    public static <T> void showListDialog(Context context,
                                          CharSequence title,
                                          CharSequence content,
                                          CharSequence positiveText,
                                          CharSequence negativeText,
                                          List<String> itemList,
                                          List<T> list,
                                          final ListDialogCallback<T> listDialogCallback) {
        // When building or showing fails, nothing is shown and no callback is ever called; the
        // caller cannot tell, because the method returns normally.
        try {
            // The dialog cannot be cancelled by the back button or by tapping outside, so the
            // positive and negative buttons, or picking an item, are the only ways the callback
            // hears back.
            currentDialog = new MaterialDialog.Builder(context)
                    .title(title)
                    .content(content)
                    .items(itemList)
                    .itemsCallback((dialog, itemView, position, text) -> {
                        // The tapped position indexes both lists, so list must line up with
                        // itemList: the label at index i stands for list.get(i). A shorter list
                        // throws here, inside the click handler.
                        listDialogCallback.onItemSelected(dialog, list.get(position));
                    })
                    .positiveText(positiveText)
                    .onPositive((dialog, which) -> {
                        listDialogCallback.onPositive2(dialog, which);
                    })
                    .negativeText(negativeText)
                    .onNegative((dialog, which) -> {
                        listDialogCallback.onNegative2(dialog, which);
                    })
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .positiveColor(ContextCompat.getColor(context,R.color.colorAccent))
                    .negativeColor(ContextCompat.getColor(context,R.color.colorAccent))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }

    }

    /**
     * 单个确定按钮的提示框
     */
    public static void showSimpleDialog(Context context,
                                        CharSequence title,
                                        CharSequence content,
                                        CharSequence positiveText,
                                        final PositiveCallback positiveCallback) {
        try {
            // The dialog cannot be cancelled and has a single button, so onPositiveListener is the
            // only way out.
            currentDialog = new MaterialDialog.Builder(context)
                    .title(title)
                    .content(content)
                    .positiveText(positiveText)
                    .onPositive((dialog, which) -> {
                        positiveCallback.onPositiveListener(dialog, which);
                    })
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .positiveColor(ContextCompat.getColor(context,R.color.colorAccent))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * 普通确认对话框
     */
    public static void showConfirmDialog(Context context,
                                         CharSequence title,
                                         CharSequence content,
                                         CharSequence positiveText,
                                         CharSequence negativeText,
                                         final ConfirmDialogCallback confirmCallback) {
        try {
            // Neither cancelable nor closable by tapping outside, so exactly one of the two
            // callbacks follows each confirm dialog that is shown.
            currentDialog = new MaterialDialog.Builder(context)
                    .title(title)
                    .content(content)
                    .positiveText(positiveText)
                    .negativeText(negativeText)
                    .onPositive((dialog, which) -> {
                        confirmCallback.onPositiveListener(dialog, which);
                    })
                    .onNegative((dialog, which) -> {
                        confirmCallback.onNegativeListener(dialog, which);
                    })
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .positiveColor(ContextCompat.getColor(context,R.color.colorAccent))
                    .negativeColor(ContextCompat.getColor(context,R.color.colorAccent))
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * 普通Adapter适配对话框
     */
    public static <T> void showAdapterDialog(Context context,
                                             CharSequence title,
                                             CharSequence content,
                                             CharSequence positiveText,
                                             CharSequence negativeText,
                                             List<String> list,
                                             List<T> tList,
                                             final AdapterDialogCallback<T> adapterDialogCallback) {
        //创建Adapter
        ChooseDevAdapter chooseDevAdapter = new ChooseDevAdapter(list);
        // The listeners read the static currentDialog when a row is tapped rather than capturing a
        // dialog. They therefore pass whichever MaterialDialog this class stored last, which is
        // the one built below unless another helper has run since. tList must line up with list by
        // position.
        chooseDevAdapter.setItemListeners(position -> {
            //点击事件
            adapterDialogCallback.onItemSelected(currentDialog, tList.get(position));
        }, position -> {
            //长按事件
            adapterDialogCallback.onItemLongSelected(currentDialog, tList.get(position));
        });

        // An empty positiveText selects a one-button layout. The negativeText label goes on the
        // positive button, and pressing it calls onNegative3, so the caller sees a negative action
        // in both layouts. positiveText must not be null, or equals throws.
        if (positiveText.equals("")) {
            currentDialog = new MaterialDialog.Builder(context)
                    .title(title)
                    .content(content)
                    .positiveText(negativeText)
                    .onPositive((dialog, which) -> {
                        adapterDialogCallback.onNegative3(dialog, which);
                    })
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .positiveColor(ContextCompat.getColor(context,R.color.colorAccent))
                    .negativeColor(ContextCompat.getColor(context,R.color.colorAccent))
                    .adapter(chooseDevAdapter, null)
                    .build();
        } else {
            // In the two-button layout, positive maps to onPositive3 and negative to onNegative3.
            // Row taps still go through the adapter listeners set above.
            currentDialog = new MaterialDialog.Builder(context)
                    .title(title)
                    .content(content)
                    .items(list)
                    .positiveText(positiveText)
                    .onPositive((dialog, which) -> {
                        adapterDialogCallback.onPositive3(dialog, which);
                    })
                    .negativeText(negativeText)
                    .onNegative((dialog, which) -> {
                        adapterDialogCallback.onNegative3(dialog, which);
                    })
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .positiveColor(ContextCompat.getColor(context,R.color.colorAccent))
                    .negativeColor(ContextCompat.getColor(context,R.color.colorAccent))
                    .adapter(chooseDevAdapter, null)
                    .build();
        }

        // Both branches use build() instead of show() so that the window animation can be set
        // before the dialog appears. Unlike the helpers above, no try/catch surrounds this, so
        // failures reach the caller.
        currentDialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        currentDialog.show();
    }

    /**
     * 底部抽屉ActionSheet(召回/作废)
     */
    public static void showActionSheet(Activity context,
                                       boolean canCall,
                                       boolean canSelect,
                                       boolean canDelete,
                                       final ActionSheetCallback actionSheetCallback) {
        // Bottom sheet for select, recall and void. Every option, the close icon included,
        // dismisses the sheet before calling back.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        // The layout is inflated with the activity's own inflater and no parent, then made the
        // whole sheet's content.
        View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_bottom_sheet_action, null);
        bottomSheetDialog.setContentView(dialogView);
        TextView tvSelect = (TextView) dialogView.findViewById(R.id.tv_select);
        TextView tvCall = (TextView) dialogView.findViewById(R.id.tv_recall);
        TextView tvAbandon = (TextView) dialogView.findViewById(R.id.tv_abandon);
        View view = dialogView.findViewById(R.id.v_selected);
        TextView tvCopy = (TextView) dialogView.findViewById(R.id.tv_copy);

        // Select is hidden when canSelect is false. The selected marker and the copy option are
        // always hidden, and a view that is GONE takes no clicks, so the copy listener below
        // cannot fire from this sheet.
        if (!canSelect) {
            tvSelect.setVisibility(View.GONE);
        }
        view.setVisibility(View.GONE);
        tvCopy.setVisibility(View.GONE);

        // The select text is coloured even when it is hidden, so its colour is already set
        // correctly if visibility changes.
        tvSelect.setTextColor(canSelect ? ContextCompat.getColor(context,
                R.color.colorAccent) : ContextCompat.getColor(context,
                R.color.font666666));
        // canCall only changes the recall text to the grey colour. Its click listener is attached
        // either way, so onCall still fires when canCall is false.
        tvCall.setTextColor(canCall ? ContextCompat.getColor(context,
                R.color.colorAccent) : ContextCompat.getColor(context, R.color.font666666));
        ImageView ivClose = (ImageView) dialogView.findViewById(R.id.iv_close);

        tvSelect.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            // canSelect is passed back unchanged. Because the option is hidden when it is false,
            // this callback only ever receives true.
            actionSheetCallback.onSelectChanged(canSelect);
        });

        tvCall.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            actionSheetCallback.onCall();
        });

        tvAbandon.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            actionSheetCallback.onDelete();
        });

        tvCopy.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            actionSheetCallback.onCopy();
        });

        // The close icon dismisses the sheet and then calls onClose.
        ivClose.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            actionSheetCallback.onClose();
        });

        bottomSheetDialog.show();
    }

    /**
     * 底部抽屉ActionSheet(确认/取消)
     */
    public static void showCancelSheet(Context context,
                                       final ConfirmCallback confirmCallback) {
        // Confirm dismisses the sheet and then calls onConfirm. Cancel only dismisses it and gives
        // the callback no signal.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_view_bottomsheet_cancel, null);
        bottomSheetDialog.setContentView(dialogView);
        TextView btnConfirm = (TextView) dialogView.findViewById(R.id.btn_confirm);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_sheet_cancel);

        btnConfirm.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            confirmCallback.onConfirm();
        });
        tvCancel.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
        });
        bottomSheetDialog.show();
    }

    /**
     * 底部抽屉ActionSheet(召回)
     */
    public static void showBottomSheet(Context context,
                                       final ClickCallback clickCallback) {
        // A single recall option, always shown in the accent colour, that closes the sheet and
        // calls onClick.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_view_bottomsheet_call, null);
        bottomSheetDialog.setContentView(dialogView);
        TextView tvCall = (TextView) dialogView.findViewById(R.id.tv_call);
        tvCall.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));

        tvCall.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            clickCallback.onClick();
        });
        bottomSheetDialog.show();
    }

    /**
     * 显示WebViewDialog
     */
    public static void showWebViewDialog(AppCompatActivity appCompatActivity,
                                         String urlPath,
                                         int actTypeWeb) {
        // The fragment is shown through the activity's support fragment manager with an empty tag.
        // urlPath and actTypeWeb go to newInstance unchanged.
        WebViewDialog webViewDialog = WebViewDialog.newInstance(urlPath, actTypeWeb);
        webViewDialog.show(appCompatActivity.getSupportFragmentManager(), "");
    }

    //底部银行卡列表的弹菜单
    public static void showBankCardSheet(Context context,
                                         List<BindCardInfo> bindCardInfos,
                                         final CardSelectCallback cardSelectCallback){
        // The card list uses a vertical LinearLayoutManager with a divider between rows. Cancel
        // closes the sheet without any callback.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_view_bottom_menu, null);
        bottomSheetDialog.setContentView(view);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvAddCard = (TextView) view.findViewById(R.id.tv_add_card);
        RecyclerView rvCardList = (RecyclerView) view.findViewById(R.id.rv_card_list);
        rvCardList.setLayoutManager(new LinearLayoutManager(context));
        rvCardList.addItemDecoration(new RecycleViewDivider(context,
                LinearLayoutManager.VERTICAL));
        QuickCardListAdapter quickCardListAdapter = new QuickCardListAdapter(bindCardInfos,
                                                                             context);
        rvCardList.setAdapter(quickCardListAdapter);

        tvCancel.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
        });

        // Here the callback runs before dismiss, the reverse of the order in the action sheets
        // above. Both add card and a card tap close the sheet afterwards.
        tvAddCard.setOnClickListener(v -> {
            cardSelectCallback.onAddCard();
            bottomSheetDialog.dismiss();
        });

        quickCardListAdapter.setOnCardClickListener(bindCardPosition -> {
            cardSelectCallback.onCardSelected(bindCardPosition);
            bottomSheetDialog.dismiss();
        });

        bottomSheetDialog.show();
    }

    /**
     * The salesSlip string is handed to SalesSlipImgDialog.newInstance unchanged and shown with an
     * empty tag through the support fragment manager.
     */
    public static void showSalesSlipDialog(AppCompatActivity appCompatActivity, String salesSlip) {
        SalesSlipImgDialog salesSlipImgDialog = SalesSlipImgDialog.newInstance(salesSlip);
        salesSlipImgDialog.show(appCompatActivity.getSupportFragmentManager(), "");
    }

    public interface PositiveCallback {
        void onPositiveListener(DialogInterface dialogInterface, DialogAction dialogAction);
    }

    public interface ConfirmDialogCallback {
        void onPositiveListener(DialogInterface dialogInterface, DialogAction dialogAction);

        void onNegativeListener(DialogInterface dialogInterface, DialogAction dialogAction);
    }

    /**
     * onNegative3 also handles the lone button when showAdapterDialog gets an empty positive text.
     * The item callbacks receive the element of tList at the tapped row.
     */
    public interface AdapterDialogCallback<T> {
        void onNegative3(DialogInterface dialogInterface, DialogAction dialogAction);

        void onPositive3(DialogInterface dialogInterface, DialogAction dialogAction);

        void onItemSelected(DialogInterface dialogInterface, T t);

        void onItemLongSelected(DialogInterface dialogInterface, T t);
    }

    /**
     * onItemSelected receives the element of list at the position of the tapped label, not the
     * label itself.
     */
    public interface ListDialogCallback<T> {

        void onItemSelected(DialogInterface dialogInterface, T t);

        void onNegative2(DialogInterface dialogInterface, DialogAction dialogAction);

        void onPositive2(DialogInterface dialogInterface, DialogAction dialogAction);
    }

    /**
     * showActionSheet calls onCall, onSelectChanged, onDelete, onCopy and onClose only after it
     * has dismissed the sheet.
     */
    public interface ActionSheetCallback {
        void onCall();

        void onSelectChanged(boolean canSelect);

        void onDelete();

        void onCopy();

        void onClose();
    }

    public interface ConfirmCallback {
        void onConfirm();
    }

    public interface ClickCallback {
        void onClick();
    }

    /**
     * onCardSelected receives the position the card adapter reports, and showBankCardSheet closes
     * the sheet after each of these calls.
     */
    public interface CardSelectCallback {
        void onCardSelected(int bindCardInfoPosition);

        void onAddCard();
    }

    public interface SheetCallback{
        void onResult(String value);
        void onDismiss();
    }
}
