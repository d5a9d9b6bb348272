/*
 * Lets a merchant whose verification was refused capture the rejected photos again and resubmit
 * them. The comma-separated rejectPhoneTypes from the CustomerStatusBean extra decides which photo
 * sections are shown; when it is missing or blank, all four sections are shown. mPicType is set by
 * each button before any permission, camera, crop or OCR step, so each asynchronous result lands
 * in the matching field. The front, hand-held and bank-card photos go from the camera to the crop
 * screen and are stored as hex strings. The back side goes through SystemOcrClient and an EventBus
 * event, which also fills the validity dates and issuing authority. On submit the fields are
 * validated, then passed to the view model; any result posts RefreshAuthStatusEvent and closes the
 * screen.
 */
package com.talnerel.wallet.module.auth

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.util.parseState as handleResult
import app.result.Result2 as ResultState
import com.talnerel.base.core.iso8583.utils.Base64Util
import com.talnerel.base.util.DateTimeUtil
import com.talnerel.base.util.LogUtils
import com.talnerel.base.util.MessageUtils
import com.talnerel.http.common.event.RefreshAuthStatusEvent
import com.talnerel.http.entity.CustomerStatusBean
import com.talnerel.http.entity.ocr.IDCardResult
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.activity.ClipPictureActivity
import com.talnerel.wallet.bean.Event
import com.talnerel.wallet.camera.system.SystemOcrClient
import com.talnerel.wallet.databinding.ActAuthUploadPicBinding
import com.talnerel.wallet.ext.openCamera
import com.talnerel.wallet.ext.requestPermissions
import com.talnerel.wallet.util.WalletUtils
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.yanzhenjie.permission.RationaleListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @describe : 审核被拒后，重新上传证件及结算卡照片
 */
class AuthUploadRefusePicActivity : BaseActivity<AuthUploadRefusePicViewModel, ActAuthUploadPicBinding>(), PermissionListener {

    /**
     * Type keys for the four photos. The code compares them by toString(), which for an enum is
     * the constant name, such as "IDCARDFRONT", so rejectPhoneTypes must hold these names. desc is
     * only a constructor parameter, not a property, so the toasts below show the constant name.
     */
    enum class ErrorType(desc: String) {
        IDCARDFRONT("身份证正面照"),
        IDCARDBACK("身份证反面照"),
        CARDARM("手持身份证照"),
        SETTLE("结算卡正面照")
    }

    /**
     * Which photo the current capture is for. Every callback (permission grant, crop result,
     * storage path) branches on it, so it must be set before the flow starts.
     */
    private var mPicType : String = ""
    /**
     * Start of ID validity as yyyyMMdd. It is filled either by validation from the typed date or
     * by the OCR event.
     */
    private var mStartDate:String = ""
    /**
     * End of ID validity as yyyyMMdd, or the literal "长期" when the long-term box is checked or OCR
     * reports it.
     */
    private var mEndDate:String = ""
    /**
     * Issuing authority, set only by the OCR event for the back side; otherwise it is submitted
     * empty.
     */
    private var mIssuedBy:String = ""

    private var rationaleListener: RationaleListener ?= null
    private var customerStatus: CustomerStatusBean? = null
    /**
     * Photo types the server rejected. It starts as an empty list, so without the intent extra no
     * section is shown and validation asks for nothing.
     */
    private var mRejectTypes: MutableList<String>? = ArrayList()

    /**
     * The four image fields hold Base64Util.bytesToHexString output of the final image bytes, and
     * stay empty until that photo is captured.
     */
    private var cardArmImage: String = "" // 手持身份证照片
    private var idCardFrontImage: String = "" // 身份证正面照片
    private var idCardBackImage: String = "" // 身份证反面照片
    private var settleCardImage: String = ""// 银行卡照片

    override fun layoutId(): Int {
        return R.layout.act_auth_upload_pic
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.tbTitle.findViewById<TextView>(R.id.tv_title)!!.text = "认证商户"
        // Needed so handleImageBack receives the OCR result; it is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
        SystemOcrClient.getInstance().attach(this)
        // Highlights the expiry field in the primary color while the long-term option is checked
        // and returns it to black otherwise. Validation ignores the typed end date when the box is
        // checked.
        mDatabind.rbLongTerm.setOnCheckedChangeListener { _, isChecked ->
            mDatabind.idIdcardExpirydateTv.setTextColor(
                ContextCompat.getColor(
                    this@AuthUploadRefusePicActivity,
                    if (isChecked) R.color.colorPrimary else android.R.color.black
                )
            )
        }
        val intent = intent
        // The extra is read twice: once to test for null and once to cast it to
        // CustomerStatusBean.
        if (null != intent?.getSerializableExtra("customerLevelInfo")) {
            customerStatus = intent?.getSerializableExtra("customerLevelInfo") as CustomerStatusBean
        }
        if (null != customerStatus) {
            // Splits on commas and drops blank pieces; for example, "IDCARDBACK,,SETTLE" becomes
            // [IDCARDBACK, SETTLE].
            mRejectTypes = customerStatus!!.rejectPhoneTypes?.split(",")?.filter { it.isNotBlank() }?.toMutableList()
            // A null or empty reject list means all four photos are requested again.
            if(mRejectTypes == null || mRejectTypes!!.isEmpty()){
                mRejectTypes = ArrayList<String>()
                mRejectTypes?.add(ErrorType.IDCARDFRONT.toString())
                mRejectTypes?.add(ErrorType.IDCARDBACK.toString())
                mRejectTypes?.add(ErrorType.CARDARM.toString())
                mRejectTypes?.add(ErrorType.SETTLE.toString())
            }
            // Only sections named in the list are made visible. The back-side section also reveals
            // both validity date fields, because validation requires them for that type.
            mRejectTypes?.let {
                if(it.contains(ErrorType.IDCARDFRONT.toString())){
                    mDatabind.rlFrontPic.visibility = View.VISIBLE
                }
                if(it.contains(ErrorType.IDCARDBACK.toString())){
                    mDatabind.rlBackPic.visibility = View.VISIBLE
                    mDatabind.validStartDate.visibility = View.VISIBLE
                    mDatabind.validEndDate.visibility = View.VISIBLE
                }
                if(it.contains(ErrorType.CARDARM.toString())){
                    mDatabind.rlHoldPic.visibility = View.VISIBLE
                }
                if(it.contains(ErrorType.SETTLE.toString())){
                    mDatabind.rlBankPic.visibility = View.VISIBLE
                }
            }

            // Shows the server's audit description when present, else a generic prompt.
            if(!TextUtils.isEmpty(customerStatus?.auditDesc)){
                mDatabind.tvAuditDesc.setText(customerStatus?.auditDesc)
            }else{
                mDatabind.tvAuditDesc.setText("请您上传下列所需图片")
            }
        }

        bindClickListeners()
    }

    /**
     * Every upload result emitted by the view model goes to handleUploadResult, which ends the
     * screen.
     */
    override fun createObserver() {
        mViewModel.getResultLiveData().observe(this) { m ->
            handleUploadResult(m)
        }
    }

    private fun bindClickListeners() {
        mDatabind.tbTitle.findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener { v -> onBackClick(v) }
        mDatabind.btnUpFrontImg.setOnClickListener { v -> onCameraFrontClick(v) }
        mDatabind.btnUpBackImg.setOnClickListener { v -> onCameraBackClick(v) }
        mDatabind.btnUpSelfImg.setOnClickListener { v -> onCameraArmClick(v) }
        mDatabind.btnUpBankImg.setOnClickListener { v -> onSettleCardClick(v) }
        mDatabind.btnNext.setOnClickListener { v -> onSubmitClick(v) }
    }

    private fun onBackClick(v: View?) {
        finish()
    }

    /**
     * mPicType is set first because, if permission must be requested, onSucceed reads it later to
     * choose the file name.
     */
    private fun onCameraFrontClick(v: View?) {
        setPicType(ErrorType.IDCARDFRONT.toString())
        if (!AndPermission.hasPermission(
                this@AuthUploadRefusePicActivity,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // Request code 302 is what onSucceed and onFailed check; all four buttons use it.
            requestPermissions(
                302,
                rationaleListener,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            // The file name must match the one startClipPicture builds for IDCARDFRONT, or the
            // crop screen reads another file.
            openCamera(
                this@AuthUploadRefusePicActivity,
                "id_card_front.jpg",
                cameraLauncher
            )
        }
    }

    /**
     * The back side does not use the camera launcher. It starts an OCR scan, and the result comes
     * back as an EventBus event handled in handleImageBack.
     */
    private fun onCameraBackClick(v: View?) {
        setPicType(ErrorType.IDCARDBACK.toString())
        if (!AndPermission.hasPermission(
                this@AuthUploadRefusePicActivity,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            requestPermissions(
                302,
                rationaleListener,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            val systemOcrClient: SystemOcrClient = SystemOcrClient.getInstance()
            systemOcrClient.startIdCardScan("back")
        }
    }

    private fun onCameraArmClick(v: View?) {
        setPicType(ErrorType.CARDARM.toString())
        if (!AndPermission.hasPermission(
                this@AuthUploadRefusePicActivity,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            requestPermissions(
                302,
                rationaleListener,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            openCamera(
                this@AuthUploadRefusePicActivity,
                "id_card.jpg",
                cameraLauncher
            )
        }
    }

    /** 相机_结算卡 */
    private fun onSettleCardClick(v: View?) {
        setPicType(ErrorType.SETTLE.toString())
        if (!AndPermission.hasPermission(
                this@AuthUploadRefusePicActivity,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            requestPermissions(
                302,
                rationaleListener,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            openCamera(
                this@AuthUploadRefusePicActivity,
                "settle_card.jpg",
                cameraLauncher
            )
        }
    }

    private fun onSubmitClick(v: View) {

        // Stops on the first missing or invalid field, with a toast explaining which one.
        if (!validateUploadData()){
            return
        }
        //1.身份证正面   2.身份证反面   3.手持身份证   4.银行卡
        mViewModel.requestUploadImage(idCardFrontImage, idCardBackImage,
            cardArmImage, settleCardImage,getStartDate(), getEndDate(), getIssuedBy())
    }

    /**
     * Public setter for the capture type; each camera button calls it before starting its flow.
     */
    fun setPicType(type :String){
        mPicType = type
    }

    /**
     * Checks run in a fixed order: front, back plus dates, hand-held, then bank card. Only types
     * listed in mRejectTypes are required. As a side effect, the back-side branch rewrites
     * mStartDate and mEndDate from the text fields.
     */
    private fun validateUploadData(): Boolean {
        if(mRejectTypes == null){
            MessageUtils.showToast(this@AuthUploadRefusePicActivity, "没有需要上传的照片")
            return false
        }

        // A missing photo counts only when its type is in the reject list.
        if (TextUtils.isEmpty(idCardFrontImage) && mRejectTypes!!.contains(ErrorType.IDCARDFRONT.toString())) {
            MessageUtils.showToast(this@AuthUploadRefusePicActivity, "请上传"+ErrorType.IDCARDFRONT.name)
            return false
        }

        // If either date fails to parse, the exception is printed, a toast is shown and the check
        // fails before the hand-held and bank-card checks.
        try {
            // Dates are checked only when the back side is requested, since only then are the date
            // fields visible.
            if ( mRejectTypes!!.contains(ErrorType.IDCARDBACK.toString())){

                if(TextUtils.isEmpty(idCardBackImage)){
                    MessageUtils.showToast(this@AuthUploadRefusePicActivity, "请上传"+ErrorType.IDCARDBACK.name)
                    return false
                }

                val startdt: String = mDatabind.etValidStartDate.text.toString()
                if (TextUtils.isEmpty(startdt)) {
                    MessageUtils.showToast(this@AuthUploadRefusePicActivity, "身份证开始日期不能位空")
                    return false
                }
                // Converts typed dates from yyyy-MM-dd to yyyyMMdd; for example, "2020-03-15"
                // becomes "20200315". Text that does not parse throws and is handled by the catch
                // below.
                val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
                val date = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                val start = date.parse(startdt)
                mStartDate = format.format(start)
                var enddt = ""
                // When the long-term box is checked, the typed end date is ignored and "长期" is
                // stored instead.
                if (mDatabind.rbLongTerm.isChecked) {
                    enddt = "长期"
                } else {
                    val enddt1: String = mDatabind.idIdcardExpirydateTv.text.toString()
                    val endDate = date.parse(enddt1)
                    enddt = format.format(endDate)
                }
                mEndDate = enddt

                // The expiry check is skipped for "长期". Otherwise the check fails when
                // WalletUtils.isGreaterThan reports the current date as greater than mEndDate.
                if (!TextUtils.isEmpty(mEndDate) && "长期" != mEndDate) {
                    if (WalletUtils.isGreaterThan(DateTimeUtil.getCurrentDate(), mEndDate)) {
                        MessageUtils.showToast(this@AuthUploadRefusePicActivity, "您的身份证有效期已过，请更改后再进行实名认证")
                        return false
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
            MessageUtils.showToast(this@AuthUploadRefusePicActivity, "请选择正确的身份证日期")
            return false
        }

        // The hand-held and bank-card checks run only after the date block has passed.
        if (TextUtils.isEmpty(cardArmImage) && mRejectTypes!!.contains(ErrorType.CARDARM.toString())) {
            MessageUtils.showToast(this@AuthUploadRefusePicActivity, "请上传"+ErrorType.CARDARM.name)
            return false
        }

        if (TextUtils.isEmpty(settleCardImage) && mRejectTypes!!.contains(ErrorType.SETTLE.toString())) {
            MessageUtils.showToast(this@AuthUploadRefusePicActivity, "请上传"+ErrorType.SETTLE.name)
            return false
        }

        return true
    }

    /**
     * Registered as a property initializer, so it is in place before the activity starts, as
     * registerForActivityResult requires. A canceled capture is ignored.
     */
    private val cameraLauncher =  registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
        if(it.resultCode == RESULT_OK){
            val data = it.data
            startClipPicture(data)
        }
    }

    /**
     * Receives the cropped image; a canceled crop leaves the current field unchanged.
     */
    private val clipLauncher =  registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
        if(it.resultCode == RESULT_OK){
            val data = it.data
            onClipPicResult2(data)
        }
    }

    /** 启动裁剪图片  */
    private fun startClipPicture(data: Intent?) {
        // Without mounted external storage, no crop is started and the captured photo is not used.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            MessageUtils.showToast(this, "未找到存储卡，无法存储照片！")
            return
        }
        var picPath = ""
        // These file names must match the ones given to openCamera for each type. The
        // crop screen reads the photo from this path. An unknown mPicType leaves the path empty.
        if(mPicType == ErrorType.CARDARM.toString()){
            picPath = File(
                getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "id_card.jpg"
            ).absolutePath
        }else{
            if(mPicType == ErrorType.IDCARDFRONT.toString()) {
                picPath = File(
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "id_card_front.jpg"
                ).absolutePath
            }else{
                if(mPicType == ErrorType.IDCARDBACK.toString()) {
                    picPath = File(
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "id_card_back.jpg"
                    ).absolutePath
                }else{
                    if(mPicType == ErrorType.SETTLE.toString()) {
                        picPath = File(
                            getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                            "settle_card.jpg"
                        ).absolutePath
                    }
                }
            }

        }

        try {
            // Launch failures are only printed, so a failed launch leaves the field empty and
            // validation catches it later.
            val intent = Intent(this, ClipPictureActivity::class.java)
            intent.putExtra("path", picPath)
            clipLauncher.launch(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onClipPicResult2(data: Intent?) {
        // The crop screen must return its bytes in the "bitmap" extra; a null intent or a missing
        // extra makes the !! throw.
        val bit_bytes: ByteArray? = data?.getByteArrayExtra("bitmap")
        val bitmap: Bitmap = BitmapFactory.decodeByteArray(bit_bytes, 0, bit_bytes!!.size)
        // The same bytes are both hex-encoded for upload and decoded for the preview of the type
        // chosen by mPicType.
        if(mPicType == ErrorType.CARDARM.toString()){
            cardArmImage = Base64Util.bytesToHexString(bit_bytes)
            mDatabind.ivIdHandPop.setImageBitmap(bitmap)
        }else{
            if(mPicType == ErrorType.IDCARDFRONT.toString()) {
                idCardFrontImage = Base64Util.bytesToHexString(bit_bytes)
                mDatabind.ivIdPopA.setImageBitmap(bitmap)
            }else{
                if(mPicType == ErrorType.IDCARDBACK.toString()) {
                    idCardBackImage = Base64Util.bytesToHexString(bit_bytes)
                    mDatabind.ivIdPopB.setImageBitmap(bitmap)
                }else{
                    if(mPicType == ErrorType.SETTLE.toString()) {
                        settleCardImage = Base64Util.bytesToHexString(bit_bytes)
                        mDatabind.ivIdBankPop.setImageBitmap(bitmap)
                    }
                }
            }
        }
    }

    /**
     * Success and error both post RefreshAuthStatusEvent and close the screen, so the caller
     * reloads its status either way; an error also shows its message first.
     */
    private fun handleUploadResult(m :ResultState<Any>){
        handleResult(m, onSuccess = {
            EventBus.getDefault().post(RefreshAuthStatusEvent())
            finish()
        }, onError = {
            WalletUtils.showSnackbarOnContent(this@AuthUploadRefusePicActivity, it.errorMsg)
            EventBus.getDefault().post(RefreshAuthStatusEvent())
            finish()
        })
    }


    /** 身份证有效期开始日期  */
    fun getStartDate(): String {
        return mStartDate
    }

    /** 身份证有效期结束日期  */
    fun getEndDate(): String {
        // Returns yyyyMMdd or "长期", as set by validation or OCR.
        return mEndDate
    }

    /** 发证机关  */
    fun getIssuedBy(): String {
        return mIssuedBy
    }

    /**
     * Runs on the main thread because it updates views. Only events with code 16 are handled; all
     * others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleImageBack(eventFromActivity: Event<*>) {
        // 身份证反面识别结果回调
        if (eventFromActivity.code == 16) {
            try {
                // Reads the result stored on the shared SystemOcrClient singleton, not from the
                // event itself.
                val idCardResult: IDCardResult? = SystemOcrClient.getInstance().idCardResult
                if (null != idCardResult) {
                    mStartDate = idCardResult.startDate ?: ""
                    mEndDate = idCardResult.endDate ?: ""
                    // OCR gives yyyyMMdd; for example, "20300101" is shown as "2030-01-01". An
                    // empty or unparsable start date throws here, and the catch skips everything
                    // below, including the image.
                    mDatabind.etValidStartDate.setText(
                        SimpleDateFormat(
                            "yyyy-MM-dd"
                        ).format(SimpleDateFormat("yyyyMMdd").parse(mStartDate))
                    )
                    if (!TextUtils.isEmpty(mEndDate)) {
                        // A "长期" end date checks the long-term box instead of filling the date
                        // field.
                        if ("长期" == mEndDate) {
                            mDatabind.rbLongTerm.isChecked = true
                            mDatabind.idIdcardExpirydateTv.setTextColor(
                                ContextCompat.getColor(
                                    this@AuthUploadRefusePicActivity,
                                    R.color.colorPrimary
                                )
                            )
                        } else {
                            mDatabind.idIdcardExpirydateTv.setText(
                                SimpleDateFormat(
                                    "yyyy-MM-dd",
                                    Locale.CHINA
                                ).format(SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(mEndDate))
                            )
                            mDatabind.idIdcardExpirydateTv.setTextColor(
                                ContextCompat.getColor(
                                    this@AuthUploadRefusePicActivity,
                                    android.R.color.black
                                )
                            )
                        }
                    }
                    LogUtils.debug(
                        "signDate",
                        "signDate = $mStartDate,expiryDate = $mEndDate"
                    )
                    // The issuing authority is known only from OCR; submission sends mIssuedBy as
                    // it stands.
                    mIssuedBy = idCardResult.issuedBy ?: ""

                    //收到事件后，获取图片
                    val path: String = SystemOcrClient.getInstance().picPath
                    idCardBackImage = path
                    // WalletUtils is asked for a bitmap sampled against 400 by 800 pixels, and for
                    // bytes compressed to a 200 * 1024 = 204800 byte limit. The hex of those bytes
                    // replaces the file path stored just above.
                    val bitmap = WalletUtils.decodeSampledBitmap(path, 400, 800)
                    mDatabind.ivIdPopB.setImageBitmap(bitmap)
                    val imageBytes = WalletUtils.compressToLimit(bitmap, 200 * 1024)
                    idCardBackImage = Base64Util.bytesToHexString(imageBytes)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }


    /**
     * Resumes the flow after a grant, choosing the file name from mPicType to match the button
     * handlers. An unknown type does nothing.
     */
    override fun onSucceed(requestCode: Int, grantedPermissions: MutableList<String>) {
        if (requestCode == 302) {
            var photoFileName = ""
            if(mPicType == ErrorType.IDCARDFRONT.toString()) {
                photoFileName = "id_card_front.jpg"
            }else{
                // After a grant for the back side, the OCR scan starts instead of the camera, as
                // in onCameraBackClick.
                if(mPicType == ErrorType.IDCARDBACK.toString()) {
                    val systemOcrClient: SystemOcrClient = SystemOcrClient.getInstance()
                    systemOcrClient.startIdCardScan("back")
                    return
                }else{
                    if(mPicType == ErrorType.CARDARM.toString()) {
                        photoFileName =  "id_card.jpg"
                    }else{
                        if(mPicType == ErrorType.SETTLE.toString()) {
                            photoFileName = "settle_card.jpg"
                        }else{
                            return
                        }
                    }
                }
            }
            openCamera(this, photoFileName, cameraLauncher)
        }
    }

    /**
     * A denied request only shows a toast, and mPicType keeps its value until the next button
     * press.
     */
    override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
        if (requestCode == 302) {
            MessageUtils.showToast(this, getString(R.string.permission_forbidden))
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the system result to AndPermission with this activity as the PermissionListener;
        // this is how onSucceed and onFailed are reached.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onDestroy() {
        // Matches the register call in initView, so no events are delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
