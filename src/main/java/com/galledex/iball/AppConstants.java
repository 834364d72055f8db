/*
 * Holds app-wide constants: a customer service phone number and limits for pull-to-refresh items,
 * page size, network retries, request timeout seconds and simultaneous uploads.
 */
package com.galledex.iball;

public class AppConstants {

    // 客服电话
    public static final String SERVICE_PHONE = "4000000000";


    /**
     * 一次下拉刷新最多拉取的条目数
     */
    public static final int MAX_LIST_REFRESH_ITEMS = 5;

    /**
     * 分页列表每页的个数
     */
    public static final int PAGE_SIZE = 20;

    /**
     * 从网络拉取数据失败的限定重试次数
     */
    public static final int MAX_RETRY_COUNT = 6;

    /**
     * 网络链接超时的秒数
     */
    public static final int REQUEST_TIMEOUT_SECONDS = 60;

    /**
     * 同时上传附件的限定个数
     */
    public static final int MAX_UPLOAD_COUNT = 6;
}
