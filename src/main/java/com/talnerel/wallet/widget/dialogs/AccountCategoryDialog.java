/*
 * Shows a full-width dialog pinned to the bottom of the screen, holding a four-column grid of
 * MccType items. setData, or its alias setMccList, replaces the list behind the grid. showDialog
 * or showMccDialog then opens the dialog.
 */
package com.talnerel.wallet.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.http.entity.account.MccType;
import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.AccountCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择分类: the categories of one account type in a grid. A tap posts the category on the EventBus
 * (Event code 2, from AccountCategoryAdapter) and closes the dialog.
 */
public class AccountCategoryDialog extends Dialog {

    /**
     * This list is only ever cleared and refilled, never reassigned, so the reference handed to
     * the adapter in the constructor stays the one that setData changes.
     */
    private final List<MccType> mccTypes = new ArrayList<>();
    private final AccountCategoryAdapter adapter;

    public AccountCategoryDialog(Context context) {
        super(context, R.style.AccountBottomDialog);
        setContentView(R.layout.dialog_account_category);
        RecyclerView rvCategory = findViewById(R.id.rv_category);
        rvCategory.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new AccountCategoryAdapter(context, mccTypes);
        // Any item click closes the dialog; the clicked position is not used here.
        adapter.setItemClickListener(position -> dismiss());
        rvCategory.setAdapter(adapter);
        findViewById(R.id.tv_category_cancel).setOnClickListener(v -> dismiss());
        Window window = getWindow();
        // Pins the dialog to the bottom of the screen at full width, with its height following the
        // content.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setData(List<MccType> types) {
        mccTypes.clear();
        // A null list leaves the grid empty instead of throwing; notifyDataSetChanged runs in both
        // cases.
        if (types != null) {
            mccTypes.addAll(types);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Alias of setData; showMccDialog and showDialog likewise only call show.
     */
    public void setMccList(List<MccType> types) {
        setData(types);
    }

    public void showDialog() {
        show();
    }

    public void showMccDialog() {
        show();
    }
}
