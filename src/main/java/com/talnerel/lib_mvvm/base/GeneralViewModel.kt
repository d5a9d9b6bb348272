/*
 * Base view model that lazily creates a repository of its type argument.
 */
package com.talnerel.lib_mvvm.base

import app.util.GenericClassUtil
import com.talnerel.lib_mvvm.base.viewmodel.BaseViewModel
import kotlinx.coroutines.Job

open class GeneralViewModel<T : BaseRepository> : BaseViewModel() {

    protected val repository: T by lazy {
        // Created by reflection on first access; newInstance needs a no-argument constructor on T.
        GenericClassUtil.getGenericClass<T>(this).newInstance()
    }

    private var getVerificationCodeJob: Job? = null

    override fun onCleared() {
        super.onCleared()
    }


}
