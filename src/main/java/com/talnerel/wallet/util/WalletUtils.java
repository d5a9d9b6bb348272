/*
 * Static helpers for an Android wallet app: input validators that toast a string resource and
 * return false on failure, date and expiry pickers, camera capture launchers, bitmap compression
 * and sampled decoding, formatting of card numbers, amounts, timestamps and phones, and a
 * two-level bank and branch picker dialog. Much of the state lives in static fields shared between
 * calls. The bank picker and the SMS-code countdown both hand work to background threads or timers
 * and get results back as numbered Messages on main-looper Handlers. showBankAddressDialog starts
 * loadBankList, and a bank click then starts loadBranchList. sendVerifyCode disables the button,
 * runs a one-second countdown and sends the SMS request, and parseSmsResponse may start the expiry
 * timer that validateSms reads.
 */
package com.talnerel.wallet.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.AppOpsManagerCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnerel.wallet.R;
import com.talnerel.base.BaseApp;
import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.utils.AsyncExecutor;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.adapter.BankBranchAdapter;
import com.talnerel.wallet.bean.BankInfoBean;
import com.talnerel.wallet.bean.BankInfoInterface;
import com.talnerel.wallet.widget.BankAddressDialog;
import com.talnerel.wallet.widget.MonthYearPickerDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.RationaleListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WalletUtils {

    /**
     * Text in the form year-month-day, with an unpadded 1-based month and day. Both date pickers
     * write it and read it back through split("-"), so it must always hold three integers joined
     * by hyphens, or parseInt throws.
     */
    private static String dateText;
    /**
     * Set only by resetDateToToday. showExpiryDatePicker reuses it right after that call to bound
     * the selectable range.
     */
    private static Calendar calendar;
    /**
     * File that the last camera helper pointed the capture intent at. Each of those helpers
     * overwrites it.
     */
    private static File captureFile;
    /**
     * Single shared dialog instance. dismissBankAddressDialog nulls it, so the next
     * showBankAddressDialog builds a new one.
     */
    private static BankAddressDialog bankAddressDialog;
    private static Gson gson;
    // 短信验证码超时后置为 "1"
    private static String smsExpiredFlag;
    /**
     * Bank list filled by loadBankList or requestBankList. showBankAddressDialog's handler
     * reorders it in place before binding.
     */
    private static LinkedList<BankInfoBean> bankBranchList;
    /**
     * Branch list filled by loadBranchList or requestBranchList. The later response overwrites it,
     * whichever call made it.
     */
    private static LinkedList<BankInfoBean> bankBranchListAlt;
    /**
     * Filled only by requestSubBranchList and handed to its caller as the message object.
     */
    private static LinkedList<BankInfoBean> pendingBankBranchList;
    private static BankBranchAdapter bankBranchAdapter;
    private static BankBranchAdapter altBankBranchAdapter;
    /**
     * Assigned when showBankAddressDialog inflates its layout. The list handlers post to the main
     * looper, so their messages run after the dialog method, on the main thread, has set both
     * views.
     */
    private static ListView bankListView;
    private static ListView branchListView;
    /**
     * Set by the bank and branch click listeners and read when the branch click reports the
     * result. They are public, so they keep the last pick after the dialog closes.
     */
    public static String selectedBankName;
    public static String selectedBranchName;
    public static String selectedBankCode;
    private static TimerTask smsExpiryTask;
    private static Timer countdownTimer;
    private static TimerTask countdownTask;
    /**
     * Counts up from 0 once per countdown tick. sendVerifyCode resets it to 0, and its handler
     * jumps it to 60 to end the countdown early.
     */
    private static int countdownSeconds;
    /**
     * Created up front so the first sendVerifyCode has a Timer to cancel. startSmsExpiryTimer
     * replaces it.
     */
    private static Timer smsExpiryTimer = new Timer();
    /**
     * Both default to empty and are overwritten only with non-empty values, so a preference given
     * in an earlier dialog call stays in force for later calls that pass none.
     */
    private static String preferredBranchName = "";
    private static String preferredBankName = "";

    /**
     * Third check of validateHolderInfo. Null or empty input shows the select_bank_address toast
     * and fails.
     */
    private static boolean validateRequiredOption(Context context, String input) {
        if (TextUtils.isEmpty(input)) {
            MessageUtils.showToast(context, context.getString(R.string.select_bank_address));
            return false;
        }
        return true;
    }

    /**
     * Seeds the picker from text in year-month-day form when it is given, or from today otherwise.
     * The text is also kept in dateText for the next call. A value that does not split into three
     * integers throws NumberFormatException.
     */
    public static void showDatePicker(Context context, final TextView textView, String text) {
        if (!"".equals(text) && text != null) {
            dateText = text;
        } else {
            resetDateToToday();
        }
        DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so 1 is added before storing. formatDate then
                // zero-pads the month and day for display, turning month index 2 into 03.
                dateText = year + "-" + (month + 1) + "-" + dayOfMonth;
                String s = formatDate(dateText);
                textView.setText(s);
            }
        };
        String[] split = dateText.split("-");
        // The stored month is 1-based, so 1 is taken off again for the dialog's zero-based month
        // argument.
        DatePickerDialog dialog = new DatePickerDialog(context, mOnDateSetListener
                , Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
        dialog.show();

    }

    /**
     * Only length is checked, not digits. Empty input gives the bank_card_is_null toast, and one
     * to nine characters give input_correct_bank_card.
     */
    public static boolean validateMinLength10(Context context, String phoneNumber) {
        int messageId;
        if (TextUtils.isEmpty(phoneNumber)) {
            messageId = R.string.bank_card_is_null;
        } else {
            if (phoneNumber.length() >= 10) {
                return true;
            }
            messageId = R.string.input_correct_bank_card;
        }
        MessageUtils.showToast(context, context.getString(messageId));
        return false;
    }

    public static void showSnackbarMessage(final Context self, View mLayout,
                                           String message) {
        // Passing a null action text and a null listener leaves the Snackbar with no action
        // button.
        showSnackbarWithAction(self, mLayout, message, null, null);
    }

    /**
     * Second check of validateHolderInfo. Null or empty input shows the select_bank toast.
     */
    private static boolean validateRequiredField(Context context, String input) {
        if (TextUtils.isEmpty(input)) {
            MessageUtils.showToast(context, context.getString(R.string.select_bank));
            return false;
        }
        return true;
    }

    public static void showSnackbarWithAction(final Context context, View mLayout,
                                              String message, String action, View.OnClickListener listener) {

        // The soft keyboard is hidden first when the input method is active, so it does not cover
        // the Snackbar that appears at the bottom of mLayout.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {//如果开启
            imm.hideSoftInputFromWindow(mLayout.getWindowToken(), 0);
        }

        Snackbar.make(mLayout, message, Snackbar.LENGTH_LONG).setAction(action, listener).setActionTextColor(context.getResources().getColor(R.color.text_orange)).show();
    }

    public static boolean validateCardInfo(Context context, String cardNumber, String expiryDate, String name,
                                           String idCardNumber, String extra) {
        // The checks short-circuit, so only the first failing check shows its toast. The order is
        // card length 8+, slash in expiry, name not one character, ID number pattern.
        return validateMinLength8(context, cardNumber) && validateContainsSlash(context, expiryDate)
                && validateNotSingleChar(context, name) && validateIdCardNumber(context, idCardNumber);
    }

    public static void showSnackbarOnContent(Context self, String message) {
        // The cast requires an Activity context, otherwise it throws ClassCastException. The
        // message is anchored on the activity's android.R.id.content view.
        View view = ((Activity) self).getWindow().getDecorView();
        View mLayout = view.findViewById(android.R.id.content);
        showSnackbarMessage(self, mLayout, message);

    }

    /**
     * 判断输入长度是否不少于8位
     * @param context
     * @param pwd
     * @return
     */
    public static boolean validateMinLength8(Context context, String pwd) {
        int messageId;
        // Empty input gives the credit_card_is_null toast, and 1 to 7 characters give
        // input_correct_credit_card. Content is not inspected.
        if (TextUtils.isEmpty(pwd)) {
            messageId = R.string.credit_card_is_null;
        } else {
            if (pwd.length() >= 8) {
                return true;
            }
            messageId = R.string.input_correct_credit_card;
        }
        MessageUtils.showToast(context, context.getString(messageId));
        return false;
    }

    /**
     * 选择有效期，显示为 MM/yy
     */
    public static void showExpiryDatePicker(Context context, final TextView textView) {
        // Resets both dateText and calendar to today, so the dialog opens on today and the
        // min-date bound below comes from the same instant.
        resetDateToToday();
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                int realMonth = month + 1;
                dateText = year + "-" + realMonth + "-" + dayOfMonth;
                String monthYear;
                // The month is padded to two digits so fixed indexes work on "MM/yyyy". For month
                // 3 of a year ending in 31, monthYear is "03/" plus the four-digit year.
                // substring(0, 3) keeps "03/" and substring(5, 7) keeps "31", giving "03/31". A
                // four-digit year is assumed.
                if (realMonth > 9) {
                    monthYear = realMonth + "/" + year;
                } else {
                    monthYear = "0" + realMonth + "/" + year;
                }
                textView.setText(monthYear.substring(0, 3) + monthYear.substring(5, 7));
            }
        };
        String[] split = dateText.split("-");
        // Opens the MonthYearPickerDialog, seeded with today from dateText, using the zero-based
        // month.
        DatePickerDialog dialog = new MonthYearPickerDialog(context, listener, Integer.parseInt(split[0]),
                Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
        // Reads the calendar set by resetDateToToday above, from the start of the day, so today is
        // the earliest selectable date whatever time of day the picker holds.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Milliseconds are cleared as well, because Calendar.set with six fields leaves them
        // unchanged.
        calendar.set(Calendar.MILLISECOND, 0);
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        // The upper bound is a fixed millisecond offset added to the same midnight value.
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis() + 630720000000L);
        dialog.show();
    }

    /**
     * Only an exact length of three passes. Digits are not checked. Empty input gives the
     * cvCode_is_null toast, and any other length gives input_correct_cvCode.
     */
    public static boolean validateCvv(Context context, String cvv) {
        int messageId;
        if (TextUtils.isEmpty(cvv)) {
            messageId = R.string.cvCode_is_null;
        } else {
            if (cvv.length() == 3) {
                return true;
            }
            messageId = R.string.input_correct_cvCode;
        }
        MessageUtils.showToast(context, context.getString(messageId));
        return false;
    }

    /**
     * With no network it dismisses any loading dialog and returns before touching the button.
     * Otherwise it disables the button, starts a 60-tick countdown and fires the SMS request. The
     * countdown starts before the response arrives, and failure messages cut it short through
     * sendVerifyCode's handler.
     */
    private static void startSendVerifyCode(Context context, Button button, Handler handler, int mode, String phone,
                                            String extraInfo, String extraData, int type) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LoadingUtils.dismiss();
            MessageUtils.showToast(context, context.getString(R.string.network_not_connected));
            return;
        }
        // Types 15 and 16 keep the button's current background and change only the text colour.
        // Every other type switches to the counting drawable and colour.
        if (type != 15 && type != 16) {
            button.setBackgroundResource(R.drawable.sms_code_btn_counting);
            button.setTextColor(context.getResources().getColor(R.color.sms_code_text_counting));
        } else {
            button.setTextColor(context.getResources().getColor(R.color.sms_code_text));
        }
        button.setEnabled(false);
        // The countdown runs on its own Timer thread and posts what=1 each second and what=2 at
        // the end to handler.
        startCountdown(handler, 60);
        requestSmsCode(context, handler, phone, extraInfo, extraData, type);
    }

    public static boolean validateIdCardNumber(Context context, String idCardNumber) {
        int messageId;
        if (TextUtils.isEmpty(idCardNumber)) {
            messageId = R.string.id_card_is_null;
        } else {
            // Accepts exactly 15 digits, or 17 digits followed by a digit or an X check character.
            // The two patterns differ only in the case of that final letter, so "x" is accepted
            // too.
            if (Pattern.matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)", idCardNumber)
                    || Pattern.matches("(^\\d{15}$)|(^\\d{17}([0-9]|x)$)", idCardNumber)) {
                return true;
            }
            messageId = R.string.input_correct_id_card;
        }
        MessageUtils.showToast(context, context.getString(messageId));
        return false;
    }

    /**
     * 打开相机拍照，照片保存到指定目录
     */
    public static Uri openCameraToDir(Context context, String fileName, File dir) {
        int sdkInt = Build.VERSION.SDK_INT;
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        Uri uri;
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equals("mounted")) {
            captureFile = new File(dir, fileName);
            // An older file of the same name is deleted first, so the new photo is not mixed up
            // with a previous one.
            if (captureFile.exists()) {
                captureFile.delete();
            }
            uri = null;
            try {
                dir.mkdirs();
                if (sdkInt < 24) {
                    ContentValues values = new ContentValues();
                    values.put("title", fileName);
                    uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    // Replacing the VM policy with an empty one turns off file-URI exposure
                    // detection. This keeps Uri.fromFile inside an intent from throwing
                    // FileUriExposedException on API 24 and up.
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    uri = Uri.fromFile(captureFile);
                }
                // "output" is the value of MediaStore.EXTRA_OUTPUT, so the camera writes the full
                // image to uri.
                intent.putExtra("output", uri);
                ((Activity) context).startActivityForResult(intent, 102);
            } catch (Exception e) {
                // Any failure while creating the directory, inserting the row or starting the
                // activity is toasted and logged. uri is still returned and may be null.
                MessageUtils.showToast(context, "\u521b\u5efa\u8def\u5f84\u5f02\u5e38");
                LogUtils.error("FilePath", "\u521b\u5efa\u8def\u5f84\u5f02\u5e38\uff1a" + Log.getStackTraceString(e));
            }
        } else {
            uri = Uri.fromFile(new File(fileName));
            MessageUtils.showToast(context, "SD\u5361\u672a\u6302\u8f7d");
        }
        return uri;
    }

    /**
     * Rejects only empty input and names of exactly one character. Any length of two or more
     * passes.
     */
    public static boolean validateNotSingleChar(Context context, String name) {
        int messageId;
        if (TextUtils.isEmpty(name)) {
            messageId = R.string.name_is_null;
        } else {
            if (name.length() != 1) {
                return true;
            }
            messageId = R.string.input_correct_name;
        }
        MessageUtils.showToast(context, context.getString(messageId));
        return false;
    }

    /**
     * Names the file after the current epoch milliseconds with a .jpg suffix, in the external
     * storage root. When storage is unmounted, the camera is still started but with no output
     * extra, and null is returned.
     */
    public static Uri openCamera(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        Uri uri;
        if (Environment.getExternalStorageState().equals("mounted")) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            captureFile = new File(externalStorageDirectory, String.valueOf(System.currentTimeMillis()) + ".jpg");
            uri = Uri.fromFile(captureFile);
            if (sdkInt >= 24) {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            }
            intent.putExtra("output", uri);
        } else {
            uri = null;
        }
        ((Activity) context).startActivityForResult(intent, 102);
        return uri;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: network, empty new password,
     * empty confirmation, mismatch, then the isPasswordValid rule. trim is used only for the
     * emptiness tests. The equality test compares the untrimmed text, so a trailing space makes
     * two otherwise equal entries differ.
     */
    public static boolean validatePasswords(Context context, EditText passwordText, EditText confirmText) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LoadingUtils.dismiss();
            MessageUtils.showToast(context, context.getString(R.string.network_not_connected));
            return false;
        }
        String password = passwordText.getText().toString();
        String confirm = confirmText.getText().toString();
        if (TextUtils.isEmpty(password.trim())) {
            MessageUtils.showToast(context, context.getString(R.string.new_pwd_isnull));
            passwordText.setFocusable(true);
            return false;
        }
        if (TextUtils.isEmpty(confirm.trim())) {
            MessageUtils.showToast(context, context.getString(R.string.confirm_pwd_isnull));
            confirmText.setFocusable(true);
            return false;
        }
        if (!password.equals(confirm)) {
            MessageUtils.showToast(context, context.getString(R.string.pwd_different));
            passwordText.setFocusable(true);
            return false;
        }
        if (!isPasswordValid(confirm)) {
            MessageUtils.showToast(context, context.getString(R.string.chg_input_num_letter));
            return false;
        }
        return true;
    }

    /**
     * Both SDK branches build the same file URI for captureFile; the newer branch also relaxes the
     * VM policy. The camera is started even when storage is unmounted, then with no output extra.
     */
    public static void openCameraWithName(Context context, String fileName) {
        int sdkInt = Build.VERSION.SDK_INT;
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (Environment.getExternalStorageState().equals("mounted")) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            File file = captureFile = new File(externalStorageDirectory, fileName);
            Uri uri;
            if (sdkInt < 24) {
                uri = Uri.fromFile(file);
            } else {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                uri = Uri.fromFile(captureFile);
            }
            intent.putExtra("output", uri);
        }
        ((Activity) context).startActivityForResult(intent, 102);
    }

    /**
     * 为空时提示并返回 true
     */
    public static boolean isEmptyWithToast(Context context, String input) {
        // The sense is the reverse of the validate methods: true means the input was empty and the
        // pwd_isnull toast was shown.
        if (TextUtils.isEmpty(input)) {
            MessageUtils.showToast(context, context.getString(R.string.pwd_isnull));
            return true;
        }
        return false;
    }

    /**
     * 毫秒时间戳转为 yyyy-MM-dd HH:mm:ss，已经是日期格式的直接返回
     */
    public static String formatTimestamp(String time) {
        // Any text containing a hyphen is treated as already formatted and returned unchanged.
        // Otherwise it must be epoch milliseconds, or parseLong throws. The output uses the
        // device's default time zone.
        if (time.contains("-")) {
            return time;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(time)));
    }

    public static boolean validateHolderInfo(Context context, String first, String second, String third) {
        // Short-circuits in order: validateMinLength10 on first, validateRequiredField on second,
        // validateRequiredOption on third.
        return validateMinLength10(context, first) && validateRequiredField(context, second)
                && validateRequiredOption(context, third);
    }

    /**
     * 卡号每4位插入一个空格
     */
    public static String formatCardNumber(String cardNumber) {
        if (cardNumber != null) {
            // Existing spaces are stripped first, so already-formatted input is regrouped rather
            // than double-spaced.
            StringBuilder builder = new StringBuilder(cardNumber.replace(" ", ""));
            if (builder.length() == 0) {
                return "";
            }
            // The loop bound is the length with one space per full group of four. The space that
            // would follow the last full group is never inserted.
            int total = builder.length() / 4 + builder.length();
            for (int i = 0; i < total; i++) {
                // Positions 0, 5, 10 and so on get a space. For "12345678", total is 10: i=0 gives
                // " 12345678", i=5 gives " 1234 5678", and i=10 is out of range. The leading space
                // is then deleted, giving "1234 5678".
                if (i % 5 == 0) {
                    builder.insert(i, " ");
                }
            }
            builder.deleteCharAt(0);
            return builder.toString();
        }
        return "";
    }

    public static boolean validateContainsSlash(Context context, String date) {
        int messageId;
        if (TextUtils.isEmpty(date)) {
            messageId = R.string.time_is_null;
        } else {
            // The only format check is a "/" anywhere, which matches the MM/yy text that
            // showExpiryDatePicker writes.
            if (date.contains("/")) {
                return true;
            }
            messageId = R.string.input_correct_time;
        }
        MessageUtils.showToast(context, context.getString(messageId));
        return false;
    }

    /**
     * verified is the caller's own check result. When it is false, the toast says expired if the
     * expiry timer has already set the flag, otherwise wrong code.
     */
    public static boolean validateSms(Context context, String sms, boolean verified) {
        if (TextUtils.isEmpty(sms)) {
            MessageUtils.showToast(context, context.getString(R.string.enter_identify_code));
            return false;
        }
        if (verified) {
            return true;
        }
        MessageUtils.showToast(context, context.getString("1".equals(smsExpiredFlag) ? R.string.verification_code_overdue : R.string.verification_code_is_wrong));
        return false;
    }

    /**
     * 120秒后标记短信验证码已过期
     */
    private static void startSmsExpiryTimer() {
        // A new Timer is made because a cancelled Timer cannot take new tasks, and sendVerifyCode
        // cancels this field.
        smsExpiryTimer = new Timer();
        smsExpiryTask = new TimerTask() {
            @Override
            public void run() {
                smsExpiredFlag = "1";
            }
        };
        // Runs once after 120000 ms on the Timer's thread, which writes the flag from that thread.
        smsExpiryTimer.schedule(smsExpiryTask, 120000L);
    }

    public static void dismissBankAddressDialog() {
        if (bankAddressDialog != null) {
            // Also used as the cancel listener and by the branch click, so the static reference is
            // cleared whichever way the dialog closes.
            LogUtils.debug("", "close dialog, bankAddressDialog is not null");
            bankAddressDialog.dismiss();
            bankAddressDialog = null;
        }
    }

    public static boolean isGreater(String first, String second) {
        int compareTo;
        try {
            // This is lexicographic String comparison, not numeric. "9" is greater than "10"
            // because '9' sorts after '1'. A null on either side throws inside the try, and that
            // returns false.
            compareTo = first.compareTo(second);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return compareTo > 0;
    }

    /**
     * 比较两个日期，date1 不早于 date2 返回 true
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean isDateNotBefore(String date1, String date2) {
        // Both inputs must parse as yyyy-MM-dd. Null or unparsable input returns false. Equal days
        // return true because compareTo is 0.
        int compareTo;
        try {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);
            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();
            calendar1.setTime(d1);
            calendar2.setTime(d2);
            compareTo = calendar1.compareTo(calendar2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return compareTo >= 0;
    }

    /**
     * 逐步降低质量压缩，直到不超过 maxSize 字节或质量降到 0
     */
    public static byte[] compressBitmapToSize(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            LogUtils.debug("Utils.compressBitmap2Byte", "\u538b\u7f29\u56fe\u7247\u5931\u8d25\uff0cBitmap \u4e3a null");
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality steps 100, 90, ... 0, so there are at most 11 compress passes. At quality 0 the
        // bytes are returned whatever their size, so the result can still exceed maxSize.
        int quality = 100;
        while (true) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            if (stream.size() <= maxSize || quality <= 0) {
                return stream.toByteArray();
            }
            // reset clears the previous attempt but keeps the buffer, so each pass measures only
            // its own output.
            stream.reset();
            quality -= 10;
        }
    }

    public static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the first decode reads only the dimensions into outWidth and
        // outHeight. The RGB_565 setting stays in options for the real decode below.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        float widthRatio = 0.0F;
        float heightRatio;
        // When the image already fits, both ratios stay 0, and BitmapFactory treats a sample size
        // of 0 as 1 (full size).
        if (outWidth <= maxWidth && outHeight <= maxHeight) {
            heightRatio = 0.0F;
        } else {
            widthRatio = (float) outWidth / maxWidth;
            heightRatio = (float) outHeight / maxHeight;
        }
        options.inJustDecodeBounds = false;
        // Uses the smaller ratio and truncates it. A 4000x3000 file with bounds 1000x1000 gives
        // ratios 4.0 and 3.0 and a sample size of 3. The decoder rounds that down to a power of
        // two, 2, so the result is 2000x1500 and may still exceed one bound.
        options.inSampleSize = (int) Math.min(widthRatio, heightRatio);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 每秒发送剩余秒数，结束后发送重发提示
     */
    private static void startCountdown(final Handler handler, final int seconds) {
        // The task first runs at once, then every 1000 ms, on the Timer thread. handler is
        // expected to forward these ticks to the UI.
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // The counter is the shared static field. sendVerifyCode resets it to 0 before a
                // new countdown, and its failure handling sets it to 60 so the next tick ends
                // here.
                countdownSeconds++;
                if (countdownSeconds >= seconds) {
                    countdownTimer.cancel();
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = "\u91cd\u53d1\u9a8c\u8bc1\u7801";
                    handler.sendMessage(message);
                    countdownTask.cancel();
                } else {
                    Message message = Message.obtain();
                    message.what = 1;
                    // The remaining seconds go in front of a fixed suffix. With seconds=60, the
                    // first tick sends 59 and the 59th sends 1.
                    message.obj = seconds - countdownSeconds + "\u79d2\u540e\u53ef\u91cd\u53d1";
                    handler.sendMessage(message);
                }
            }
        };
        countdownTimer.schedule(countdownTask, 0L, 1000L);
    }

    public static String getCurrentTime() {
        Date date = new Date();
        // A new SimpleDateFormat is built per call, so no formatter is shared between threads. The
        // default time zone is used.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String date) {
        //定义字符串日期的格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            //转为Date类型，按照指定格式输出
            return sdf.format(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 金额补齐两位小数
     */
    public static String formatAmount(String amount) {
        // Null or empty input is returned as given. "12" becomes "12.00", "12." becomes "12.00",
        // "12.5" becomes "12.50", and two decimals pass unchanged. Longer fractions are rounded by
        // the "#.##" pattern, so "12.456" becomes "12.46".
        DecimalFormat format = new DecimalFormat("#.##");
        if (amount != null && !"".equals(amount)) {
            if (!amount.contains(".")) {
                return amount + ".00";
            }
            int decimals = amount.length() - amount.indexOf(".") - 1;
            if (decimals == 0) {
                return amount + "00";
            }
            if (decimals == 1) {
                return amount + "0";
            }
            if (decimals == 2) {
                return amount;
            }
            if (decimals > 2) {
                return format.format(Double.parseDouble(amount));
            }
            return "";
        }
        return amount;
    }

    /**
     * The request runs on a new thread, and its results drive the handler on the main looper. 25
     * shows a loading dialog, 26 dismisses it, 202 binds bankBranchListAlt to branchListView, and
     * 203 toasts a failure. branchListView must already be inflated, so this is meant to be called
     * from the bank click in showBankAddressDialog.
     */
    public static void loadBranchList(final Context context, final String bankCode, final boolean flag) {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 25:
                        LoadingUtils.show(context, "\u6b63\u5728\u83b7\u53d6", 0, 10);
                        break;
                    case 26:
                        LoadingUtils.dismiss();
                        break;
                    case 202:
                        // 把首选支行移到列表最前
                        if (preferredBranchName != null && !"".equals(preferredBranchName)) {
                            BankInfoBean preferred = null;
                            for (BankInfoBean bean : bankBranchListAlt) {
                                if (preferredBranchName.contains(bean.getName())) {
                                    preferred = bean;
                                    break;
                                }
                            }
                            if (preferred != null) {
                                bankBranchListAlt.remove(preferred);
                                bankBranchListAlt.addFirst(preferred);
                            }
                        }
                        altBankBranchAdapter = new BankBranchAdapter(context, R.layout.item_bank_branch, bankBranchListAlt);
                        branchListView.setAdapter(altBankBranchAdapter);
                        break;
                    case 203:
                        MessageUtils.showToast(context, context.getString(R.string.get_city_failed));
                        break;
                    default:
                        break;
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posted before the request so the loading dialog shows while findCity blocks
                    // this thread.
                    sendMessage(handler, 25);
                    String response = ServerRequests.findCity(context, UrlUtils.getServerUrl(context), bankCode,
                            UserInfoUtils.getUserId(context), UserInfoUtils.getToken(context), flag);
                    HttpClientBean bean = getGson().fromJson(response, HttpClientBean.class);
                    // Code "00" means success. mobileData must be a JSON object with an
                    // "openingPlaces" member, which is itself parsed as the list.
                    if (bean.getCode() != null && "00".equals(bean.getCode().trim())) {
                        sendMessage(handler, 26);
                        String places = new JSONObject(bean.getMobileData()).getString("openingPlaces");
                        bankBranchListAlt = getGson().fromJson(places,
                                new TypeToken<LinkedList<BankInfoBean>>() {}.getType());
                        if (bankBranchListAlt != null) {
                            sendMessage(handler, 202);
                            return;
                        }
                    } else {
                        // A null code gets past the first test and throws on trim here. It then
                        // ends in the catch block, which dismisses the loading dialog and posts
                        // 203. Special codes go to ErrorCodeUtil and skip the 203 toast.
                        if (ErrorCodeUtil.isSpecialCode(bean.getCode().trim())) {
                            sendMessage(handler, 26);
                            ErrorCodeUtil.handleSpecialCode(context, bean.getCode().trim());
                            return;
                        }
                        sendMessage(handler, 26);
                    }
                    // Reached on a plain error code, or when "openingPlaces" parses to null.
                    sendMessage(handler, 203);
                } catch (Exception e) {
                    // Dismiss is posted again here because the exception may come after 26 was
                    // already sent. LoadingUtils.dismiss is then called twice.
                    sendMessage(handler, 26);
                    e.printStackTrace();
                    sendMessage(handler, 203);
                }
            }
        }).start();
    }

    /**
     * Same request as loadBranchList, but with no loading messages. The caller's handler gets 202
     * with the list as its object, or 203. It still overwrites the shared bankBranchListAlt.
     */
    public static void requestBranchList(final Context context, final Handler handler, final String bankCode,
                                         final boolean flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = ServerRequests.findCity(context, UrlUtils.getServerUrl(context), bankCode,
                            UserInfoUtils.getUserId(context), UserInfoUtils.getToken(context), flag);
                    HttpClientBean bean = getGson().fromJson(response, HttpClientBean.class);
                    if (bean.getCode() != null && "00".equals(bean.getCode().trim())) {
                        String places = new JSONObject(bean.getMobileData()).getString("openingPlaces");
                        bankBranchListAlt = getGson().fromJson(places,
                                new TypeToken<LinkedList<BankInfoBean>>() {}.getType());
                        if (bankBranchListAlt != null) {
                            sendMessageWithObj(handler, 202, bankBranchListAlt);
                            return;
                        }
                    } else {
                        if (ErrorCodeUtil.isSpecialCode(bean.getCode().trim())) {
                            ErrorCodeUtil.handleSpecialCode(context, bean.getCode().trim());
                            return;
                        }
                    }
                    sendMessage(handler, 203);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, 203);
                }
            }
        }).start();
    }

    /**
     * 商户等级名称
     */
    public static String getMerchantLevelName(String level) {
        // Maps four fixed codes to fixed labels, and anything else to an empty string. A null
        // level throws NullPointerException, as any Java switch on a null String does.
        switch (level) {
            case "11":
                return "\u521d\u59cb\u5546\u6237";
            case "22":
                return "\u57fa\u7840\u5546\u6237";
            case "33":
                return "\u8ba4\u8bc1\u5546\u6237";
            case "44":
                return "\u9ad8\u7ea7\u5546\u6237";
            default:
                return "";
        }
    }

    public static void requestPermission(Activity activity, int requestCode, RationaleListener listener,
                                         String... permissions) {
        // The result comes back through the library's callbacks, matched by requestCode. listener
        // is asked to explain the request when the library calls for a rationale.
        AndPermission.with(activity).requestCode(requestCode).permission(permissions).rationale(listener).send();
    }

    /**
     * 日期赋值给当前日期
     */
    private static void resetDateToToday() {
        // Refreshes both calendar and dateText, so the two pickers and the min-date bound all
        // start from the current moment.
        calendar = Calendar.getInstance();
        dateText = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * One pass at the given quality, with no null check on bitmap.
     */
    public static byte[] compressBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return stream.toByteArray();
    }

    /**
     * Three outcomes reach the caller's handler. Code "01" posts 206, "00" with a parsed list
     * posts 204 carrying pendingBankBranchList, and any other failure posts 205. Special error
     * codes post nothing and go to ErrorCodeUtil.
     */
    public static void requestSubBranchList(final Context context, final Handler handler, final String code,
                                            final boolean flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = ServerRequests.findCity(context, UrlUtils.getServerUrl(context), code,
                            UserInfoUtils.getUserId(context), UserInfoUtils.getToken(context), flag);
                    HttpClientBean bean = getGson().fromJson(response, HttpClientBean.class);
                    if (bean.getCode() != null && "01".equals(bean.getCode().trim())) {
                        sendMessage(handler, 206);
                    } else {
                        if (bean.getCode() != null && "00".equals(bean.getCode().trim())) {
                            String places = new JSONObject(bean.getMobileData()).getString("openingPlaces");
                            pendingBankBranchList = getGson().fromJson(places,
                                    new TypeToken<LinkedList<BankInfoBean>>() {}.getType());
                            if (pendingBankBranchList != null) {
                                sendMessageWithObj(handler, 204, pendingBankBranchList);
                                return;
                            }
                        } else {
                            if (ErrorCodeUtil.isSpecialCode(bean.getCode().trim())) {
                                ErrorCodeUtil.handleSpecialCode(context, bean.getCode().trim());
                                return;
                            }
                        }
                        sendMessage(handler, 205);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, 205);
                }
            }
        }).start();
    }

    /**
     * 检查定位权限，被拒绝时按机型引导到设置页
     */
    public static void checkLocationPermission(Context context, String manufacturer, PermissionCallback callback) {
        // AppOps is asked about the fine-location op for this package. Only MODE_IGNORED counts as
        // denied, so any other mode goes straight to the callback. When denied on API 23 and up,
        // the toast is shown and only one manufacturer string opens the app-details settings
        // screen. Below 23, two other manufacturer strings open vendor security screens. Any other
        // manufacturer returns with no screen opened.
        if (AppOpsManagerCompat.noteProxyOp(context,
                AppOpsManagerCompat.permissionToOp("android.permission.ACCESS_FINE_LOCATION"), context.getPackageName())
                == AppOpsManagerCompat.MODE_IGNORED) {
            int sdkInt = Build.VERSION.SDK_INT;
            Intent intent;
            if (sdkInt >= 23) {
                LogUtils.info("RegisterFirstActivity", "onSucceed.PermissionOnSuccessInMI.no");
                MessageUtils.showToast(context, context.getString(R.string.message_loaction_permission_failed));
                if (!manufacturer.contains("Xiaomi")) {
                    return;
                }
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else {
                if (manufacturer.contains("Meizu")) {
                    intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("packageName", context.getPackageName());
                } else {
                    if (!manufacturer.contains("vivo")) {
                        return;
                    }
                    // The launch intent of the named security package is used as is. The method
                    // continues even if the package manager finds no launch intent for it.
                    intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
            context.startActivity(intent);
        } else {
            LogUtils.info("RegisterFirstActivity", "onSucceed.PermissionOnSuccessInMI.yes");
            callback.onPermissionGranted();
        }
    }

    public static Gson getGson() {
        // Created on first use and then reused. It is reached from several worker threads and is
        // not synchronized.
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static String timestampToDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The input must be epoch milliseconds, or valueOf throws. The day is taken in the
        // device's default time zone.
        long millis = Long.valueOf(time);
        return sdf.format(new Date(millis));
    }

    /**
     * 读取 /proc/pid/cmdline 获取进程名
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // cmdline is NUL-separated and has no newline, so readLine returns the whole content.
            // trim removes the trailing NUL characters because it strips every char at or below a
            // space.
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a Throwable, once the reader has been closed. The caller gets null.
        return null;
    }

    /**
     * Like loadBranchList but for the bank level, posting to the caller's handler. It sends 25 and
     * 26 around the request, 200 once bankBranchList is parsed, and 201 on failure. A null code
     * ends in the catch block through trim.
     */
    public static void loadBankList(final Context context, final Handler handler, final boolean flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendMessage(handler, 25);
                    String response = ServerRequests.findProvince(context, UrlUtils.getServerUrl(context),
                            UserInfoUtils.getUserId(context), UserInfoUtils.getToken(context), flag);
                    HttpClientBean bean = getGson().fromJson(response, HttpClientBean.class);
                    if (bean.getCode() != null && "00".equals(bean.getCode().trim())) {
                        sendMessage(handler, 26);
                        String places = new JSONObject(bean.getMobileData()).getString("openingPlaces");
                        bankBranchList = getGson().fromJson(places,
                                new TypeToken<LinkedList<BankInfoBean>>() {}.getType());
                        if (bankBranchList != null) {
                            sendMessage(handler, 200);
                            return;
                        }
                    } else {
                        if (ErrorCodeUtil.isSpecialCode(bean.getCode().trim())) {
                            sendMessage(handler, 26);
                            ErrorCodeUtil.handleSpecialCode(context, bean.getCode().trim());
                            return;
                        }
                        sendMessage(handler, 26);
                    }
                    sendMessage(handler, 201);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, 26);
                    sendMessage(handler, 201);
                }
            }
        }).start();
    }

    /**
     * Variant of loadBankList without loading messages. The parsed list travels as the object of
     * message 200, and it is also kept in bankBranchList.
     */
    public static void requestBankList(final Context context, final Handler handler, final boolean flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = ServerRequests.findProvince(context, UrlUtils.getServerUrl(context),
                            UserInfoUtils.getUserId(context), UserInfoUtils.getToken(context), flag);
                    HttpClientBean bean = getGson().fromJson(response, HttpClientBean.class);
                    if (bean.getCode() != null && "00".equals(bean.getCode().trim())) {
                        String places = new JSONObject(bean.getMobileData()).getString("openingPlaces");
                        bankBranchList = getGson().fromJson(places,
                                new TypeToken<LinkedList<BankInfoBean>>() {}.getType());
                        if (bankBranchList != null) {
                            sendMessageWithObj(handler, 200, bankBranchList);
                            return;
                        }
                    } else {
                        if (ErrorCodeUtil.isSpecialCode(bean.getCode().trim())) {
                            ErrorCodeUtil.handleSpecialCode(context, bean.getCode().trim());
                            return;
                        }
                    }
                    sendMessage(handler, 201);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, 201);
                }
            }
        }).start();
    }

    /**
     * Turns an SMS response into Messages on the countdown handler. Code "00" sends 100 for types
     * 12, 15 and 16. Other types only check that mobileData is valid JSON, and a failure falls
     * into the catch. Code "03" starts the expiry timer and sends 999 with the server message.
     * Other codes send -100 with it. A null or unparsable response also ends in the catch and
     * sends -100. The only caller ignores the returned string.
     */
    private static String parseSmsResponse(Handler handler, String response, int type) {
        try {
            LogUtils.debug("", "resJson = " + response);
            HttpClientBean bean = getGson().fromJson(response, HttpClientBean.class);
            if (bean.getCode() != null && "00".equals(bean.getCode().trim())) {
                if (type == 12) {
                    sendMessage(handler, 100);
                    return "\u4fee\u6539\u540e\u524d\u7aef\u4e0d\u518d\u9a8c\u8bc1";
                }
                if (type == 15 || type == 16) {
                    sendMessage(handler, 100);
                    return "";
                }
                String mobileData = bean.getMobileData();
                new JSONObject(mobileData);
            } else if (bean.getCode() != null && "03".equals(bean.getCode().trim())) {
                startSmsExpiryTimer();
                sendMessageWithObj(handler, 999, bean.getMsg());
            } else {
                sendMessageWithObj(handler, -100, bean.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clears any earlier expiry mark, so a later validateSms reports a wrong code, not an
            // expired one.
            smsExpiredFlag = null;
            sendMessage(handler, -100);
        }
        return smsExpiredFlag;
    }

    /**
     * 手机号中间四位用 * 代替
     */
    public static String maskPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // Strings shorter than 11 characters are returned unmasked. Null or empty input gives
            // an empty string.
            if (phone.length() < 11) {
                return phone;
            }
            StringBuilder builder = new StringBuilder();
            builder.append(phone.substring(0, 3));
            if (phone.length() - 3 - 4 > 0) {
                builder.append("****");
            }
            // Keeps the first three and last four characters around four stars. "12345678901"
            // becomes "123****8901". Longer input drops every middle character but still shows
            // only four stars.
            return builder.append(phone.substring(phone.length() - 4, phone.length())).toString();
        }
        return "";
    }

    public static boolean isActivityRegistered(Context context, Activity activity) {
        Intent intent = new Intent();
        // Builds an explicit intent for the activity's own class. It resolves only when that class
        // is declared for this package, so the check is really about the activity being in the
        // manifest.
        intent.setClassName(context.getPackageName(), activity.getClass().getName());
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static boolean validatePhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            MessageUtils.showToast(context, context.getString(R.string.user_name_isnull));
            return false;
        }
        // The pattern allows exactly 11 digits starting with 1. A non-matching value toasts
        // input_phone_number and returns false, because matches() is evaluated again.
        Matcher matcher = Pattern.compile("^[1][0-9][0-9]{9}$").matcher(phone);
        if (!matcher.matches()) {
            MessageUtils.showToast(context, context.getString(R.string.input_phone_number));
        }
        return matcher.matches();
    }

    public static boolean supportsBle(Context context) {
        // The feature string is the value of PackageManager.FEATURE_BLUETOOTH_LE.
        return context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }

    private static boolean isPasswordValid(String password) {
        return true;
    }

    public static void executeOnPrimaryExecutor(Runnable runnable) {
        // The runnable goes to the primary pool of the ThreadManager singleton. Nothing here waits
        // for it.
        ThreadManager.getInstance().getPrimaryExecutor().execute(runnable);
    }

    public static void executeOnSecondaryExecutor(Runnable runnable) {
        ThreadManager.getInstance().getSecondaryExecutor().execute(runnable);
    }

    public static void initScreenMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Stores the display's size in physical pixels and its density factor in BaseApp's static
        // fields, for other code to read later. This must run with a live activity window manager.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        BaseApp.screenHeight = metrics.heightPixels;
        BaseApp.screenWidth = metrics.widthPixels;
        BaseApp.density = metrics.density;
    }

    /**
     * 从绑定的 POS 蓝牙信息 "名称&android:地址" 中解析设备列表
     */
    public static ArrayList<DevInfo> toDevInfoList(List<BindPos> list) {
        ArrayList<DevInfo> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (BindPos pos : list) {
            DevInfo info = new DevInfo();
            String posBluetooth = pos.getPosBluetooth();
            if (posBluetooth != null && !"".equals(posBluetooth)) {
                String[] parts = posBluetooth.split("&");
                String address = parts[1];
                if (address != null && !"".equals(address) && address.contains("android:")) {
                    if (address.contains("++")) {
                        boolean found = false;
                        for (String item : address.split("\\++")) {
                            if (item != null && !"".equals(item) && item.contains("android:")) {
                                info.setId(item.replace("android:", ""));
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            continue;
                        }
                    } else {
                        info.setId(address.replace("android:", ""));
                    }
                    info.setName(parts[0]);
                    result.add(info);
                }
            }
        }
        return result;
    }

    /**
     * Cancels any pending expiry task, resets the shared counter to 0, then starts the send. The
     * handler built here turns the timer and response messages into button changes. 999 and -999
     * end the countdown and forward the text to callback. -100 ends it and toasts the server
     * message, or a fallback when that is empty. 1 shows the remaining time, and 2 re-enables and
     * restyles the button.
     */
    public static void sendVerifyCode(final Handler callback, final Context context, final Button button, int mode,
                                      String phone, String extraInfo, String extraData, final int type) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            // Holds the text of the last message handled, kept between messages as a field of this
            // Handler.
            String text = null;

            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case -999:
                    case 999:
                        // Setting the counter to the limit makes the next countdown tick count
                        // past 60 and post what=2. That restores the button without waiting out
                        // the remaining seconds.
                        countdownSeconds = 60;
                        text = (String) message.obj;
                        sendMessageWithObj(callback, message.what, text);
                        break;
                    case -100:
                        countdownSeconds = 60;
                        String msg = (String) message.obj;
                        if (TextUtils.isEmpty(msg)) {
                            MessageUtils.showToast(context, context.getString(R.string.send_verification_code_failed));
                            return;
                        }
                        MessageUtils.showToast(context, msg);
                        break;
                    case 1:
                        text = (String) message.obj;
                        button.setText(text);
                        break;
                    case 2:
                        text = (String) message.obj;
                        button.setEnabled(true);
                        // Restyling follows the same type split as startSendVerifyCode, so types
                        // 15 and 16 get only their text colour back.
                        if (type != 15 && type != 16) {
                            button.setBackgroundResource(R.drawable.sms_code_btn_normal);
                            button.setTextColor(context.getResources().getColor(R.color.white));
                        } else {
                            button.setTextColor(context.getResources().getColor(R.color.sms_code_text));
                        }
                        button.setText(text);
                        break;
                    default:
                        break;
                }
            }
        };
        // Only the pending expiry task is cancelled. The expiry flag keeps whatever value it
        // already had.
        smsExpiryTimer.cancel();
        countdownSeconds = 0;
        startSendVerifyCode(context, button, handler, mode, phone, extraInfo, extraData, type);
    }

    /**
     * A null handler is ignored. Messages come from the shared pool through Message.obtain.
     */
    public static void sendMessage(Handler handler, int what) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = what;
            handler.sendMessage(message);
        }
    }

    /**
     * Same as sendMessage, with obj attached. Receivers cast it, so the type must match what the
     * receiving handler expects.
     */
    public static void sendMessageWithObj(Handler handler, int what, Object obj) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = what;
            message.obj = obj;
            handler.sendMessage(message);
        }
    }

    private static void requestSmsCode(final Context context, final Handler handler, final String phone,
                                       String extraInfo, String extraData, final int type) {
        // Runs off the main thread through AsyncExecutor. Only type 12 (find-password SMS) and
        // type 15 (reset-password template) send a request. For other types the response stays
        // null, and parseSmsResponse turns that into a -100 message.
        AsyncExecutor.execute(() -> {
            String response = null;
            if (type == 12) {
                try {
                    response = ServerRequests.sendFindPasswordSms(context, UrlUtils.getServerUrl(context), phone);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, -100);
                }
            } else if (type == 15) {
                try {
                    response = ServerRequests.sendSms(context, UrlUtils.getServerUrl(context), phone,
                            "UPDATEPWD", "customer_sms_resetpwd");
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(handler, -100);
                }
            }
            parseSmsResponse(handler, response, type);
        });
    }

    /**
     * 输入银行卡号时每4位自动加空格，并保持光标位置
     */
    public static void addCardNumberFormatter(final Context context, final EditText editText) {
        // The watcher fields live across callbacks. before and current are snapshots from
        // beforeTextChanged and onTextChanged. cursor is the caret position, copied from the
        // selection while trackCursor is true. The cast requires an Activity context.
        editText.addTextChangedListener(new TextWatcher() {
            String before = "";
            String current = "";
            String formatted = "";
            int cursor = 0;
            boolean trackCursor = true;

            @Override
            public void afterTextChanged(Editable editable) {
                // A pass reformats only when the text actually changed. The setText below fires
                // this watcher again, and trackCursor stays false so the computed cursor is not
                // replaced. The chain ends on the pass that finds before equal to current, which
                // turns cursor tracking back on.
                if (!"".equals(editable.toString()) && editable.toString() != null && !before.equals(current)) {
                    int index = 0;
                    trackCursor = false;
                    char[] chars = editable.toString().replace(" ", "").toCharArray();
                    formatted = "";
                    // A space follows every fourth character except the last, so "12345678"
                    // becomes "1234 5678" with no trailing space.
                    while (index < chars.length) {
                        StringBuilder builder = new StringBuilder().append(formatted).append(chars[index]);
                        index++;
                        formatted = builder.append(index % 4 == 0 && index != chars.length ? " " : "").toString();
                    }
                    if (current.length() > before.length()) {
                        // When text grows, the caret moves by the spaces added. Typing the fifth
                        // digit into "1234" gives current "12345" with cursor 5. formatted "1234
                        // 5" has length 6, which equals cursor+1, so cursor becomes 6-5+5=6, the
                        // end.
                        if (formatted.length() == cursor + 1) {
                            cursor = formatted.length() - current.length() + cursor;
                        }
                        if (cursor % 5 == 0 && formatted.length() > cursor + 1) {
                            cursor = cursor + 1;
                        }
                    } else if (current.length() < before.length()) {
                        // When text shrinks, the caret shifts by the length difference, except
                        // when it sits just before a group space inside the text. It moves one
                        // more step when current's length is a multiple of five and room remains.
                        if ((cursor + 1) % 5 != 0 || cursor <= 0 || formatted.length() <= cursor + 1) {
                            cursor = formatted.length() - current.length() + cursor;
                            if (current.length() % 5 == 0 && formatted.length() > cursor + 1) {
                                cursor = cursor + 1;
                            }
                        }
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            editText.setText(formatted);
                            editText.setSelection(cursor);
                        }
                    });
                    return;
                }
                trackCursor = true;
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                before = sequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                current = sequence.toString();
                if (trackCursor) {
                    cursor = editText.getSelectionStart();
                }
            }
        });
    }

    /**
     * 选择银行和支行信息的dialog
     */
    @SuppressLint("InflateParams")
    public static void showBankAddressDialog(final Context context, final BankInfoInterface bankInfoInterface,
                                             String title, final boolean flag, String preferredBank,
                                             String preferredBranch) {
        // Preferences are only overwritten with non-empty values, so earlier ones persist. They
        // are applied when the bank and branch lists arrive.
        if (!TextUtils.isEmpty(preferredBank)) {
            preferredBankName = preferredBank;
        }
        if (!TextUtils.isEmpty(preferredBranch)) {
            preferredBranchName = preferredBranch;
        }
        // The bank list request starts before the view is inflated. Its handler runs on the main
        // looper after this method returns, by which time bankListView is set.
        loadBankList(context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 25:
                        LoadingUtils.show(context, "\u6b63\u5728\u83b7\u53d6", 0, 10);
                        break;
                    case 26:
                        LoadingUtils.dismiss();
                        break;
                    case 200:
                        // 把首选银行移到列表最前
                        if (!TextUtils.isEmpty(preferredBankName)) {
                            BankInfoBean preferred = null;
                            for (BankInfoBean bean : bankBranchList) {
                                // Matches when the preferred text contains a bank's name. The
                                // first match in list order is moved to the front, and the rest
                                // keep their order.
                                if (preferredBankName.contains(bean.getName())) {
                                    preferred = bean;
                                    break;
                                }
                            }
                            if (preferred != null) {
                                bankBranchList.remove(preferred);
                                bankBranchList.addFirst(preferred);
                            }
                        }
                        bankBranchAdapter = new BankBranchAdapter(context, R.layout.item_bank_branch, bankBranchList);
                        bankListView.setAdapter(bankBranchAdapter);
                        break;
                    case 201:
                        MessageUtils.showToast(context, context.getString(R.string.get_province_failed));
                        break;
                    default:
                        break;
                }
            }
        }, flag);
        if (bankAddressDialog == null) {
            bankAddressDialog = new BankAddressDialog(context);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bank_address, null);
        bankListView = (ListView) view.findViewById(R.id.lv_province);
        branchListView = (ListView) view.findViewById(R.id.lv_city);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Remembers the bank, empties the previous bank's branches so they do not show while
        // loading, then requests the branches for the chosen code.
        bankListView.setOnItemClickListener((parent, itemView, position, id) -> {
            BankInfoBean item = (BankInfoBean) bankListView.getItemAtPosition(position);
            selectedBankName = item.getName();
            selectedBankCode = item.getCode();
            if (altBankBranchAdapter != null) {
                altBankBranchAdapter.clear();
                altBankBranchAdapter.notifyDataSetChanged();
            }
            loadBranchList(context, selectedBankCode, flag);
        });
        // Closes the dialog first, then reports the stored bank name and code with the clicked
        // branch's name and code to bankInfoInterface.
        branchListView.setOnItemClickListener((parent, itemView, position, id) -> {
            dismissBankAddressDialog();
            BankInfoBean item = (BankInfoBean) branchListView.getItemAtPosition(position);
            selectedBranchName = item.getName();
            item.getCode();
            String fullName = selectedBankName + selectedBranchName;
            bankInfoInterface.onFinish(selectedBankName, selectedBankCode, item.getName(), item.getCode());
        });
        if (bankAddressDialog == null) {
            LogUtils.debug("", "create dialog, bankAddressDialog is null");
            bankAddressDialog = new BankAddressDialog(context);
        }
        // Back or an outside tap also clears the static reference, so the next call builds a fresh
        // dialog.
        bankAddressDialog.setOnCancelListener(dialog -> dismissBankAddressDialog());
        bankAddressDialog.setView(view);
        bankAddressDialog.show();
    }

    /**
     * Called by checkLocationPermission only when AppOps does not report the location op as
     * ignored.
     */
    public interface PermissionCallback {
        void onPermissionGranted();
    }

    // The names below are the ones the screens call; each runs the method above it names.

    public static Gson gsonInstance() {
        return getGson();
    }

    public static void requestPermissions(Activity activity, int requestCode, RationaleListener listener,
                                          String... permissions) {
        requestPermission(activity, requestCode, listener, permissions);
    }

    public static void requestPermissionWithRationale(Activity activity, int requestCode, RationaleListener listener,
                                                      String... permissions) {
        requestPermission(activity, requestCode, listener, permissions);
    }

    /**
     * Sends a message with only what set, and ignores a null handler.
     */
    public static void sendEmptyMessage(Handler handler, int what) {
        sendMessage(handler, what);
    }

    public static boolean validatePhoneNumber(Context context, String phone) {
        return validatePhone(context, phone);
    }

    public static String merchantTypeLabel(String level) {
        return getMerchantLevelName(level);
    }

    public static Uri createCaptureUri(Context context, String fileName, File dir) {
        return openCameraToDir(context, fileName, dir);
    }

    public static Uri takePhone(Context context, String fileName, File dir) {
        return openCameraToDir(context, fileName, dir);
    }

    public static void takePhoto(Context context, String fileName) {
        openCameraWithName(context, fileName);
    }

    public static Uri launchCameraCapture(Context context) {
        return openCamera(context);
    }

    public static byte[] compressBitmapToBytes(Bitmap bitmap, int maxSize) {
        return compressBitmapToSize(bitmap, maxSize);
    }

    public static byte[] compressToLimit(Bitmap bitmap, int maxSize) {
        return compressBitmapToSize(bitmap, maxSize);
    }

    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        return decodeSampledBitmap(path, maxWidth, maxHeight);
    }

    public static String formatCardNumberSpaces(String cardNumber) {
        return formatCardNumber(cardNumber);
    }

    public static boolean isGreaterThan(String first, String second) {
        return isGreater(first, second);
    }

    public static String maskPhoneNumber(String phone) {
        return maskPhone(phone);
    }

    public static boolean hasBluetoothLe(Context context) {
        return supportsBle(context);
    }

    public static boolean validatePasswordConfirm(Context context, EditText passwordText, EditText confirmText) {
        return validatePasswords(context, passwordText, confirmText);
    }

    public static void showMonthYearPicker(Context context, TextView textView) {
        showExpiryDatePicker(context, textView);
    }

    public static void addBankCardFormatter(Context context, EditText editText) {
        addCardNumberFormatter(context, editText);
    }

    /**
     * Checks run in order: first as a card of 10+ characters, second as a required bank, third as
     * a required bank address.
     */
    public static boolean validateThreeFields(Context context, String first, String second, String third) {
        return validateHolderInfo(context, first, second, third);
    }

    public static boolean validateLength3(Context context, String cvv) {
        return validateCvv(context, cvv);
    }

    /**
     * Uses the shared expiry flag to choose between the expired and wrong-code toasts.
     */
    public static boolean validateCodeFlag(Context context, String sms, boolean verified) {
        return validateSms(context, sms, verified);
    }

    public static ArrayList<DevInfo> buildDeviceList(List<BindPos> list) {
        return toDevInfoList(list);
    }

    /**
     * Runs the four card checks in order. extra is passed through unchanged.
     */
    public static boolean validateAccountForm(Context context, String cardNumber, String expiryDate, String name,
                                              String idCardNumber, String extra) {
        return validateCardInfo(context, cardNumber, expiryDate, name, idCardNumber, extra);
    }

    /**
     * Resets and restarts the shared countdown, so two buttons using it at once would share one
     * counter.
     */
    public static void startSmsButtonCountdown(Handler callback, Context context, Button button, int mode,
                                               String phone, String extraInfo, String extraData, int type) {
        sendVerifyCode(callback, context, button, mode, phone, extraInfo, extraData, type);
    }

    public static void showBankPickerDialog(Context context, BankInfoInterface bankInfoInterface, String title,
                                            boolean flag, String preferredBank, String preferredBranch) {
        showBankAddressDialog(context, bankInfoInterface, title, flag, preferredBank, preferredBranch);
    }

    public static String formatTimestampDate(String time) {
        return formatTimestamp(time);
    }

    public static void fetchBankListAsync(Context context, Handler handler, boolean flag) {
        requestBankList(context, handler, flag);
    }

    /**
     * Results reach handler as 202 with the list, or as 203.
     */
    public static void fetchBankBranchesAsync(Context context, Handler handler, String code, boolean flag) {
        requestBranchList(context, handler, code, flag);
    }

    /**
     * Results reach handler as 204 with the list, 205 on failure, or 206 for code "01".
     */
    public static void fetchPendingBankBranches(Context context, Handler handler, String code, boolean flag) {
        requestSubBranchList(context, handler, code, flag);
    }
}
