/*
 * Collects a settlement card's holder name, number, bank and account-opening province and city,
 * then submits them through the view model and reacts to the server's answer. initView wires the
 * bank spinner, the scan trigger and the buttons, and createObserver routes the view model's
 * province, city and submission LiveData into the three handlers. Tapping the address field loads
 * provinces; the first province's cities are then fetched, and that result opens a picker that
 * fills selectedProvince and selectedCity, which submitCard requires. A permission-gated camera
 * scan fills the card number and bank and stores an encoded image string that goes out with the
 * submission.
 */
package com.talnerel.wallet.module.settlecard

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract

import com.afollestad.materialdialogs.DialogAction
import com.talnerel.base.core.iso8583.utils.Base64Util
import com.talnerel.base.util.DialogUtils
import com.talnerel.base.util.MessageUtils
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.lib_mvvm.base.ApiResponse
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.lib_mvvm.network.AppException
import com.talnerel.wallet.R
import com.talnerel.wallet.adapter.StringSpinnerAdapter
import com.talnerel.wallet.bean.BankInfoBean
import com.talnerel.wallet.camera.system.SystemOcrClient
import com.talnerel.wallet.databinding.AuthenticationSettleCardBinding
import com.talnerel.wallet.ext.clickWithTrigger
import com.talnerel.wallet.main.MainActivity
import com.talnerel.wallet.model.OpeningPlaces
import com.talnerel.wallet.util.CardNumberFormatter
import com.talnerel.wallet.util.WalletUtils
import app.util.parseState
import app.result.Result2 as ResultState
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RationaleListener

import java.io.File

class SettleCardAuthActivity :
    BaseActivity<SettleCardAuthViewModel, AuthenticationSettleCardBinding>(),
    RationaleListener, PermissionListener {

    /**
     * Spaces are stripped, so a field showing "1234 5678" yields "12345678" for validation,
     * submission and the saved card number.
     */
    val cardNumber: String
        get() = mDatabind.etCardNo.text.toString().replace(" ", "").trim()

    val cardHolderName: String
        get() = mDatabind.etName.text.toString()


    companion object {
        // The contract ignores its Unit input and always launches with flag "update"; parseResult
        // just wraps the raw result code and data. Like any registerForActivityResult call, this
        // must run before the caller's activity reaches STARTED.
        fun registerLauncher(
            context: ComponentActivity, callBack: ActivityResultCallback<ActivityResult>
        ): ActivityResultLauncher<Unit> {
            // Built once and reused for every launch through this launcher.
            val settleIntent = Intent(context, SettleCardAuthActivity::class.java).apply { putExtra("flag", "update") }
            val launcher = context.registerForActivityResult(object : ActivityResultContract<Unit, ActivityResult>() {

                override fun createIntent(context: Context, input: Unit): Intent {
                    return settleIntent
                }

                override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
                    return ActivityResult(resultCode, intent)
                }
            }, callBack)
            return launcher
        }
    }

    /**
     * Read lazily on first use; the !! throws if the "flag" extra is absent, so every start must
     * supply it.
     */
    val flag: String by lazy {
        intent.getStringExtra("flag")!!
    }

    /**
     * May be null; submitCard passes cardCode.toString(), which sends the text "null" in that
     * case.
     */
    val cardCode: String? by lazy {
        intent.getStringExtra("cardCode")
    }

    var selectedProvince: BankInfoBean? = null
    var selectedCity: BankInfoBean? = null

    /**
     * Assigned only in handleProvincesResult, and city lookups are only issued from there, so it
     * is set before handleCityResult reads it.
     */
    lateinit var provinceCodeList: List<BankInfoBean>
    /**
     * Starts as "Y" and becomes "N" once the user confirms the dialog shown for response code 4;
     * nothing sets it back.
     */
    var submitType = "Y"
    var bankName = ""
    /**
     * Spinner position; 0 is the "select bank" prompt, so it also means no bank chosen.
     */
    var selectedIndex = 0
    /**
     * Empty until a scanned image loads; then holds the output of Base64Util.bytesToHexString.
     */
    var imageBase64 = ""

    override fun layoutId(): Int = R.layout.authentication_settle_card

    override fun initView(savedInstanceState: Bundle?) {
        // 初始化系统OCR
        SystemOcrClient.getInstance().attach(this)
        CardNumberFormatter("bankCard", mDatabind.etCardNo)
        initBankSpinner()
        // "next" and "update" change the title, "add" and "modify" change the button text; any
        // other flag keeps the layout's defaults.
        when {
            "next" == flag -> {
                mDatabind.authCardInfo.setTitle(getString(R.string.next))
            }

            "update" == flag -> {
                mDatabind.authCardInfo.setTitle(getString(R.string.submit))
            }

            "add" == flag || "modify" == flag -> {
                mDatabind.btnOk.text = getString(R.string.submit)
            }
        }

        // Only starts the province request; the picker opens later, from handleCityResult.
        mDatabind.tvAccountOpeningAddress.clickWithTrigger {
            mViewModel.findAllProvince()
        }

        mDatabind.btnOk.clickWithTrigger { submitCard() }

        // Both camera and storage must be granted. Otherwise request code 100 is used, and the
        // answer comes back through onRequestPermissionsResult to onSucceed or onFailed.
        mDatabind.tvVerifyCard.clickWithTrigger {
            if (AndPermission.hasPermission(
                    this@SettleCardAuthActivity, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                openCamera()
            } else {
                WalletUtils.requestPermissions(
                    this@SettleCardAuthActivity, 100, this@SettleCardAuthActivity, android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }

        // Also fires when selectBankByName calls setSelection, so scanned banks update bankName
        // and selectedIndex the same way as manual picks.
        mDatabind.spinnerBank1.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val bank = mDatabind.spinnerBank1.adapter.getItem(position)
                bankName = bank as String
                selectedIndex = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.provincesResult.observe(this) { result ->
            handleProvincesResult(result)
        }

        mViewModel.cityResult.observe(this) { result ->
            handleCityResult(result)
        }

        mViewModel.debitCardResult.observe(this) { result ->
            handleDebitCardResult(result)
        }

    }

    /**
     * The prompt sits at index 0 ahead of the array entries, so spinner position i is array entry
     * i-1, and that position is what getBankCode maps.
     */
    private val bankNames: MutableList<String> = mutableListOf()
    private fun initBankSpinner() {
        val bankArray = resources.getStringArray(R.array.settle_card_bank)
        val list = bankArray.toList()
        bankNames.add(getString(R.string.select_bank))
        bankNames.addAll(list)
        val adapter = StringSpinnerAdapter(this, bankNames)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mDatabind.spinnerBank1.adapter = adapter
    }


    /**
     * Each check shows its own message or stops silently; only when all pass is the request sent.
     * The three booleans are derived from flag, so all are false for "next".
     */
    private fun submitCard() {
        // Looked up before the index check; position 0 would give "999", but that path returns
        // before the code is used.
        val bankCode = getBankCode(selectedIndex)
        if (selectedIndex == 0 ){
            MessageUtils.showToast(this@SettleCardAuthActivity, getString(R.string.chosen_card_bank))
            return
        }
        if (selectedProvince == null) {
            MessageUtils.showToast(this@SettleCardAuthActivity, getString(R.string.bank_tip))
            return
        }
        if (!WalletUtils.validatePhoneNumber(this@SettleCardAuthActivity, cardHolderName)) {
            return
        }
        if (!WalletUtils.validateThreeFields(
                this@SettleCardAuthActivity,
                cardNumber,
                bankCode,
                selectedCity!!.code
            )
        ) {
            return
        }
        if (selectedProvince?.code == null) return
        mViewModel.debitCard(
            cardHolderName,
            cardNumber,
            bankCode,
            selectedProvince!!.code!!,
            selectedCity!!.code!!,
            bankName,
            imageBase64,
            submitType,
            "update" == flag,
            "add" == flag, //添加
            "modify" == flag, //修改
            cardCode.toString()
        )
    }

    /**
     * Stores the provinces and fetches cities for the first one only. An empty list issues no city
     * request, so no picker appears.
     */
    private fun handleProvincesResult(result: ResultState<OpeningPlaces>) {
        parseState(result, { data: OpeningPlaces ->
            provinceCodeList = data.openingPlaces
            if (provinceCodeList.isNotEmpty()) {
                mViewModel.findCityByCode(provinceCodeList[0].code)
            }
        }, { error: AppException ->
            MessageUtils.showToast(this@SettleCardAuthActivity, error.errorMsg)
        })
    }

    /**
     * The picker gets every province but only the first province's cities. Its confirm callback is
     * the only place selectedProvince and selectedCity are set.
     */
    private fun handleCityResult(result: ResultState<OpeningPlaces>) {
        parseState(result, { cityData: OpeningPlaces ->
            ShowBankAddressDialog(provinceCodeList, cityData.openingPlaces, object : ShowBankAddressDialog.OnConfirmListener {
                override fun onConfirm(selectProvince: BankInfoBean, selectCity: BankInfoBean) {
                    selectedProvince = selectProvince
                    selectedCity = selectCity
                    // Names are joined without a separator.
                    mDatabind.tvAccountOpeningAddress.text = "${selectProvince.name}${selectCity.name}"
                }
            }).show(supportFragmentManager, "")

        }, { error: AppException ->
            MessageUtils.showToast(this@SettleCardAuthActivity, error.errorMsg)
        })
    }

    private fun handleDebitCardResult(result: ResultState<ApiResponse<Any>>) {
        parseState(result, { apiResponse: ApiResponse<Any> ->
            when (apiResponse.responseCode) {
                // Success: "next" marks the user logged in and opens MainActivity, and other flags
                // return RESULT_OK to the caller. finish() does not stop this block, so the card
                // number and bank are still read from the views and saved.
                0 -> {
                    if ("next" == flag) {
                        UserInfoUtils.setUserLogined(true)
                        startActivity(Intent(this, MainActivity::class.java))
                    } else {
                        setResult(RESULT_OK)
                    }
                    finish()
                    UserInfoUtils.setCardNo(cardNumber)
                    UserInfoUtils.setBankName(bankName)
                }
                4 -> showDialogForType()//开卡行不一致
                else -> MessageUtils.showToast(this@SettleCardAuthActivity, apiResponse.msg)
            }
        }, { error: AppException ->
            MessageUtils.showToast(this@SettleCardAuthActivity, error.errorMsg)
        })
    }

    /**
     * Continuing resubmits with submitType "N", rerunning every check in submitCard; going back
     * only closes the dialog.
     */
    private fun showDialogForType() {
        DialogUtils.showDialog(this, getString(R.string.alert_tip), "卡号与开户行不一致,是否继续提交", "继续", "返回修改",
            object : DialogUtils.DialogClickListener {
                override fun onPositiveListener(dialog: DialogInterface, which: DialogAction) {
                    submitType = "N"
                    submitCard()
                    dialog.dismiss()
                }

                override fun onNegativeListener(dialog: DialogInterface, which: DialogAction) {
                    dialog.dismiss()
                }

            })
    }

    /**
     * 打开相机（使用系统OCR）
     */
    private fun openCamera() {
        SystemOcrClient.getInstance().startDebitCardScan(this)
    }

    /**
     * The last-active time is refreshed for every returning result; only request code 400 with
     * RESULT_OK is handled as a scan.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UserInfoUtils.setLastActiveTime(System.currentTimeMillis())
        if (requestCode == 400 && resultCode == RESULT_OK) {
            handleOcrResult()
        }
    }

    /**
     * 处理OCR回调结果
     */
    private fun handleOcrResult() {
        // 检查OCR识别结果
        val bankResult = SystemOcrClient.getInstance().bankCardResult
        // These locals shadow the properties of the same name. The bankName property changes only
        // through the spinner listener, after selectBankByName moves the selection.
        val cardNumber = bankResult.bankCardNumber
        val bankName = bankResult.bankName
        val imagePath = SystemOcrClient.getInstance().picPath

        mDatabind.etCardNo.setText(WalletUtils.formatCardNumberSpaces(cardNumber))

        // With no bank name from the scan, the current spinner choice is kept.
        if (!bankName.isNullOrEmpty()) {
            selectBankByName(mDatabind.spinnerBank1, bankName)
        }
        // 加载相机图片
        loadCardImage(imagePath)
    }


    /**
     * 加载相机图片
     */
    private fun loadCardImage(imagePath: String) {
        // An empty path changes nothing, so an earlier image string stays in imageBase64.
        if (imagePath.isNotEmpty()) {
            var bmp = WalletUtils.decodeSampledBitmap(imagePath, 400, 800)
            //图片转成字节数组，压缩到200KB
            val bytes: ByteArray = WalletUtils.compressBitmapToBytes(bmp, 200 * 1024)
            //转为Hex字符串
            imageBase64 = Base64Util.bytesToHexString(bytes)
            mDatabind.tvVerifyCard.text = "已完成 >"
            //删除图片
            val file: File = File(imagePath)
            // The image file is deleted after encoding, so only the in-memory string remains.
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * 根据银行名称选择Spinner中的对应项
     */
    private fun selectBankByName(spinner: Spinner, bankName: String?) {
        val adapter = spinner.adapter
        val count = adapter.count
        for (i in 0 until count) {
            val item = adapter.getItem(i).toString()
            if (item.contains(bankName!!)) {
                spinner.setSelection(i, true)
                break
            }
        }
    }
    /**
     * The toast shows only for request 100. If any permission was denied permanently, a settings
     * dialog is created with code 200; execute and cancel are then called in turn.
     */
    override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
        if (requestCode == 100) {
            Toast.makeText(this@SettleCardAuthActivity, R.string.pls_set_permission, Toast.LENGTH_LONG).show()
        }
        //检测到禁止授予权限，跳至系统设置设置，开启权限
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions!!)) {
            val d = AndPermission.defineSettingDialog(this, 200)
            d.execute()
            d.cancel()
        }
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to AndPermission, which calls back onSucceed or onFailed on this
        // activity.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
        if (requestCode == 100) {
            openCamera()
        }
    }

    /**
     * Yes resumes the pending permission request and No cancels it; both close the dialog first.
     */
    override fun showRequestPermissionRationale(requestCode: Int, rationale: Rationale?) {
        AlertDialog.Builder(this).setTitle(R.string.alert_tip).setMessage(R.string.request_camera_permissions)
            .setPositiveButton(R.string.alert_yes) { dialog, which -> // 用户选择授权。
                dialog.cancel()
                rationale!!.resume()
            }.setNegativeButton(R.string.alert_no) { dialog, which -> // 用户选择不授权。
                dialog.cancel()
                rationale!!.cancel()
            }.show()
    }

    /**
     * Maps spinner position to a bank code: positions 1 to 15 each have one, e.g. position 3 gives
     * "104", and any other position gives "999". Keep the order in sync with
     * R.array.settle_card_bank.
     */
    private fun getBankCode(index: Int): String {
        return when (index) {
            1 -> "102"
            2 -> "103"
            3 -> "104"
            4 -> "105"
            5 -> "301"
            6 -> "302"
            7 -> "303"
            8 -> "304"
            9 -> "305"
            10 -> "306"
            11 -> "307"
            12 -> "308"
            13 -> "309"
            14 -> "310"
            15 -> "403"
            else -> "999"
        }
    }
}
