/*
 * Checks that the app's start removes its own rows from the launcher's preview, watch-next and
 * channel tables and leaves another package's rows in place. A fake provider is registered under
 * the TV authority. In each table it is seeded with row 1 owned by this app and row 2 by another
 * package. The app's onCreate then runs again, and the test polls until only the row-2 entries
 * remain.
 */
package org.daldano.androidtv.fuzero

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.media.tv.TvContract
import android.net.Uri
import java.util.concurrent.CopyOnWriteArrayList
import org.daldano.androidtv.TestApp
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LauncherPrivacyTest {
	@After
	fun tearDown() = TestApp.reset()

	/** The launcher's TV provider: rows of (table, id, owning package). */
	class TvProvider : ContentProvider() {
		val rows = CopyOnWriteArrayList<Triple<String, Long, String>>()
		override fun onCreate() = true
		// Selection and arguments are ignored, and every row of the table comes back with its id
		// in the first projected column and its package in the second, so the app itself must pick
		// out its rows by package.
		override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
			MatrixCursor(projection).apply { rows.filter { it.first == uri.path }.forEach { addRow(arrayOf(it.second, it.third)) } }
		override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
			val table = uri.path!!.substringBeforeLast('/')
			return if (rows.removeIf { it.first == table && it.second == ContentUris.parseId(uri) }) 1 else 0
		}
		override fun getType(uri: Uri): String? = null
		override fun insert(uri: Uri, values: ContentValues?): Uri? = null
		override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
	}

	@Test
	fun removesOnlyThisAppsRows() {
		val app = RuntimeEnvironment.getApplication()
		val provider = Robolectric.setupContentProvider(TvProvider::class.java, TvContract.AUTHORITY)
		val tables = listOf(TvContract.PreviewPrograms.CONTENT_URI, TvContract.WatchNextPrograms.CONTENT_URI, TvContract.Channels.CONTENT_URI)
		tables.forEach { uri ->
			provider.rows += Triple(uri.path!!, 1L, app.packageName)
			provider.rows += Triple(uri.path!!, 2L, "com.other.app")
		}
		// The app's start, with the launcher's provider in place.
		stopKoin()
		app.onCreate()
		// Polling lets a removal that finishes after onCreate returns still pass; the expected
		// list is each table's row 2, in table order, because removeIf keeps the remaining rows
		// where they were.
		TestApp.waitFor("own rows removed") { provider.rows == tables.map { Triple(it.path!!, 2L, "com.other.app") } }
	}
}
