/*
 * An ImageView with the constructors that layouts need, adding no behaviour of its own.
 */
package org.daldano.androidtv.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class AsyncImageView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
) : ImageView(context, attrs)
