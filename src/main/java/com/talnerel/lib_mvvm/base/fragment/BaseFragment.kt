/*
 * Each subclass names a layout and a ViewModel type. The fragment inflates the layout through data
 * binding, then in onViewCreated creates the ViewModel, wires the loading dialog to the
 * ViewModel's loadingChange events, and calls initView, createObserver and initData in that order.
 * lazyLoadData runs at the first onResume after each view creation.
 */
package com.talnerel.lib_mvvm.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.util.GenericClassUtil
import com.talnerel.base.util.LoadingUtils
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.lib_mvvm.base.viewmodel.BaseViewModel

/**
 * MVVM Fragment 基类：视图创建后依次创建 ViewModel、initView、createObserver、initData；
 * 第一次可见（onResume）时调用 lazyLoadData。
 */
abstract class BaseFragment<VM : BaseViewModel, DB : ViewDataBinding> : Fragment() {

    lateinit var mViewModel: VM

    lateinit var mDatabind: DB

    /**
     * Set to true again in every onViewCreated, so a view rebuilt from the back stack runs
     * lazyLoadData once more.
     */
    private var isFirst = true

    abstract fun layoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun createObserver() {}

    open fun initData() {}

    /**
     * 第一次可见时加载数据
     */
    open fun lazyLoadData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mDatabind = DataBindingUtil.inflate(inflater, layoutId(), container, false)
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isFirst = true
        // Binds layout expressions to the view's lifecycle, so they stop updating once the view is
        // destroyed while the fragment lives on.
        mDatabind.lifecycleOwner = viewLifecycleOwner
        // Must come before observeLoading and the init hooks, which all read mViewModel; the
        // ViewModel is scoped to this fragment.
        mViewModel = ViewModelProvider(this).get(GenericClassUtil.getGenericClass<VM>(this))
        observeLoading()
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    override fun onResume() {
        super.onResume()
        if (isFirst) {
            isFirst = false
            lazyLoadData()
        }
    }

    private fun observeLoading() {
        mViewModel.loadingChange.showDialog.observe(viewLifecycleOwner) {
            LoadingUtils.showLoading(activity, it, LoadingUtils.TYPE_LOADING, BaseActivity.LOADING_TIMEOUT_SEC)
        }
        mViewModel.loadingChange.dismissDialog.observe(viewLifecycleOwner) {
            LoadingUtils.dismissLoading()
        }
    }
}
