/*
 * Exposes one mutable LiveData loading flag over a generic repository. The class itself never
 * writes a value to it.
 */
package com.talnerel.wallet.module.voucher;

import androidx.lifecycle.MutableLiveData;

import com.talnerel.lib_mvvm.base.BaseRepository;
import com.talnerel.lib_mvvm.base.GeneralViewModel;

public final class NewVoucherViewModel extends GeneralViewModel<BaseRepository> {

    /**
     * Holds no value until some caller posts one, so observers get nothing before that.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public final MutableLiveData<Boolean> getLoading() {
        return loading;
    }
}
