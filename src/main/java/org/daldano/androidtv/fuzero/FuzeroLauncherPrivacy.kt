/*
 * Deletes this app's preview, watch-next and channel rows from the TV provider on API 26 and
 * later. Each table is queried for rows whose package column equals this package, and those rows
 * are then deleted one by one by ID. A failure in one table is swallowed and does not stop the
 * others.
 */
package org.daldano.androidtv.fuzero

import android.content.ContentUris
import android.content.Context
import android.os.Build
import android.provider.BaseColumns
import androidx.tvprovider.media.tv.TvContractCompat

/** Removes every Home/watch-next row owned by this application. */
fun clearFuzeroRecommendations(context: Context) {
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
	listOf(
		TvContractCompat.PreviewPrograms.CONTENT_URI,
		TvContractCompat.WatchNextPrograms.CONTENT_URI,
		TvContractCompat.Channels.CONTENT_URI,
	).forEach { uri ->
		runCatching {
			// IDs are collected first, so the cursor is closed before any delete runs.
			val ids = mutableListOf<Long>()
			context.contentResolver.query(uri, arrayOf(BaseColumns._ID, TvContractCompat.BaseTvColumns.COLUMN_PACKAGE_NAME), null, null, null)?.use { cursor ->
				while (cursor.moveToNext()) if (cursor.getString(1) == context.packageName) ids += cursor.getLong(0)
			}
			ids.forEach { context.contentResolver.delete(ContentUris.withAppendedId(uri, it), null, null) }
		}
	}
}
