/*
 * Builds a header bar by inflating layout_head_bar into itself, filling the title, side texts and
 * right icon from XML attributes, and making the left icon navigate back by default. Child views
 * are looked up by id lazily and cached on first use, so every lookup must happen after inflation.
 * Public setters let a screen change the color, icons, visibility, text and click handlers after
 * construction.
 */
package com.talnerel.wallet.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.navigateBack
import com.talnerel.wallet.R

/**
 * Description : 应用界面的头部组件
 */

class HeadBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Fields ending in !! throw if first read before inflation, while the nullable icon fields
     * would instead cache null for the life of the view.
     */
    val RelativeLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.topBar)!! }
    val leftIcon by lazy { findViewById<ImageView>(R.id.ivReturn) }
    val rightIcon1 by lazy { findViewById<ImageView>(R.id.ivRight1) }
    val rightIcon by lazy { findViewById<ImageView>(R.id.ivRight) }
    val midTitleText: TextView by lazy { findViewById<TextView>(R.id.tvTitle)!! }
    val leftTv: TextView by lazy { findViewById<TextView>(R.id.tvLeft)!! }
    val rightTv: TextView by lazy { findViewById<TextView>(R.id.tvRight)!! }

    init {
        // Inflation must come first because applyAttributes and bindLeftIconClick read the lazy
        // child views, which exist only once the layout is attached here.
        LayoutInflater.from(context).inflate(R.layout.layout_head_bar, this, true)

        applyAttributes(attrs, defStyleAttr)

        bindLeftIconClick()
    }

    /**
     * 自定义属性在XML中可以直接配置，无需手动逐属性设置
     */
    private fun applyAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        // 属性读取：从自定义attrs资源中读取配置参数
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeadBarLayout, defStyleAttr, 0)
        // 0: 标题文字
        if (typedArray.hasValue(0)) {
            // Reached only when the attribute is set, so views keep their layout defaults when the
            // XML leaves it out.
            val titleText = typedArray.getString(0)!!
            midTitleText.text = titleText
        }
        // 3: 右侧文字
        if (typedArray.hasValue(3)) {
            val rightText = typedArray.getString(3)!!
            rightTv.text = rightText
        }
        // 1: 左侧文字
        if (typedArray.hasValue(1)) {
            val leftText = typedArray.getString(1)!!
            leftTv.text = leftText
        }
        // 2: 右侧图标
        if (typedArray.hasValue(2)) {
            // A drawable that does not resolve is skipped, so the right icon keeps whatever image
            // the layout gave it.
            val rightIconDrawable = typedArray.getDrawable(2)
            rightIconDrawable?.let { drawable ->
                rightIcon?.setImageDrawable(drawable)
            }
        }
    }


    /*** 左侧图标点击事件 */
    private fun bindLeftIconClick() {
        // Sets the default back action, and a later setLeftIconListener call replaces it because a
        // view holds only one click listener.
        leftIcon?.setOnClickListener { handleLeftIconClick(it) }
    }

    /*** 处理左侧图标点击 */
    private fun handleLeftIconClick(view: View) {
        // The clicked view is unused, and navigation runs from the context this bar was created
        // with.
        context.navigateBack()
    }

    /**
     * 标题栏颜色
     */
    fun setBgColor(color: Int) {
        // Colors the topBar child rather than this layout itself, and expects a color int, not a
        // resource id.
        RelativeLayout.setBackgroundColor(color)
    }

    /**
     * 左侧图标
     */
    fun setLeftIconBitmap(resId: Int) {
        leftIcon?.setImageResource(resId)
    }

    /**
     * 左侧按钮点击事件
     */
    fun setLeftIconListener(listener: OnClickListener) {
        leftIcon?.setOnClickListener(listener)
    }

    /**
     * 设置左icon显示隐藏
     */
    fun setLeftIconVisibility(visibility: Int) {
        // Takes View.VISIBLE, View.INVISIBLE or View.GONE.
        leftIcon?.visibility = visibility
    }

    /**
     * 设置左text显示隐藏
     */
    fun setLeftTextVisibility(visibility: Int) {
        leftTv?.visibility = visibility
    }

    /**
     * 右侧第一个图标
     */
    fun setRightIcon1Bitmap(resId: Int) {
        rightIcon1?.setImageResource(resId)
    }

    /**
     * 隐藏显示右侧1图标
     */
    fun setRightIcon1IconVisibility(visibility: Int) {
        rightIcon1?.visibility = visibility
    }

    /**
     * 右侧按钮点击事件
     */
    fun setRightIcon1Listener(listener: OnClickListener) {
        rightIcon1?.setOnClickListener(listener)
    }

    /**
     * 右侧图标
     */
    fun setRightIconBitmap(resId: Int) {
        rightIcon?.setImageResource(resId)
    }

    /**
     * 右侧按钮点击事件
     */
    fun setRightIconListener(listener: OnClickListener) {
        rightIcon?.setOnClickListener(listener)
    }

    /**
     * 右侧文字点击事件
     */
    fun setRightTextListener(listener: OnClickListener) {
        rightTv?.setOnClickListener(listener)
    }

    /**
     * 标题文字
     */
    fun setTitle(title: String) {
        // Replaces any title that came from the XML attribute.
        midTitleText.text = title
    }
}
