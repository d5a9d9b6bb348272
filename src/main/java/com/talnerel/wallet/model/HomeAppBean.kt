package com.talnerel.wallet.model

/**
 * All fields are mutable, so changing sudoku_seat after sorting leaves an already ordered list
 * unchanged.
 */
data class HomeAppBean(
        var click_type: String, //点击时的触发行为
        var publish_type: String, //发布类型
        var app_type: String,
        var create_time: String, //创建时间
        var page_type: String, //页面类型
        var end_time: String, //发布结束时间
        var customer_level: String, //发布层级
        var partner_level: String,
        var link_title: String, //链接 标题
        var optimistic_lastsync: Int,
        var title: String, //主题 标题
        var update_operator: Any, //修改人
        var create_operator: String, //创建人
        var publish_operator: String, //发布人
        var optimistic: Int,
        var sudoku_seat: Int, //位置（数独位置）
        var start_time: String, //发布开始时间
        var update_time: String, //修改时间
        var image_path: String, //图片路径
        var publish_time: String, //发布时间
        var link_url: String, //链接 地址
        var id: Int,
        var status: String, //状态
        var region: String, //投放目标
        var corner_mark_image_path: String, //角标图片路径
        var corner_mark_show: String, //是否展示角标
        var is_head_menu: String //是否头部消息
) : Comparable<HomeAppBean> {

    /**
     * 数独位置，用于排序。
     */
    val sudoku_seat_Integer: Int
        get() {
            return sudoku_seat
        }

    /**
     * Orders beans by sudoku_seat ascending, so seat 3 sorts before seat 10; equal seats compare
     * as 0 even when other fields differ.
     */
    override fun compareTo(other: HomeAppBean): Int {
        return this.sudoku_seat_Integer.compareTo(other.sudoku_seat_Integer)
    }
}
