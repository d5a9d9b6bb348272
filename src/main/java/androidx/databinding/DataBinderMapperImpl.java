package androidx.databinding;

/**
 * Normally written by the data-binding compiler into the app: DataBindingUtil instantiates it by
 * this name. It hands every layout to the app's own mapper, com.talnerel.wallet.DataBinderMapperImpl
 * (named by its package, to which addMapper(String) adds ".DataBinderMapperImpl", so that it is
 * loaded when first needed).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.talnerel.wallet");
    }
}
