/*
 * Lets the user pick a bank from a list loaded by SearchBankPresenterImpl. Typing in the search
 * box sends a new search on every change. Tapping a row returns the chosen SupportBankBean to the
 * caller and closes the screen.
 */
package com.talnerel.wallet.activity.add_bank_card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.http.entity.face_pay.SupportBankBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.sidebar.SortAdapter;

import java.util.List;

public class SearchBankActivity extends BaseActivity implements SearchBankView {

    private RecyclerView recyclerView;
    private SortAdapter adapter;
    private TextView titleView;
    private SearchView searchView;

    /**
     * The presenter is created last; its constructor calls attachPresenter, which sets the field
     * used by the query listener and by onDestroy.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SortAdapter(this);
        adapter.setOnItemClickListener((view, position) -> onItemClick(view, position));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btn_back).setOnClickListener(view -> onBackClick(view));
        titleView = (TextView) findViewById(R.id.tv_title_mid);
        titleView.setText("选择银行");
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is consumed with no extra action, because searching already happens
                // on each text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change, including clearing the box to empty, sends a new search with the
                // current text.
                presenter.searchBank(SearchBankActivity.this, newText);
                return true;
            }
        });

        new SearchBankPresenterImpl(this);
        // The first list is loaded by searching for "银行", the Chinese word for bank.
        presenter.searchBank(this, "银行");
    }

    /**
     * The chosen bean goes back under the extra key "SupportBankBean" with RESULT_OK, for the
     * starting activity to read in onActivityResult.
     */
    private void onItemClick(View v, int pos) {
        Intent intent = new Intent();
        intent.putExtra("SupportBankBean", adapter.getItem(pos));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void showError(String msg) {
        // 错误被忽略
    }

    @Override
    public void showSupportBanks(List<SupportBankBean> result) {
        adapter.updateList(result);
    }

    private SearchBankPresenter presenter;

    @Override
    public void attachPresenter(SearchBankPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bank);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes searches still in flight, so their results do not reach the finished activity.
        presenter.destroy();
    }
}
