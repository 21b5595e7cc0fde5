/*
 * Shows the image from the "order_image_url" extra full size, scaled to fit and center-cropped,
 * with a progress indicator while it loads.
 */
package com.galderex.android.belladelegator.ui.activities

import android.os.Bundle
import android.widget.ImageView

import com.galderex.android.belladelegator.BaseActivity
import com.galderex.android.belladelegator.R
import com.squareup.picasso.Picasso

class GalderexPreviewImageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_galderex_preview_image)

        val bigImage = findViewById<ImageView>(R.id.bigImage)

        activeProgress()
        // The progress shown by activeProgress is dismissed once the image is placed or fails.
        Picasso.with(baseContext).load(intent.getStringExtra("order_image_url")).fit().centerCrop().into(bigImage, object : com.squareup.picasso.Callback.EmptyCallback() {
            override fun onSuccess() {
                progress!!.dismiss()
            }

            override fun onError() {
                progress!!.dismiss()
            }
        })
    }
}
