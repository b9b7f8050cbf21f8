/*
 * Shows a full-screen promotion: Glide loads Common.image2 as a bitmap into the feature image, and
 * the link button opens Common.url in whatever app handles an ACTION_VIEW intent.
 */
package com.quanenor.catalog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.quanenor.catalog.Common.Common

class FullAdActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.full_ad_activity)

        val img : ImageView = findViewById(R.id.feature_image)
        val btn : Button = findViewById(R.id.website_link)
        Glide.with(this).asBitmap().load(Common.image2).into(img)

        btn.setOnClickListener( {
            // Common.url is read when the button is tapped, so a value set after onCreate is still
            // used.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(Common.url))
            startActivity(intent)
        })
    }

}
