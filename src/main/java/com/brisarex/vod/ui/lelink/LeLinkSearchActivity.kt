/*
 * Scans for Lelink cast receivers through the shared LelinkSourceSDK instance and lists them with
 * LeLinkSearchItemAdapter, spinning a scan icon while browsing runs. startAnimator begins a browse
 * and stopAnimator ends it, so the icon's running state doubles as the scan state that a tap on
 * the scan area toggles. Browse results refill the adapter. Tapping an online row calls connect.
 * On a successful connection the device info is posted on RxBus and the screen closes. Destroying
 * the activity stops browsing.
 */
package com.brisarex.vod.ui.lelink

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.base.event.RxBus
import com.garvefen.base.ext.toast
import com.hpplay.sdk.source.api.IConnectListener
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.browse.api.IBrowseListener
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.brisarex.vod.R
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

/**
 * Hilt generates Hilt_LeLinkSearchActivity from this annotation, and the AppCompatActivity
 * argument names the class that generated parent extends.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class LeLinkSearchActivity : Hilt_LeLinkSearchActivity() {
    /**
     * Created on the first start and reused afterwards; whether it is running decides if a tap on
     * the scan area stops or restarts the scan.
     */
    private var objectAnimator: ObjectAnimator? = null
    var leLinkSearchItemAdapter = LeLinkSearchItemAdapter()

    //搜索乐联设备
    private var instance: LelinkSourceSDK = LelinkSourceSDK.getInstance()
    /**
     * View changes are wrapped in runOnUiThread so they run on the main thread whichever thread
     * the SDK calls from. Codes -1 and -2 count as failure and 1 as success; any other code
     * changes nothing, so the icon keeps spinning.
     */
    private val browseListener: IBrowseListener = object : IBrowseListener {
        override fun onBrowse(code: Int, list: List<LelinkServiceInfo>) {
            Timber.e("resultCode======" + code + "=======" + list)
            if (code == -1 || code == -2) {
                runOnUiThread {
                    stopAnimator()
                    findViewById<TextView>(R.id.tv_scan).text = "搜索失败,点击重试..."
                }
            } else if (code == 1) {
                //搜索成功
                runOnUiThread {
                    findViewById<TextView>(R.id.tv_scan).text = "搜索成功"
                    // An empty result still counts as success: the text is replaced with a
                    // no-devices message, and passing the empty list clears the adapter's earlier
                    // rows.
                    if (list.isEmpty()){
                        findViewById<TextView>(R.id.tv_scan).text = "搜索成功，未发现可用设备"
                    }
                    leLinkSearchItemAdapter.notifyData(list)
                    stopAnimator()
                }
            }
        }
    }

    private val connectListener: IConnectListener = object : IConnectListener {
        override fun onConnect(serviceInfo: LelinkServiceInfo, extra: Int) {
            runOnUiThread {
                toast("连接成功")
                // The chosen device is posted on RxBus before finish, so subscribers elsewhere
                // receive it after this screen closes.
                RxBus.post(serviceInfo)
                Timber.e("连接成功................")
                finish()
            }
        }

        override fun onDisconnect(serviceInfo: LelinkServiceInfo, what: Int, extra: Int) {
            // Only these two what codes produce a toast; any other disconnect code is ignored.
            if (what == 212000) {
                toast("连接断开")
            } else if (what == 212010) {
                runOnUiThread { toast("连接失败") }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_le_link_search)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        startAnimator()
        // Tapping the scan area while the icon spins stops browsing; otherwise it starts a new
        // scan and resets the status text.
        findViewById<ConstraintLayout>(R.id.cl_scan).setOnClickListener {
            if ((objectAnimator != null && objectAnimator!!.isRunning)) {
                stopAnimator()
            }else{
                startAnimator()
            }
        }
        instance.setBrowseResultListener(browseListener).setConnectListener(connectListener)

        findViewById<RecyclerView>(R.id.recycle_view).adapter = leLinkSearchItemAdapter
        // The adapter only reports which device was tapped. This lambda decides whether to
        // connect, refusing any device whose isOnLine is false with a toast.
        leLinkSearchItemAdapter.connectTvListener = {
            if (it.isOnLine) {
                instance.connect(it)
            } else {
                toast("设备不在线无法连接")
            }
        }

    }

    /**
     * The rotation runs from 0 to 359 degrees in 1000 ms, linear and repeating forever, so the
     * icon turns steadily about once a second. Ending at 359 rather than 360 keeps the 0-degree
     * pose from showing twice at each repeat.
     */
    private fun startAnimator() {
        if (objectAnimator == null) {
            objectAnimator =
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_scan), "rotation", 0F, 359f)
        }
        objectAnimator?.setDuration(1000L)
        objectAnimator?.setInterpolator(LinearInterpolator())
        objectAnimator?.setRepeatCount(ValueAnimator.INFINITE)
        objectAnimator?.start()
        instance.startBrowse()
        findViewById<TextView>(R.id.tv_scan).text = "扫描中..."
    }

    /**
     * Browsing is always stopped, but the rotation is cancelled only if it exists and is running,
     * so this can also run when no scan is active, as in onDestroy after a scan has finished.
     */
    internal fun stopAnimator() {
        instance.stopBrowse()
        if (objectAnimator != null) {
            objectAnimator?.isRunning?.let {
                if (it) {
                    objectAnimator?.cancel()
                }
            }
        }


    }

    /**
     * Stops any browse still running so the shared SDK does not keep scanning after this screen is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopAnimator()
    }
}
