/*
 * Shows a privacy consent dialog whose tip text holds tappable links, and either records consent
 * or ends the app. initView builds a SpannableString from a string resource and marks fixed
 * character ranges as clickable and link-colored. Taps on those ranges open one of two web pages
 * through openPermissionPage or openAgreementPage. initData then attaches both buttons to onClick,
 * which posts Event code 15 on agreement or stops the process on refusal.
 */
package com.talnerel.wallet.widget.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.web.WebActivity;
import com.talnerel.wallet.web.WebAgentActivity;
import com.talnerel.wallet.widget.ClickableLinkSpan;
import com.talnerel.wallet.widget.LinkMovement;

import org.greenrobot.eventbus.EventBus;

public class PrivacyAgreementDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView disagreeButton;
    private TextView agreeButton;

    /**
     * Arguments are attached before the fragment is shown, so the framework keeps them across
     * recreation.
     */
    public static PrivacyAgreementDialog newInstance(Bundle bundle) {
        PrivacyAgreementDialog fragment = new PrivacyAgreementDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens an HTML file bundled in the app's assets in WebAgentActivity, asking through the
     * extras for a fixed title and a close control.
     */
    private void openPermissionPage() {
        Intent intent = new Intent(getActivity(), WebAgentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web:title", "云帆权限说明");
        bundle.putBoolean("fixed_title", true);
        bundle.putString("web:url", "file:///android_asset/盛迪嘉钱包权限说明.html");
        bundle.putBoolean("web: closeEnabled", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openAgreementPage() {
        // Builds the agreement address from the base URL by dropping its last path segment. The
        // search starts at length minus two, which skips a trailing slash. For a base of "a/b/c/"
        // it finds the slash after "b", keeps "a/b/" and appends the privacyAgreement string
        // resource.
        String url = UrlUtils.getBaseUrl(BaseApp.getAppContext());
        int end = url.lastIndexOf("/", url.length() - 1 - 1);
        String prize_center_url = url.substring(0, end + 1) + BaseApp.getAppContext().getResources().getString(R.string.privacyAgreement);

        Intent intent = new Intent(getActivity(), WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web:title", "云帆隐私协议");
        bundle.putBoolean("fixed_title", true);
        bundle.putString("web:url", prize_center_url);
        bundle.putBoolean("web: closeEnabled", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_privacy_agreement;
    }

    /**
     * Uses the button fields assigned in initView, so initView must have run before this.
     */
    @Override
    protected void initData() {
        disagreeButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
    }

    @Override
    protected void initView(View view) {
        TextView eventContent = view.findViewById(R.id.tv_tip);
        disagreeButton = view.findViewById(R.id.btn_dis_agree);
        agreeButton = view.findViewById(R.id.btn_agree);

        // The span offsets below are character indices into this resource text, and each end index
        // is exclusive. Editing or translating the string therefore changes which characters
        // become links.
        SpannableString spannableString = new SpannableString(getString(R.string.privacy_tip_content));
        int start = 86;
        int end = 94;
        ClickableLinkSpan clinkableSpan = new ClickableLinkSpan() {
            @Override
            public void onClick(View widget) {
                openPermissionPage();
            }
        };
        // EXCLUSIVE_EXCLUSIVE stops the span from growing over text inserted at either edge. Each
        // range gets a ClickableLinkSpan for the tap and a ForegroundColorSpan for the link color.
        spannableString.setSpan(clinkableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApp.getAppContext(), R.color.color_link)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = 119;
        end = 124;
        ClickableLinkSpan mClickableSpan = new ClickableLinkSpan() {
            @Override
            public void onClick(View widget) {
                openAgreementPage();
            }
        };
        spannableString.setSpan(mClickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApp.getAppContext(), R.color.color_link)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = 119;
        end = 125;
        clinkableSpan = new ClickableLinkSpan() {
            @Override
            public void onClick(View View) {
                openAgreementPage();
            }
        };
        spannableString.setSpan(clinkableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApp.getAppContext(), R.color.color_link)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = 151;
        end = 157;
        clinkableSpan = new ClickableLinkSpan() {
            @Override
            public void onClick(View View) {
                openAgreementPage();
            }
        };
        spannableString.setSpan(clinkableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApp.getAppContext(), R.color.color_link)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A TextView only passes taps to clickable spans when it has a movement method, so
        // LinkMovement's shared instance is set along with the text.
        eventContent.setMovementMethod(LinkMovement.getInstance());
        eventContent.setText(spannableString);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Refusal dismisses the dialog, finishes the host activity and then terminates the
            // process; System.exit does not return.
            case R.id.btn_dis_agree: {
                dismiss();
                getActivity().finish();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            }
            case R.id.btn_agree: {
                // Code 15 is posted before dismissal, for whichever EventBus subscriber handles
                // consent.
                EventBus.getDefault().post(new Event(15));
                dismiss();
                break;
            }
        }

    }
}
