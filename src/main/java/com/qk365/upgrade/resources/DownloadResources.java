/*
 * Holds the drawable ids used by the download notifications; the fields are public and not final,
 * so other code can reassign them.
 */
package com.qk365.upgrade.resources;

import com.qk365.qkpay.R;

/**
 * 下载通知栏使用的图标
 */
public class DownloadResources {
    public static int ic_download_small = R.drawable.up_ic_download_small;
    public static int ic_download_done_small = R.drawable.up_ic_download_done_small;
    public static int ic_download_error_small = R.drawable.up_ic_download_error_small;
    public static int ic_default_app_icon = R.drawable.up_ic_default_app_icon;
}
