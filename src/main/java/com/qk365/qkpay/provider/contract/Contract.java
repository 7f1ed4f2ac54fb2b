/*
 * Holds the content URI to which QkContentProvider appends new row ids in insert.
 */
package com.qk365.qkpay.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public class Contract {
	public static final class ContentColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.qk365.qkpay.provider.QkContentProvider");
	}
}
