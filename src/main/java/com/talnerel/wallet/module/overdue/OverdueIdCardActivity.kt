/*
 * Collects the data for an identity-card update and sends it to the view model. The front and back
 * of the card are read by the OCR client, whose results reach the EventBus handlers. The hand-held
 * photo is taken with the camera, cropped in ClipPictureActivity and returned through
 * onActivityResult. The issue and expiry dates come from OCR or from pickers, and the device
 * location comes from LocationHelper. Each source fills its own string field: hex images, dates,
 * issuer and location. submit only sends them once every field is non-empty, so the order of the
 * user's steps does not matter.
 */
package com.talnerel.wallet.module.overdue

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.baidu.location.BDLocation
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.talnerel.base.core.iso8583.utils.Base64Util
import com.talnerel.base.util.DateTimeUtil
import com.talnerel.base.util.LoadingUtils
import com.talnerel.base.common.utils.ToastUtils
import com.talnerel.http.common.event.MessageEvent
import com.talnerel.http.loc.LocationHelper
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.activity.ClipPictureActivity
import com.talnerel.wallet.bean.Event
import com.talnerel.wallet.camera.system.SystemOcrClient
import com.talnerel.wallet.databinding.ActivityUpdateidcardBinding
import com.talnerel.wallet.ext.clickWithTrigger
import com.talnerel.wallet.imageload.ImageLoader
import com.talnerel.wallet.util.DialogUtil
import com.talnerel.wallet.util.WalletUtils
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RationaleListener
import app.util.parseState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Acts as its own RationaleListener, so denied camera or location requests show the dialog in
 * showRequestPermissionRationale. It is also the LocationHelper callback target, so fixes arrive
 * in onLocationSuc.
 */
class OverdueIdCardActivity : BaseActivity<OverdueIdCardViewModel, ActivityUpdateidcardBinding>(), RationaleListener, LocationHelper.LocationCallBack {
    override fun layoutId(): Int =  R.layout.activity_updateidcard

    /**
     * The OCR client is attached before any scan can be started. requestLocation also registers
     * this activity on EventBus, which the scan result handlers need. requestCustomer starts the
     * load whose result fills legalPerson and identityNo in createObserver.
     */
    override fun initView(savedInstanceState: Bundle?) {
        SystemOcrClient.getInstance().attach(this)
        requestLocation()
        requestCustomer()
        // A checked long-term box shows the end date in the main colour, and an unchecked box
        // shows it in black; submit reads the box, not the colour.
        mDatabind.cbUpdateLongTerm.setOnCheckedChangeListener { _, isChecked -> mDatabind.tvUpdateEnd.setTextColor(if (isChecked) ContextCompat.getColor(this@OverdueIdCardActivity,R.color.color_main_color) else ContextCompat.getColor(this@OverdueIdCardActivity,android.R.color.black)) }
        mDatabind.ivUpdateFront.clickWithTrigger {
            imageType= "FRONT"
            // The front scan runs only when camera and storage are both granted. Otherwise the
            // permissions are requested with code 302, which showRequestPermissionRationale treats
            // as the photo case.
            if (AndPermission.hasPermission(
                    this@OverdueIdCardActivity,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) scanFrontIdCard() else WalletUtils.requestPermissions(
                this@OverdueIdCardActivity,
                302,
                this@OverdueIdCardActivity,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
        mDatabind.ivUpdateBack.clickWithTrigger {
            imageType= "BACK"
            if (AndPermission.hasPermission(this@OverdueIdCardActivity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            scanBackIdCard()
                            return@clickWithTrigger
                        }
                        WalletUtils.requestPermissions(
                            this@OverdueIdCardActivity,
                            302,
                            this@OverdueIdCardActivity,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
        }
        mDatabind.ivUpdateHand.clickWithTrigger {
            imageType = "HAND"
            if (AndPermission.hasPermission(this@OverdueIdCardActivity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // The photo file name is the same one the 102 branch looks for under
                            // the external storage root when imageType is HAND. The returned Uri
                            // is kept as the fallback if that file is missing.
                            handUri = WalletUtils.takePhone(
                                this@OverdueIdCardActivity,
                                "id_card.jpg",
                                Environment.getExternalStorageDirectory()
                            )
                            return@clickWithTrigger
                        }
                        WalletUtils.requestPermissions(
                            this@OverdueIdCardActivity,
                            302,
                            this@OverdueIdCardActivity,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
        }

        mDatabind.btnUpdateSubmit.clickWithTrigger { submit() }
        mDatabind.llUpdateStart.clickWithTrigger { showStartDatePicker() }
        mDatabind.llUpdateEnd.clickWithTrigger { showExpiryDatePicker() }
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.customerLiveData.observe(
            this
        ){
            // On success the name and ID number are shown and also kept in fields, because submit
            // checks those fields rather than the edit texts.
            parseState(it, {
                mDatabind.etUpdateName.setText(it.legalPerson)
                mDatabind.llUpdatePerson.visibility = View.VISIBLE
                mDatabind.etUpdateIdNo.setText(it.identityNo)
                legalPerson = it.legalPerson
                identityNo = it.identityNo
            }, {
                ToastUtils.showToast(this, it.errorMsg)
            })
        }
        mViewModel.updateLiveData.observe(
            this
        ){
            // A successful update shows a dialog whose confirm button closes the activity.
            parseState(it, {
                DialogUtil.showSimpleDialog(
                    this@OverdueIdCardActivity,
                    getString(R.string.tip),
                    getString(R.string.update_success_wait),
                    getString(R.string.enter)
                ) { _, _ ->
                    finish()
                }
            }, {
                ToastUtils.showToast(this, it.errorMsg)
            })
        }
    }

    /**
     * Declared lateinit and assigned only by the hand-photo click; branch 102 checks isInitialized
     * before reading it.
     */
    lateinit var  handUri: Uri
    /**
     * The four location fields stay empty until onLocationSuc, and isLocationValid requires all of
     * them, so submit is blocked until a usable fix arrives.
     */
    private var latitude = ""
    private var longitude = ""
    private var cityCode = ""
    private var addressStr =""
    var legalPerson = ""
    var identityNo = ""
    private var filePath = ""
    /**
     * Hex text of the compressed front image, set only by onMessageEvent.
     */
    private var frontImageHex = ""
    var imageType = "" //上传身份证类型，FRONT:正面，BACK;反面(身份证国微面)，HAND（手持）
    /**
     * Holds the OCR yyyyMMdd value at first, but submit overwrites it from the start-date text
     * view before sending.
     */
    private var startDate = ""
    private var expiryDate = ""
    /**
     * Hex text of the compressed back image, set only by handleImageBack.
     */
    private var backImageHex = ""
    private var issuedBy = ""
    /**
     * Hex text of the cropped hand-held photo, set only in the 103 branch while imageType is HAND.
     */
    private var handImageHex = ""

    /**
     * Code 101 is a picked image, 102 a camera shot and 103 the cropped result; any result code 0
     * (a cancel) is dropped before dispatch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 0) {
            return
        }
        when (requestCode) {
            101-> {
                // Both the intent and its Uri are asserted non-null, so a result without data
                // throws here.
                val uri = data!!.data!!
                var picturePath: String? = null
                // A Uri with an authority is resolved to a file path through its DATA column; one
                // without an authority has its path used directly.
                if (!TextUtils.isEmpty(uri.authority)) {
                    // 查询选择图片
                    val cursor = contentResolver.query(
                        uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null
                    )
                    // 返回 没找到选择图片
                    if (null == cursor) {
                        return
                    }
                    // 光标移动至开头 获取图片路径
                    val dataIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    // An empty cursor or a missing DATA column ends the handling without starting
                    // the crop.
                    if (!cursor.moveToFirst() || dataIdx < 0) {
                        cursor.close()
                        return
                    }
                    picturePath = cursor.getString(dataIdx)
                    cursor.close()
                } else {
                    picturePath = uri.path
                }
                val cropIntent = Intent(this, ClipPictureActivity::class.java)
                //将照片的地址发送给剪切功能
                cropIntent.putExtra("path", picturePath)
                // The crop screen answers with code 103, which the branch below handles.
                startActivityForResult(cropIntent, 103)

            }
            102 -> {
                var imgPath = ""
                // Nothing is read unless external storage is mounted; otherwise a toast is shown.
                if ( Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    // Only HAND and BACK map to a file. For any other imageType, imgPath stays
                    // empty, so the missing-file path below is taken.
                    when(imageType){
                        "HAND"  ->{
                            val path1 = Environment.getExternalStorageDirectory().toString() + "/id_card.jpg"
                            imgPath = path1
                        }
                        "BACK"  ->{
                            val path2 = Environment.getExternalStorageDirectory().toString() + "/id_card_back.jpg"
                            imgPath =path2
                        }
                    }
                    val file = File(imgPath)
                    // When the expected file is absent, the path is looked up through handUri
                    // instead. If handUri was never assigned, a toast is shown and the handling
                    // stops.
                    if (!file.exists()) {
                        if (!::handUri.isInitialized) {
                            ToastUtils.showToast(
                                this,
                                resources.getString(R.string.picture_not_exist)
                            )
                            return
                        }
                        val cursor = contentResolver.query(
                            handUri,
                            arrayOf(MediaStore.Images.Media.DATA),
                            null,
                            null,
                            null
                        )
                        if (cursor != null) {
                            cursor.moveToFirst()
                            val idx =
                                cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                            imgPath = cursor.getString(idx)
                            cursor.close()
                        }
                    }
                    try {
                        // The chosen path goes to the crop screen, and any exception thrown while
                        // starting it is only printed.
                        intent = Intent(this, ClipPictureActivity::class.java)
                        // 对于本地照片，存入照片路径
                        intent.putExtra("path", imgPath)
                        startActivityForResult(intent, 103)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    ToastUtils.showToast(
                        this,
                        resources.getString(R.string.no_sd)
                    )
                }
            }
            103-> {
                // The crop screen returns raw image bytes under "bitmap". They are decoded and
                // always shown in the hand-held image view.
                val bytes_img = data!!.getByteArrayExtra("bitmap")!!
                val bmp_img =
                    BitmapFactory.decodeByteArray(bytes_img, 0, bytes_img.size)
                mDatabind.ivUpdateHand.run {
                    setImageBitmap(bmp_img)
                }
                // The bitmap is recompressed with the argument 100*1024 (102400) before hex
                // encoding, the same call and argument used for the front and back images.
                val bytes: ByteArray = WalletUtils.compressBitmapToBytes(bmp_img, 100*1024)
               // Only a HAND crop stores its bytes; for other types the preview changes but no
               // field is written.
               when(imageType){
                   "HAND" -> handImageHex = Base64Util.bytesToHexString(bytes)
               }
            }
        }
    }


    /**
     * The front scan's outcome is expected in onMessageEvent, which fills frontImageHex and the
     * front preview.
     */
    private fun scanFrontIdCard() {
        SystemOcrClient.getInstance().startIdCardScan("front")

    }

    /**
     * The back scan's outcome is expected in handleImageBack under event code 16.
     */
    private fun scanBackIdCard() {
        SystemOcrClient.getInstance().startIdCardScan("back")
    }

    /**
     * The loading dialog stays up until onLocationSuc receives a fix that passes isLocationValid.
     */
    private fun startLocating() {
        LoadingUtils.showLoading(this, null, 0, 60)
        LocationHelper.getInstance().start()
    }

    /**
     * The picked date is written as yyyy-MM-dd, the format submit parses. Picking a date also
     * unchecks long-term, so the typed date is used unless the box is checked again.
     */
    private fun showExpiryDatePicker() {
        TimePickerBuilder(
            this
        ) { date, _ ->
            mDatabind.tvUpdateEnd.setText(
                SimpleDateFormat(
                    "yyyy-MM-dd", Locale.CHINA
                ).format(date)
            )
            mDatabind.tvUpdateEnd.setTextColor(ContextCompat.getColor(this, android.R.color.black))
            mDatabind.cbUpdateLongTerm.isChecked = false
        }.build().show()
    }

    /**
     * Writes the start date as yyyy-MM-dd into the text view that submit reads as the issue date.
     */
    private fun showStartDatePicker() {
        TimePickerBuilder(
            this
        ) { date, _ ->
            mDatabind.tvUpdateStart.setText(
                SimpleDateFormat(
                    "yyyy-MM-dd", Locale.CHINA
                ).format(date)
            )
        }.build().show()
    }

    /**
     * Checks run in a fixed order: name and ID, front image, start date, back image, hand photo,
     * location, then expiry. The first failure shows a toast and returns without sending anything.
     */
    private fun submit() {
        if (TextUtils.isEmpty(legalPerson) || TextUtils.isEmpty(
                identityNo
            )
        ) {
            ToastUtils.showToast(this, "请识别身份证人面像")
            return
        }
        if (TextUtils.isEmpty(frontImageHex)) {
            ToastUtils.showToast(this, "请识别身份证人面像")
            return
        }
        // 校验身份证国徽面的签发日期及图片
        if (TextUtils.isEmpty(getSindateStr())
        ) {
            ToastUtils.showToast(this, "请识别身份证国徽面")
            return
        }
        if (TextUtils.isEmpty(backImageHex)) {
            ToastUtils.showToast(this, "请识别身份证国徽面")
            return
        }
        if (TextUtils.isEmpty(handImageHex)) {
            ToastUtils.showToast(this, "请上传本人手持身份证照片")
            return
        }
        // onLocationFail has an empty body, so an invalid location simply stops the submit.
        if (!this.isLocationValid) {
            onLocationFail("")
            return
        }
        // 证件日期转换为yyyyMMdd格式
        startDate = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(
            SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(
                getSindateStr()
            )
        )
        // A checked long-term box sends the long-term marker instead of a date; otherwise the
        // end-date text is required and reformatted the same way as the start date.
        expiryDate = if (mDatabind.cbUpdateLongTerm.isChecked) {
            "长期"
        } else {
            if (TextUtils.isEmpty(getExpiryDateStr())) {
                ToastUtils.showToast(this, "身份证结束日期不能为空")
                return
            }
            SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(
                SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(
                    getExpiryDateStr()
                )
            )
        }
        if (expiryDate.isEmpty()) {
            ToastUtils.showToast(this, "身份证到期时间不能为空")
            return
        }
        // Only a real date is compared. If WalletUtils.isGreaterThan reports the current date as
        // greater than expiryDate, the card is treated as expired and nothing is sent.
        if (expiryDate != "长期"
            && WalletUtils.isGreaterThan(DateTimeUtil.getCurrentDate(), expiryDate)
        ) {
            ToastUtils.showToast(this, "您的身份证有效期已过，请更改后再进行实名认证")
            return
        }
        // The argument order must match updateCustomerPicAndInfo's parameters, since all of them
        // are plain strings and a swap would not be caught by the compiler.
        mViewModel.updateCustomerPicAndInfo(frontImageHex, backImageHex, handImageHex, legalPerson, addressStr, identityNo, startDate, expiryDate, issuedBy, latitude, longitude, cityCode)
    }

    /**
     * Valid only when latitude, longitude, address and city code are all non-empty and the city
     * code is not "0".
     */
    private val isLocationValid: Boolean
        get() = !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(addressStr) && !TextUtils.isEmpty(cityCode) && cityCode != "0"

    /**
     * Registration is guarded because EventBus throws if the same subscriber is registered twice.
     */
    private fun requestLocation() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        LocationHelper.getInstance().setCallBack(this)
        if (AndPermission.hasPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            // On newer systems with GPS off, the GPS prompt is opened instead of starting
            // location, so no fix is requested on that path here.
            if (LocationHelper.greaterThanP() && !LocationHelper.isOPenGPS(this)) {
                LocationHelper.openGps(this)
            } else {
                startLocating()
            }
        } else {
            // Code 301 marks the location request, so showRequestPermissionRationale can tell it
            // apart from the photo request 302.
            WalletUtils.requestPermissions(
                this,
                301,
                this,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }

    }

    /**
     * Coordinates are stored as strings, and the loading dialog is dismissed only when all four
     * fields pass isLocationValid.
     */
    override fun onLocationSuc(location: BDLocation) {
        latitude = location.latitude.toString()
        longitude = location.longitude.toString()
        addressStr = location.addrStr
        cityCode = location.cityCode
        if (this.isLocationValid) {
            LoadingUtils.dismissLoading()
        } else {
            onLocationFail("")
        }
    }


    override fun onLocationFail(tag: String) {

    }

    /**
     * "Go to settings" resumes the pending permission request and "later" cancels it; both close
     * the dialog first.
     */
    override fun showRequestPermissionRationale(requestCode: Int, rationale: Rationale?) {
        val builder =
            androidx.appcompat.app.AlertDialog.Builder(this)
        if (requestCode == 301) {
            builder.setTitle(R.string.tip)
                .setMessage(R.string.message_permission_rationale_location)
        }
        builder.setTitle(R.string.tip)
            .setMessage(R.string.message_photo_permission_rationale)
        builder.setPositiveButton(
            R.string.goSetting
        ) { dialog, which ->
            dialog.cancel()
            rationale?.resume()
        }
        builder.setNegativeButton(R.string.later, DialogInterface.OnClickListener { dialog, which ->
            dialog.cancel()
            rationale?.cancel()
        })
        builder.show()
    }

    /**
     * A null event is ignored. Otherwise the file is decoded with bounds 400 by 800, compressed,
     * hex encoded into frontImageHex and shown as the front preview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent?) {
        if (event == null) {
            return
        }
        filePath = event.filePath
        val bitmap = WalletUtils.decodeSampledBitmap(filePath, 400, 800)
        frontImageHex = com.talnerel.base.core.iso8583.utils.Base64Util.bytesToHexString(
            WalletUtils.compressBitmapToBytes(bitmap, 100 * 1024)
        )
        mDatabind.ivUpdateFront.setImageBitmap(bitmap)
    }

    /**
     * Only event code 16 is handled, and only when the OCR result has a non-null issuedBy. The
     * dates, issuer, back preview and backImageHex are all taken from that one result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleImageBack(event: Event<*>) {
        when (event.code) {
            16 -> try {
                val idCardResult = SystemOcrClient.getInstance().idCardResult
                if (idCardResult != null && idCardResult.issuedBy != null) {
                    startDate = idCardResult.startDate
                    expiryDate = idCardResult.endDate
                    issuedBy = idCardResult.issuedBy
                    val path = SystemOcrClient.getInstance().picPath
                    ImageLoader.load(
                        this,
                        File(path),
                        mDatabind.ivUpdateBack
                    )
                    val bitmap = WalletUtils.decodeSampledBitmap(path, 400, 800)
                    backImageHex = com.talnerel.base.core.iso8583.utils.Base64Util.bytesToHexString(
                        WalletUtils.compressBitmapToBytes(bitmap, 100 * 1024)
                    )
                    // The OCR start date, e.g. "20200315", is shown as "2020-03-15" so that
                    // submit's parser can read it back.
                    mDatabind.llUpdateStart.visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(startDate)) {
                        mDatabind.tvUpdateStart.setText(
                            SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(
                                SimpleDateFormat(
                                    "yyyyMMdd",
                                    Locale.CHINA
                                ).parse(startDate)
                            )
                        )
                    }
                    mDatabind.llUpdateEnd.visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(expiryDate)) {
                        // For the long-term marker the box is checked and the end-date text is
                        // left as it was. Any other value is reformatted like the start date and
                        // shown in black.
                        if (expiryDate == "长期") {
                            mDatabind.cbUpdateLongTerm.isChecked = true
                            mDatabind.tvUpdateEnd.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.color_main_color
                                )
                            )
                        } else {
                            mDatabind.tvUpdateEnd.setText(
                                SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(
                                    SimpleDateFormat(
                                        "yyyyMMdd",
                                        Locale.CHINA
                                    ).parse(expiryDate)
                                )
                            )
                            mDatabind.tvUpdateEnd.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    android.R.color.black
                                )
                            )
                        }
                    }
                }
            } catch (e: ParseException) {
                // A date that fails to parse skips the remaining display steps, but the fields
                // assigned before it keep their new values.
                e.printStackTrace()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in requestLocation, so the activity stops receiving scan
        // events once destroyed.
        EventBus.getDefault().unregister(this)
    }
  private fun requestCustomer() {
        // The result arrives through customerLiveData, handled in createObserver.
        mViewModel.loadCustomer()
    }

    /**
     * submit takes the expiry date from this text view, so a date typed in the picker overrides
     * the OCR value.
     */
    fun getExpiryDateStr(): String {
       return  mDatabind.tvUpdateEnd.text.toString()
    }

    /**
     * submit takes the start date from this text view, so the displayed text, not the OCR field,
     * is what gets sent.
     */
    fun getSindateStr():String{
       return mDatabind.tvUpdateStart.text.toString()
    }
}
