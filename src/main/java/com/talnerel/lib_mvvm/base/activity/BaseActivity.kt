/*
 * Gives each screen a data-binding layout and an activity-scoped ViewModel, and keeps the screen
 * on ActivityStack while it is alive. It also ties the ViewModel's loading signals to a loading
 * dialog before subclass setup runs.
 */
package com.talnerel.lib_mvvm.base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import app.util.GenericClassUtil
import com.talnerel.base.util.ActivityStack
import com.talnerel.base.util.LoadingUtils
import com.talnerel.lib_mvvm.base.viewmodel.BaseViewModel

/**
 * MVVM 页面基类：VM 为页面的 ViewModel，DB 为布局的 DataBinding。
 * onCreate 中依次绑定布局、创建 ViewModel、initView、createObserver。
 */
abstract class BaseActivity<VM : BaseViewModel, DB : ViewDataBinding> : AppCompatActivity() {

    lateinit var mViewModel: VM

    lateinit var mDatabind: DB

    abstract fun layoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    /**
     * 观察 ViewModel 的数据
     */
    open fun createObserver() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered like BaseTitleActivity's screens, so that messages without a context show on
        // it and ActivityStack.finishAll() (log out) closes it too.
        ActivityStack.addActivity(this)
        mDatabind = DataBindingUtil.setContentView(this, layoutId())
        // Lets LiveData bound in the layout refresh while this activity is active.
        mDatabind.lifecycleOwner = this
        // ViewModelProvider(this) scopes the ViewModel to this activity, so after a configuration
        // change the recreated screen gets the same object.
        mViewModel = ViewModelProvider(this).get(GenericClassUtil.getGenericClass<VM>(this))
        // Must follow the ViewModel assignment, because mViewModel is lateinit and reading it
        // earlier throws.
        observeLoading()
        initView(savedInstanceState)
        createObserver()
    }

    override fun onDestroy() {
        // Removed before super.onDestroy, so a screen being destroyed drops off the stack first.
        ActivityStack.removeActivity(this)
        super.onDestroy()
    }

    private fun observeLoading() {
        mViewModel.loadingChange.showDialog.observe(this) {
            LoadingUtils.showLoading(this, it, LoadingUtils.TYPE_LOADING, LOADING_TIMEOUT_SEC)
        }
        mViewModel.loadingChange.dismissDialog.observe(this) {
            LoadingUtils.dismissLoading()
        }
    }

    companion object {
        // 与请求的连接超时一致
        const val LOADING_TIMEOUT_SEC = 30
    }
}
