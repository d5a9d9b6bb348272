package com.teltalor.het.control;

/**
 * 调试接口
 */
public interface ICommDebug {
    /**
     * 关闭所有调试
     */
    final int COMM_DEBUG_NONE = 0x00000000;
    /**
     * 写文件，输出调试日志，写记录流
     */
    final int COMM_DEBUG_ALL = 0xffffffff;
    /**
     * 写文件
     */
    final int COMM_DEBUG_FILE_ALONE = 0x00000001;
    /**
     * 输出调试日志
     */
    final int COMM_DEBUG_LOG_ALONE = 0x00000002;
    /**
     * 写记录流
     */
    final int COMM_DEBUG_STREAM_ALONE = 0x00000004;
    /**
     * 写文件，输出调试日志
     */
    final int COMM_DEBUG_LOG_AND_FILE = 0x00000003;
    /**
     * 写文件，写记录流
     */
    final int COMM_DEBUG_FILE_AND_STREAM = 0x00000005;
    /**
     * 输出调试日志，写记录流
     */
    final int COMM_DEBUG_LOG_AND_STREAM = 0x00000006;

    /**
     * Set current debug level, and log output level will apply immediately, above
     * all the "COMM_DEBUG_*" is for reference only.
     *
     * @param debugLevel
     */
    boolean setDebugLevel ( int debugLevel );
    /**
     * Set the directory for debug output.
     * @param dir
     */
    boolean setDebugOutputDir ( String dir );

    /**
     * Bits of the level; see the COMM_DEBUG_* values.
     */
    int getCurrentDebugLevel ();
    String getCurrentDebugOutputDir ();
}
