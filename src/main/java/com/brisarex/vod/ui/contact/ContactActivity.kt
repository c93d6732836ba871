/*
 * Requests contact details from the view model and fills the screen with the hotline, tip text and
 * an official account image. It also offers a button that saves that image once storage permission
 * is granted. onCreate wires the button, subscribes to the contact result and then triggers the
 * request, so the observer exists before any data is asked for. Each result replaces the stored
 * response, which the save and dial handlers read when tapped.
 */
package com.brisarex.vod.ui.contact

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.garvefen.base.ext.loadImageUrl
import com.garvefen.base.util.EasyPermissionHelper
import com.brisarex.vod.R
import com.brisarex.vod.data.api.VodViewModel
import com.brisarex.vod.data.response.ContactResponse
import com.garvefen.base.ext.gone
import com.brisarex.vod.ext.observe
import com.garvefen.base.ext.visible
import com.brisarex.vod.ui.video.saveImage
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
class ContactActivity : Hilt_ContactActivity() {

    private val viewModel: VodViewModel by viewModels()

    /**
     * Stays null until the first result arrives; a save tap before then does nothing even after
     * permission is granted.
     */
    private var contactResponse: ContactResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        initView()
        initObserve()
        initData()
    }

    private fun initView() {
        // Saves the official account image once storage permission is granted
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            EasyPermissionHelper.requestStorage {
                contactResponse?.let { response ->
                    saveImage(this, response.officialAccount)
                }
            }
        }
    }

    private fun initObserve() {
        observe(viewModel.contactResponse, ::contactResponse)
    }

    private fun contactResponse(response: ContactResponse) {
        contactResponse = response
        findViewById<TextView>(R.id.tvPhone).let {
            it.text = "联系电话: " + response.hotline
        }

        findViewById<TextView>(R.id.tvTip).let {
            it.text = response.accountTips
        }

        findViewById<ImageView>(R.id.ivWechat).loadImageUrl(response.officialAccount)

        // The dial row is shown only for a non-null, non-empty hotline and hidden otherwise, so a
        // later result without a number hides it again.
        if (!contactResponse?.hotline.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.hotlineLayout).visible()
            findViewById<TextView>(R.id.tvCallPhone).setOnClickListener {
                val intent = Intent(Intent.ACTION_DIAL)
                // The number is read from the stored response at tap time, so it comes from the
                // latest result; ACTION_DIAL only opens the dialer with it filled in.
                intent.data = Uri.parse("tel:${contactResponse?.hotline}")
                startActivity(intent)
            }
        } else {
            findViewById<LinearLayout>(R.id.hotlineLayout).gone()
        }
    }

    private fun initData() {
        viewModel.contactUs()
    }
}
