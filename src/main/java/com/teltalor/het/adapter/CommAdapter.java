package com.teltalor.het.adapter;

/**
 * 适配器基类
 * 定义了适配器信息
 *
 */
public abstract class CommAdapter<T> {
    /**
     * 适配失败，无法适配该设备
     */
    public static final int RESULT_ADAPTER_FAIL              = -1;

    /**
     * 适配过程被打断
     */
    public static final int RESULT_ADAPTER_INTERRUPT         = -2;

    /**
     * 适配过程中，资源打开错误
     */
    public static final int RESULT_ADAPTER_RESOURCE_ERROR    = -3;

    /**
     * 适配成功
     */
    public static final int RESULT_ADAPTER_SUCCESS           = 0;

    /**
     * 存储最优适配器信息，主要用于适配器的返回监听
     */
    public interface ICommAdapterListener<T> {
        /**
         * 返回适配过程的进度 (百分制)
         * @param progress
         */
        public void onProgress(double progress);

        /**
         * 适配器适配结束，返回最终结果
         * @param result result全为负数时候，表示出错。具体错误类型为 RESULT_ADAPT_**** 格式，参见上面常量。
         * @param obj 如果result为成功适配时，obj为适配的参数信息，否则为null
         */
        public void onComplete(int result, T obj);

        /**
         * 提供节点信息
         * @param message
         * @param obj 传入该string产生的原对象，未产生为null
         */
        public void onInformation(String message, T obj);
    }

    /**
     * 注册监听器
     * @param l 监听接口信息
     * @return 成功与否
     */
    public abstract boolean registerAdapterListener(ICommAdapterListener<T> l);

    /**
     * 开始适配
     * @return      是否适配启动成功
     */
    public abstract boolean startAdapt();

    /**
     * 停止适配
     */
    public abstract void stopAdapt();
}
