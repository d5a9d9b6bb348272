/*
 * Runs the identity-card photo step of real-name verification: it gathers the card front, back and
 * hand-held photos as Base64 strings, along with the name, ID number, validity dates, issuing
 * authority and current location, and sends them to the view model. The "nextPage" launch string
 * decides which parts are shown and required, by substring tests for ID_FRONT, ID_BACK and
 * ID_HAND. Front data arrives through an EventBus MessageEvent, back data through an Event with
 * code 16 plus getters on SystemOcrClient, and the hand photo through the camera, then
 * ClipPictureActivity, then onActivityResult. Location comes from the LocationHelper callbacks or
 * from the picker pages started with the code 1000. The upload button validates and submits, and
 * createObserver stores the returned name and ID, then navigates on.
 */
package com.talnerel.wallet.module.authidcard

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Html
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.baidu.location.BDLocation
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.talnerel.base.util.DateTimeUtil
import com.talnerel.base.util.common.DensityUtils
import com.talnerel.base.util.LoadingUtils
import com.talnerel.base.util.MessageUtils
import com.talnerel.base.util.NetworkUtils
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.http.common.event.MessageEvent
import com.talnerel.base.core.iso8583.utils.Base64Util
import com.talnerel.http.entity.location.PoiItem
import com.talnerel.http.entity.ocr.IDCardResult
import com.talnerel.http.loc.LocationHelper
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.activity.ClipPictureActivity
import com.talnerel.wallet.activity.auth.LocationFailActivity
import com.talnerel.wallet.activity.auth.LocationSucActivity
import com.talnerel.wallet.activity.auth.PageRouter
import com.talnerel.wallet.bean.Event
import com.talnerel.wallet.camera.system.SystemOcrClient
import com.talnerel.wallet.databinding.AuthenticationIdentityCardPicBinding
import com.talnerel.wallet.ext.clickWithTrigger
import com.talnerel.wallet.util.WalletUtils
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.yanzhenjie.permission.RationaleListener
import java.io.File
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import app.util.parseState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own LocationHelper callback and AndPermission PermissionListener, so the location
 * and permission results come back into this class and are matched by request code.
 */
class AuthIdCardPicActivity : BaseActivity<AuthIdCardPicViewModel, AuthenticationIdentityCardPicBinding>(), LocationHelper.LocationCallBack, PermissionListener {

    /**
     * Request code for both location pages (LocationSucActivity and LocationFailActivity);
     * onActivityResult matches it as the literal 1000 branch.
     */
    private val requestCode = 1000
    /**
     * Content URI for the hand-held capture; handleCapturedImage reads it only when the image file
     * is not found at the fixed path.
     */
    private var photoUri: Uri? = null
    /**
     * Rebuilt on each location success and passed whole to LocationSucActivity as a Serializable
     * list.
     */
    private val poiItems: MutableList<com.talnerel.http.entity.location.PoiItem> = mutableListOf()

    // 状态字段
    private var cardSide = "FRONT"
    /**
     * Each image field stays empty until its photo is processed; validateAndSubmit treats an empty
     * string as "photo not taken" for each part that nextPage requires.
     */
    private var frontImageBase64 = ""
    private var backImageBase64 = ""
    private var handImageBase64 = ""
    /**
     * Path of the last captured hand photo, saved before clipping so that showHandImage can
     * display and then delete it once the clipped bytes return.
     */
    private var imagePath = ""
    private var idName = ""
    /**
     * Readable from outside but written only here, from the edit text during validation; it stays
     * empty when haveIdCard skips the name and number fields.
     */
    var idNumber = ""
        private set
    /**
     * Filled from the back-side OCR result; it is sent as an empty string when no back scan was
     * done.
     */
    private var issueAuthority = ""
    /**
     * Required only when both the front and back are requested; it is set by a location fix or by
     * the adCode extra from a picker page.
     */
    private var adCode = ""
    private var address = ""

    // 权限拒绝回调
    private val rationaleListener = RationaleListener { _, rationale ->
        AlertDialog.Builder(this).apply {
            // Shown by AndPermission when a rationale is needed; resume asks again and cancel ends
            // the request, which then reaches onFailed.
            setTitle(R.string.permission_title_permission_failed)
            setMessage(R.string.permission_message_permission_failed)
            setPositiveButton(R.string.permission_resume) { d, _ -> d.cancel(); rationale.resume() }
            setNegativeButton(R.string.permission_cancel) { d, _ -> d.cancel(); rationale.cancel() }
        }.show()
    }

    // ========= 启动参数 =========
    val nextPage: String by lazy { intent.getStringExtra("nextPage")!! }
    /**
     * When true, the name and ID-number rows are hidden, the front OCR name and number are not
     * shown, and validation does not read or check them.
     */
    val haveIdCard: Boolean by lazy { intent.getBooleanExtra("havID", false) }

    override fun layoutId(): Int = R.layout.authentication_identity_card_pic

    // ========= 生命周期 =========

    override fun initView(savedInstanceState: Bundle?) {
        // The tip text and card visibility read nextPage, so a missing "nextPage" extra fails here
        // through the non-null assertion in its lazy getter.
        initCardTipText()
        initCardVisibility()
        // Registration must come before any OCR scan is started, or the front and back result
        // events would be missed; onDestroy undoes it.
        EventBus.getDefault().register(this)
        SystemOcrClient.getInstance().attach(this)
        requestLocationWithPermissionCheck()
        initClickListeners()
        mDatabind.layoutExpireDate.clickWithTrigger { showFinishDatePicker() }
        mDatabind.layoutEffectiveDate.clickWithTrigger { showStartDatePicker() }
    }

    /**
     * Unregisters before super.onDestroy so that no EventBus callback can reach a destroyed
     * activity.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // ========= 定位 =========

    private fun requestLocationWithPermissionCheck() {
        // Called at startup and from the location icon. With permission on a newer device and GPS
        // off, it only opens the GPS settings and does not start locating; otherwise it starts
        // LocationHelper with this class as the callback. Without permission, it asks with code
        // 301, and onSucceed repeats the same branch.
        if (AndPermission.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (LocationHelper.greaterThanP() && !LocationHelper.isOPenGPS(this)) {
                LocationHelper.openGps(this)
            } else {
                LocationHelper.getInstance().setCallBack(this)
                LocationHelper.getInstance().start()
            }
        } else {
            WalletUtils.requestPermissions(this, 301, rationaleListener, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        }
    }

    /**
     * Keeps adCode and the address string for submission, and copies each BDLocation POI name and
     * address into poiItems for the picker page.
     */
    override fun onLocationSuc(bdLocation: BDLocation) {
        adCode = bdLocation.adCode
        address = bdLocation.addrStr
        poiItems.clear()
        if (bdLocation.poiList != null && bdLocation.poiList.size != 0) {
            bdLocation.poiList.forEach {
                poiItems.add(com.talnerel.http.entity.location.PoiItem().apply {
                    setPoiName(it.name)
                    setPoiAddress(it.addr)
                })
            }
        }
        mDatabind.tvCurrentLocation.text = address
        // The click listener is replaced on every fix, so the picker always opens with the latest
        // address, city and POI list.
        mDatabind.tvCurrentLocation.setOnClickListener {
            val intent = Intent(this, LocationSucActivity::class.java)
            intent.putExtra("currentLocation", address)
            intent.putExtra("cityName", bdLocation.city)
            intent.putExtras(Bundle().apply { putSerializable("poiItemList", poiItems as Serializable) })
            startActivityForResult(intent, requestCode)
        }
    }

    /**
     * On failure the label becomes a manual-choice link; the chosen address comes back through the
     * code 1000 branch of onActivityResult.
     */
    override fun onLocationFail(s: String?) {
        MessageUtils.showToast(this, getString(R.string.location_failed))
        mDatabind.tvCurrentLocation.text = "定位失败，点击手动选择"
        mDatabind.tvCurrentLocation.setOnClickListener {
            intent = Intent(this, LocationFailActivity::class.java)
            startActivityForResult(intent, requestCode)
        }
    }

    // ========= UI 初始化 =========

    private fun initCardTipText() {
        // Tapping the location icon runs the permission check and location start again.
        mDatabind.ivLocation.clickWithTrigger { requestLocationWithPermissionCheck() }
        val name = UserInfoUtils.getPersonalName(this)
        // A blank stored personal name selects the plain tip strings; a known name selects the "2"
        // variants, formatted with the name and rendered as HTML.
        if (name == null || name.isEmpty()) {
            when {
                // Branch order matters because the tests are substring checks: a string holding
                // all three markers must match the three-part case before the two-part cases. For
                // example, "ID_FRONT,ID_HAND" skips the first branch and takes the front-and-hand
                // tip.
                nextPage.contains("ID_FRONT") && nextPage.contains("ID_BACK") && nextPage.contains("ID_HAND") -> mDatabind.tvTips.text = getString(R.string.identity_card_pic_front_back_tip)
                nextPage.contains("ID_FRONT") && nextPage.contains("ID_HAND") -> mDatabind.tvTips.text = getString(R.string.identity_card_pic_front_hand_tip)
                nextPage.contains("ID_FRONT") && nextPage.contains("ID_BACK") -> {
                    mDatabind.tvTips.text = getString(R.string.identity_card_pic_front_back_tip)
                    mDatabind.llPersonTipResult.visibility = View.VISIBLE
                }
                nextPage.contains("ID_FRONT") && nextPage.contains("ID_BACK") -> {
                    mDatabind.tvTips.text = getString(R.string.identity_card_pic_front_back_tip)
                    mDatabind.llPersonTipResult.visibility = View.VISIBLE
                }
                nextPage.contains("ID_FRONT") -> mDatabind.tvTips.text = getString(R.string.identity_card_pic_front_tip)
                nextPage.contains("ID_BACK") -> mDatabind.tvTips.text = getString(R.string.identity_card_pic_back_tip)
                nextPage.contains("ID_HAND") -> mDatabind.tvTips.text = getString(R.string.identity_card_pic_hand_tip)
            }
        } else {
            when {
                nextPage.contains("ID_FRONT") && nextPage.contains("ID_BACK") && nextPage.contains("ID_HAND") -> {
                    mDatabind.tvTips.text = Html.fromHtml(String.format(getString(R.string.identity_card_pic_front_back_tip2), name))
                }
                nextPage.contains("ID_FRONT") && nextPage.contains("ID_HAND") -> {
                    mDatabind.tvTips.text = Html.fromHtml(String.format(getString(R.string.identity_card_pic_front_hand_tip2), name))
                }
                nextPage.contains("ID_FRONT") && nextPage.contains("ID_BACK") -> {
                    mDatabind.tvTips.text = Html.fromHtml(String.format(getString(R.string.identity_card_pic_front_back_tip2), name))
                    mDatabind.llPersonTipResult.visibility = View.VISIBLE
                }
                nextPage.contains("ID_FRONT") -> {
                    mDatabind.tvTips.text = Html.fromHtml(String.format(getString(R.string.identity_card_pic_front_tip2), name))
                }
                nextPage.contains("ID_BACK") -> {
                    mDatabind.tvTips.text = Html.fromHtml(String.format(getString(R.string.identity_card_pic_back_tip2), name))
                }
                nextPage.contains("ID_HAND") -> {
                    mDatabind.tvTips.text = Html.fromHtml(String.format(getString(R.string.identity_card_pic_hand_tip2), name))
                }
            }
        }
    }

    /**
     * Each requested part makes its card view visible. With haveIdCard, the name and number rows
     * are hidden from the start, and the front OCR handler never shows them.
     */
    private fun initCardVisibility() {
        if (nextPage.contains("ID_FRONT")) {
            mDatabind.cardFrontPic.visibility = View.VISIBLE
            if (haveIdCard) {
                mDatabind.nextLayout.visibility = View.GONE
                mDatabind.nextLayout2.visibility = View.GONE
            }
        }
        if (nextPage.contains("ID_BACK")) mDatabind.cardBackPic.visibility = View.VISIBLE
        if (nextPage.contains("ID_HAND")) mDatabind.cardHandPic.visibility = View.VISIBLE
    }

    private fun initClickListeners() {
        // cardSide is set before the permission check, so that onSucceed for code 302 knows which
        // capture to resume after the user grants the camera and storage permissions.
        mDatabind.ivZm.clickWithTrigger {
            cardSide = "FRONT"
            if (AndPermission.hasPermission(this@AuthIdCardPicActivity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                takeFrontPhoto()
            } else {
                WalletUtils.requestPermissions(this@AuthIdCardPicActivity, 302, rationaleListener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
        mDatabind.ivFm.clickWithTrigger {
            cardSide = "BACK"
            if (AndPermission.hasPermission(this@AuthIdCardPicActivity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                takeBackPhoto()
            } else {
                WalletUtils.requestPermissions(this@AuthIdCardPicActivity, 302, rationaleListener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
        mDatabind.ivHandentification.clickWithTrigger {
            cardSide = "HAND"
            if (AndPermission.hasPermission(this@AuthIdCardPicActivity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Only the capture URI is prepared here; the captured file is then handled by
                // handleCapturedImage and ClipPictureActivity.
                photoUri = WalletUtils.createCaptureUri(this@AuthIdCardPicActivity, "id_card.jpg", Environment.getExternalStorageDirectory())
            } else {
                WalletUtils.requestPermissions(this@AuthIdCardPicActivity, 302, rationaleListener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
        mDatabind.btnUpload.clickWithTrigger { validateAndSubmit() }
    }

    /**
     * On success, the name and ID number that validation read are written to the user store only
     * when non-empty, then the page moves to the nextPage the server returned and closes. On
     * error, only the server message is shown.
     */
    override fun createObserver() {
        mViewModel.getResultLiveData().observe(this) { resultState ->
            parseState(resultState, onSuccess = {
                if (idName.isNotEmpty()) {
                    UserInfoUtils.setCustomerName(this, idName)
                    UserInfoUtils.setPersonalName(this, idName)
                    UserInfoUtils.setRealPersonalName(idName)
                }
                if (!TextUtils.isEmpty(idNumber)) UserInfoUtils.setIdentityNo(this, idNumber)
                MessageUtils.showToast(this, getString(R.string.personal_realname_ok))
                PageRouter.navigate(this, it?.nextPage, false)
                finish()
            }, onError = { MessageUtils.showToast(this, it.errorMsg) })
        }
    }

    // ========= EventBus 回调 =========

    /**
     * 身份证正面识别结果通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIdCardFrontMsgEvent(event: MessageEvent?) {
        // Front OCR result. Unless haveIdCard, it shows the name and number rows and fills them,
        // leaving the user's text in place when the event fields are empty, so the user can still
        // edit them before upload.
        if (event == null) return
        if (!haveIdCard) {
            val name = event.name
            mDatabind.nextLayout.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(name)) mDatabind.etUsername.setText(name)
            val idNum = event.idNumber
            mDatabind.nextLayout2.visibility = View.VISIBLE
            if (idNum != null && idNum.isNotEmpty()) mDatabind.etIdnumber.setText(idNum)
        }
        // The front image is decoded with sampling (400 by 800), compressed with 204800 as the
        // size argument (the same 200 * 1024 used for the back) and Base64-encoded for upload; the
        // preview is decoded again at card size.
        val frontPath = event.imagePath
        if (frontPath != null) {
            frontImageBase64 = Base64Util.encode(WalletUtils.compressBitmapToBytes(
                WalletUtils.decodeSampledBitmap(frontPath, 400, 800), 204800))
            showFrontImage(frontPath)
        }
    }

    /**
     * 身份证背面识别结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealIDCardBackScanResult(event: Event<*>) {
        // The event carries no data; the back result is pulled from SystemOcrClient, and every
        // event whose code is not 16 is ignored.
        if (event.code != 16) return
        try {
            val idCardResult: IDCardResult? = SystemOcrClient.getInstance().getIdCardResult()
            if (idCardResult != null) {
                val effeDate = idCardResult.startDate ?: ""
                val expireDate = idCardResult.endDate ?: ""
                // The effective-date row is shown first. A blank start date shows a retry toast
                // and returns before any back image or issuer is stored, so backImageBase64 stays
                // empty and upload is blocked.
                findViewById<View>(R.id.llLayout)!!.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(effeDate)) {
                    // OCR dates come as yyyyMMdd and are shown as yyyy-MM-dd; for example,
                    // 20150601 is shown as 2015-06-01. A malformed value throws ParseException,
                    // which ends the handler at the catch below.
                    mDatabind.tvEffetiveDate.text = SimpleDateFormat("yyyy-MM-dd").format(SimpleDateFormat("yyyyMMdd").parse(effeDate))
                } else {
                    MessageUtils.showToast(this, "身份证背面识别失败,请重试")
                    return
                }
                findViewById<View>(R.id.llLayout2)!!.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(expireDate)) {
                    // The literal 长期 value checks cbRt and greys out the end-date label so that it
                    // cannot be clicked. Validation then sends 长期 in place of a date.
                    if ("长期" == expireDate) {
                        mDatabind.cbRt.isChecked = true
                        mDatabind.tvExpireDate.setTextColor(Color.parseColor("#61000000"))
                        mDatabind.tvExpireDate.isClickable = false
                    } else {
                        mDatabind.cbRt.isChecked = false
                        mDatabind.tvExpireDate.isClickable = true
                        mDatabind.tvExpireDate.text = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                            .format(SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(expireDate))
                        mDatabind.tvExpireDate.setTextColor(ContextCompat.getColor(this, android.R.color.black))
                    }
                } else {
                    MessageUtils.showToast(this, "身份证背面识别失败,请重试")
                    return
                }
                // The issuer and the back image are stored only after both dates were read without
                // error.
                issueAuthority = idCardResult.issuedBy ?: ""
                val bitmapPath = SystemOcrClient.getInstance().getPicPath()
                val bitmap = WalletUtils.decodeSampledBitmap(bitmapPath, 400, 800)
                // A bitmap that fails to decode leaves backImageBase64 unchanged, but the preview
                // is still attempted from the same path.
                if (bitmap != null) backImageBase64 = Base64Util.encode(WalletUtils.compressBitmapToBytes(bitmap, 200 * 1024))
                showBackImage(bitmapPath)
            }
        } catch (e: ParseException) {
            // A date-parse failure stops the handler, leaving any fields already set before the
            // failing line, with no message to the user.
            e.printStackTrace()
        }
    }

    // ========= 权限回调 =========

    override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
        // Same request codes as the requests: 301 resumes location exactly as
        // requestLocationWithPermissionCheck does, and 302 resumes the capture for the side saved
        // in cardSide.
        when (requestCode) {
            301 -> {
                if (LocationHelper.greaterThanP() && !LocationHelper.isOPenGPS(this)) {
                    LocationHelper.openGps(this)
                } else {
                    LocationHelper.getInstance().setCallBack(this)
                    LocationHelper.getInstance().start()
                }
            }
            302 -> {
                when {
                    "HAND" == cardSide -> photoUri = WalletUtils.createCaptureUri(this, "id_card.jpg", Environment.getExternalStorageDirectory())
                    "BACK" == cardSide -> takeBackPhoto()
                    "FRONT" == cardSide -> takeFrontPhoto()
                }
            }
        }
    }

    /**
     * A refusal only shows a toast; nothing is retried until the user taps again.
     */
    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
        when (requestCode) {
            301 -> MessageUtils.showToast(this, getString(R.string.open_location_permission_failed))
            302 -> MessageUtils.showToast(this, getString(R.string.open_camera_permission_failed))
        }
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the raw result to AndPermission, which calls onSucceed or onFailed on this
        // listener.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    // ========= 页面结果回调 =========

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A resultCode of 0 is Activity.RESULT_CANCELED, so a cancelled capture, clip or location
        // page changes nothing.
        if (resultCode == 0) return
        when (requestCode) {
            // Code 102 leads to clipping; the clipped bytes return under 103.
            102 -> handleCapturedImage()
            103 -> {
                if (data == null) return
                val tailoredImageBytes = data.getByteArrayExtra("bitmap")
                // Clipped bytes are kept only for the hand side. The preview is then shown from
                // the unclipped imagePath, which showHandImage deletes afterwards.
                if ("HAND" == cardSide) {
                    handImageBase64 = Base64Util.encode(tailoredImageBytes)
                    showHandImage(imagePath)
                }
            }
            1000 -> {
                if (data == null) return
                // Both location pages return here. The address is always replaced, while adCode
                // changes only when the page returns a non-empty one, so a manual choice without a
                // code keeps the previous adCode.
                address = data.getStringExtra("detailAddress")!!
                mDatabind.tvCurrentLocation.text = address
                if (!TextUtils.isEmpty(data.getStringExtra("adCode"))) {
                    adCode = data.getStringExtra("adCode")!!
                }
            }
        }
    }

    /**
     * Resolves the captured file path and hands it to ClipPictureActivity under code 103. It needs
     * mounted external storage and stops with a toast otherwise.
     */
    private fun handleCapturedImage() {
        val state = Environment.getExternalStorageState()
        if (state != Environment.MEDIA_MOUNTED) {
            MessageUtils.showToast(this, resources.getString(R.string.no_sd_card)); return
        }
        var path = ""
        // Only the hand side has a fixed file path; for other sides, path stays empty, so the
        // existence test fails and the URI lookup below is used.
        if ("HAND" == cardSide) {
            path = Environment.getExternalStorageDirectory().toString() + "/" + "id_card.jpg"
        }
        if (!File(path).exists()) {
            val uri: Uri = photoUri ?: run {
                MessageUtils.showToast(this, resources.getString(R.string.camera_intent_unavailable)); return
            }
            // Looks up the file path in the MediaStore DATA column of photoUri; if the cursor is
            // empty or the column is missing, the path stays as it was.
            val c = contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
            if (c != null) {
                val column = c.getColumnIndex(MediaStore.Images.Media.DATA)
                if (c.moveToFirst() && column >= 0) path = c.getString(column)
                c.close()
            }
        }
        // Saved so that the 103 result can show and then delete the same file.
        imagePath = path
        try {
            val clipIntent = Intent(this, ClipPictureActivity::class.java)
            clipIntent.putExtra("path", path)
            startActivityForResult(clipIntent, 103)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ========= 业务操作 =========

    fun takeFrontPhoto() {
        // Front and back capture are both handled by SystemOcrClient; their results return through
        // the two EventBus handlers, not through onActivityResult.
        SystemOcrClient.getInstance().startIdCardScan("front")
    }

    private fun takeBackPhoto() {
        SystemOcrClient.getInstance().startIdCardScan("back")
    }

    /**
     * The picked date is shown as yyyy-MM-dd, the same form that validation parses back into
     * yyyyMMdd.
     */
    private fun showStartDatePicker() {
        TimePickerBuilder(this) { date, _ ->
            mDatabind.tvEffetiveDate.text = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date)
        }.build().show()
    }

    private fun showFinishDatePicker() {
        TimePickerBuilder(this) { date, _ ->
            mDatabind.tvExpireDate.text = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date)
            mDatabind.tvExpireDate.setTextColor(ContextCompat.getColor(this, android.R.color.black))
            // Picking an end date unchecks cbRt, so the picked date is sent in place of the 长期
            // value.
            mDatabind.cbRt.isChecked = false
        }.build().show()
    }

    private fun validateAndSubmit() {
        try {
            // Checks run in a fixed order, and the first failure shows its message and returns:
            // network, then front, back, hand, then location.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                LoadingUtils.dismissLoading()
                MessageUtils.showToast(this, getString(R.string.check_network_new)); return
            }
            if (nextPage.contains("ID_FRONT")) {
                if (TextUtils.isEmpty(frontImageBase64)) { showToast(getString(R.string.empty_page_pic)); return }
                // The name and number are read from the edit texts only here, and only when the
                // front is requested and haveIdCard is false; otherwise they keep their earlier
                // values, which start empty.
                if (!haveIdCard) {
                    idName = mDatabind.etUsername.text.toString()
                    if (TextUtils.isEmpty(idName)) { showToast(getString(R.string.empty_name)); return }
                    idNumber = mDatabind.etIdnumber.text.toString()
                    if (idNumber.isEmpty()) { showToast(getString(R.string.empty_idnumber)); return }
                }
            }
            var effeDate = ""; var expireDate = ""
            // The dates stay empty unless the back is requested. When it is, the start date is
            // required and converted from yyyy-MM-dd to yyyyMMdd; for example, 2015-06-01 becomes
            // 20150601.
            if (nextPage.contains("ID_BACK")) {
                if (TextUtils.isEmpty(backImageBase64)) { showToast(getString(R.string.empty_reverse_pic)); return }
                val edStart = mDatabind.tvEffetiveDate.text.toString()
                if (edStart.isEmpty()) { MessageUtils.showToast(this, "身份证开始日期不能为空"); return }
                effeDate = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(edStart))
                // A checked cbRt sends 长期 and skips the end-date field entirely.
                if (mDatabind.cbRt.isChecked) expireDate = "长期" else {
                    val edEnd = mDatabind.tvExpireDate.text.toString()
                    if (TextUtils.isEmpty(edEnd)) { MessageUtils.showToast(this, "身份证结束日期不能为空"); return }
                    expireDate = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(edEnd))
                }
                // A dated card must not be expired: WalletUtils.isGreaterThan compares the current
                // date with the yyyyMMdd end date, and 长期 never reaches this test.
                if (expireDate.isNotEmpty() && "长期" != expireDate && WalletUtils.isGreaterThan(DateTimeUtil.getCurrentDate(), expireDate)) {
                    MessageUtils.showToast(this, "您的身份证有效期已过，请更改后再进行实名认证"); return
                }
            }
            if (nextPage.contains("ID_HAND")) {
                if (handImageBase64.isEmpty()) { showToast(getString(R.string.empty_hand_id_card_pic)); return }
            }
            // A location is required only when both the front and back are requested. For example,
            // "ID_FRONT,ID_BACK" with no fix and no manual pick stops here.
            if (nextPage.contains("ID_FRONT") && nextPage.contains("ID_BACK")) {
                if (adCode.isEmpty()) { MessageUtils.showToast(this, "请选择当前所在地"); return }
            }
            // Any parse or other exception is swallowed by the catch below, so submission does not
            // happen and no message is shown.
            submitAuth(idName, idNumber, effeDate, expireDate)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends all three image strings whatever nextPage holds; the parts not requested go as empty
     * strings, and nextPage is passed on for the server's routing.
     */
    private fun submitAuth(name: String, idNum: String, effeDate: String, expireDate: String) {
        mViewModel.authIdcardPic(frontImageBase64, backImageBase64, handImageBase64, address, name, idNum, effeDate, expireDate, issueAuthority, adCode, nextPage)
    }

    // ========= 图片显示 =========

    private fun showFrontImage(bitmapPath: String?) {
        // Previews are decoded at 240 by 180 dp, converted to pixels, to fit the card views.
        if (bitmapPath != null) {
            mDatabind.ivZm.setImageBitmap(WalletUtils.decodeSampledBitmap(bitmapPath, DensityUtils.dpToPx(240), DensityUtils.dpToPx(180)))
        }
    }

    private fun showBackImage(bitmapPath: String?) {
        try {
            if (!TextUtils.isEmpty(bitmapPath)) {
                mDatabind.ivFm.setImageBitmap(WalletUtils.decodeSampledBitmap(bitmapPath, DensityUtils.dpToPx(240), DensityUtils.dpToPx(180)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The source file is deleted after its preview is decoded; the Base64 string set from the clip
     * result is what remains for upload.
     */
    private fun showHandImage(bitmapPath: String?) {
        try {
            if (!bitmapPath.isNullOrEmpty()) {
                mDatabind.ivHandentification.setImageBitmap(WalletUtils.decodeSampledBitmap(bitmapPath, DensityUtils.dpToPx(240), DensityUtils.dpToPx(180)))
                val fileObj = File(bitmapPath)
                if (fileObj.exists()) fileObj.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Used by the validation steps for resource-string messages.
     */
    protected fun showToast(message: String) { MessageUtils.showToast(this, message) }
}
