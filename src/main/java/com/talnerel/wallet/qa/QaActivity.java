/*
 * Shows a help screen of question-and-answer entries with a title bar and a "more" button.
 * onCreate inflates the layout, wires the views, then hands this activity to a QaPresenterImpl and
 * asks it to load data. The presenter receives this activity as its QaView, so results come back
 * through showLoading, showQuestions, showEmpty, hideLoading and showToast. The back button
 * finishes the screen, and the "more" button opens a help document page whose address is built
 * from the configured base URL.
 */
package com.talnerel.wallet.qa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.web.WebLauncher;

import java.util.List;

public class QaActivity extends AppCompatActivity implements View.OnClickListener, QaView {

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 返回
     */
    private ImageView backButton;

    /**
     * 问答列表
     */
    private MyListView contentList;

    private String userID;
    private String userPhone;
    private QaPresenter presenter;

    private Button moreButton;


    /**
     * 初始化界面
     */
    private void initViews() {
        userPhone = UserInfoUtils.getUserPhone(this);
        userID = UserInfoUtils.getUserId(this);
        backButton = (ImageView) findViewById(R.id.title_left);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_mid);
        contentList = (MyListView) findViewById(R.id.lv_content);
        moreButton = (Button) findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        titleView.setText(getString(R.string.qa_title));
    }

    @Override
    public void showLoading() {
        LoadingUtils.show(this, "", 0, 60);
    }


    @Override
    public void showToast(String msg) {
        MessageUtils.showToast(this, msg);
    }

    @Override
    public void showQuestions(List<String> list) {
        // The more button is made visible on both the list path and the empty path, so the help
        // document stays reachable whether or not any questions came back.
        moreButton.setVisibility(View.VISIBLE);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.recycle_item_anim);
        contentList.setLayoutAnimation(controller);
        // The layout manager and adapter are replaced on each call, so a second result list fully
        // replaces the first.
        contentList.setLayoutManager(new LinearLayoutManager(this));
        contentList.setAdapter(new QaAdapter(this, list));
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismiss();
    }

    @Override
    public void showEmpty() {
        moreButton.setVisibility(View.VISIBLE);
        contentList.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                String tempPath = UrlUtils.getBaseUrl(this);
                // Drops the last path segment of the base URL and appends the help path. Searching
                // for "/" from the second-to-last character skips a trailing slash: "x/app/api/"
                // (length 10, search from index 8, slash found at 5) keeps "x/app/" before the
                // appended path.
                String url = tempPath.substring(0, tempPath.lastIndexOf("/", tempPath.length() - 1 - 1) + 1) + getResources().getString(R.string.path_helper_document);
                WebLauncher.open(this, getString(R.string.question_answer), url, false);
                break;

            case R.id.title_left:
                finish();
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);
        initViews();
        // initViews has to run first, because the view callbacks reachable from this presenter use
        // moreButton and contentList, which initViews assigns.
        presenter = new QaPresenterImpl(this, this);
        presenter.loadData();
    }

    /** Opens the Q&A screen (the help link of the collect popup). */
    public static void toQaActivity(Context context) {
        // No new-task flag is added, so callers are expected to pass an Activity context.
        context.startActivity(new Intent(context, QaActivity.class));
    }
}
