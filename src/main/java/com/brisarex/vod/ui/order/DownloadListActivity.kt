/*
 * Shows Aria download tasks as a list, lets the user start, stop or resume each one, and lets them
 * select and delete tasks in edit mode. onCreate registers with Aria, wires the views, and builds
 * rows from Aria's task list after unzipping and dropping tasks already in state 1. After that,
 * Aria's events arrive through the listener proxy at the public callbacks, which refresh rows
 * through the adapter; a completed download is unzipped to unZipPath and its row removed. Edit
 * mode and select-all state live in the toolbar and button label texts, which the handlers compare
 * against, plus each row's check and isEdit flags.
 */
package com.brisarex.vod.ui.order

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garvefen.base.ext.gone
import com.garvefen.base.ext.toJson
import com.garvefen.base.ext.toast
import com.garvefen.base.ext.visible
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.common.AbsEntity
import com.arialyy.aria.core.download.DownloadEntity
import com.arialyy.aria.core.download.DownloadGroupEntity
import com.arialyy.aria.core.task.DownloadTask
import com.blankj.utilcode.util.GsonUtils
import com.drake.channel.sendEvent
import com.lxj.xpopup.XPopup
import com.pelnemex.mom.event.DeleteVideoEvent
import com.brisarex.vod.R
import com.brisarex.vod.data.response.DownloadVideoExtra
import com.brisarex.vod.data.response.DownloadVideoResponse
import com.brisarex.vod.ext.unZipPath
import com.brisarex.vod.util.ZipUtil
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.activity_download_list.*
import timber.log.Timber

@AndroidEntryPoint(AppCompatActivity::class)
class DownloadListActivity : Hilt_DownloadListActivity() {
    private var tvToolbarRight: TextView? = null
    /**
     * Rows picked for deletion; rebuilt on each delete click and read by the confirm dialog's
     * callback.
     */
    private var deleteVideos = ArrayList<DownloadVideoResponse>()

    private val mAdapter = DownloadListAdapter()

    private fun initObserver() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_list)
        // Lets Aria deliver this activity's download events, through the listener proxy, to the
        // public callback methods below.
        Aria.download(this).register()

        // initView runs before initData so that refreshContentView finds tvToolbarRight and can
        // show or hide it.
        initObserver()
        initView()
        initListener()
        initData()
    }

    private fun initListener() {
        //全选
        tvSelectAll.setOnClickListener {
            // The label text is the select-all state: "全选" checks every row, and any other text
            // clears them all. With 3 rows, selecting all sets the delete label to "删除(3)".
            if(tvSelectAll.text == "全选"){
                tvSelectAll.text = "取消全选"
                mAdapter.data.forEach {
                    it.check = true
                }
                tvDelete.text = "删除(${mAdapter.data.size})"
                tvSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_select,0,0,0)
            }else{
                tvSelectAll.text = "全选"
                mAdapter.data.forEach {
                    it.check = false
                }
                tvDelete.text = "删除"
                tvSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_selected,0,0,0)
            }
            // One full redraw after the flags change, because the loops modify row objects without
            // telling the adapter.
            mAdapter.notifyDataSetChanged()
        }

        //删除
        tvDelete.setOnClickListener {
            // Cleared first so rows from an earlier, abandoned selection are not deleted.
            deleteVideos.clear()
            mAdapter.data.forEach {
                if(it.check){
                    deleteVideos.add(it)
                }
            }
            // With no checked rows, only a toast appears and no dialog opens.
            if(deleteVideos.size == 0){
                toast("未选择视频")
                return@setOnClickListener
            }
            showDeleteDialog()
        }
    }

    private fun showDeleteDialog(){
        // Only the confirm callback does any work; the cancel button has no listener and just
        // closes the dialog.
        XPopup
            .Builder(this)
            .asConfirm("", "确定要删除吗?", "取消", "确定",
                {
                    // Each task is cancelled with true, which also deletes its downloaded file;
                    // taskCancel then resets every row's check and isEdit flags as Aria reports
                    // each cancellation.
                    deleteVideos.forEach {
                        Aria.download(this).load(it.downloadEntity.id).cancel(true)
                    }
                    deleteVideos.forEach {
                        mAdapter.remove(it)
                    }
                    // Leaves edit mode by changing the label alone; the empty view is updated
                    // later, when taskCancel calls refreshContentView.
                    tvToolbarRight?.text = "编辑"
                    tvDelete.text = "删除"
                    gone(bottomLayout)

                    // 删除成功信号
                    sendEvent(DeleteVideoEvent())
                }, null, false)
            .show()
    }

    private fun initData() {
        //过滤下载状态为完成状态的任务，
        val taskList = Aria.download(this).totalTaskList
        // Every entry must be a DownloadEntity or the cast throws. Tasks in state 1 finished while
        // this list was closed: each is unzipped as taskComplete does, then marked complete and
        // cancelled so it is left out of the list below. One that fails to unzip keeps its zip.
        for (entity in taskList) {
            val downloadEntity = entity as DownloadEntity
            if (downloadEntity.state == 1) {
                downloadEntity.isComplete = true
                try {
                    ZipUtil.unzipFile(downloadEntity.filePath, unZipPath)
                    Aria.download(this).load(downloadEntity.id).cancel(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val downloadTaskList = Aria.download(this).totalTaskList
        val list = ArrayList<DownloadVideoResponse>()
        downloadTaskList.forEach {
            val downloadEntity = it as DownloadEntity
            list += DownloadVideoResponse(downloadEntity,false,false)
        }
        mAdapter.setList(list)
        // Shows the empty layout and hides the toolbar button when Aria has no tasks.
        refreshContentView()
    }

    private fun initView() {
        tvToolbarRight = findViewById(R.id.tvToolbarRight)
        tvToolbarRight?.let {
            it.text = "编辑"
        }

        recyclerView.adapter = mAdapter
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false

        // The toolbar label decides what a click does: "编辑" means not editing, so the click drives
        // the download; otherwise it toggles the row's check and recounts.
        mAdapter.setOnItemClickListener { _, _, position ->
            val response = mAdapter.data[position]
            if(tvToolbarRight?.text == "编辑") {
                switchDownloadStatus(response.downloadEntity)
            }else{
                // The entity's str is parsed into DownloadVideoExtra, written back, and the entity
                // saved; the check flag itself lives only on the row object.
                val extra = GsonUtils.fromJson(response.downloadEntity.str, DownloadVideoExtra::class.java)
                response.check = !response.check
                response.downloadEntity.str = extra.toJson()
                response.downloadEntity.save()

                // Recounted from all rows on each click. Example: 2 of 5 checked gives "删除(2)" and
                // the "全选" label, and checking all 5 switches the label to "取消全选".
                var selectCount = 0
                mAdapter.data.forEach {
                    if(it.check){
                        selectCount++
                    }
                }
                if(selectCount > 0){
                    tvDelete.text = "删除($selectCount)"
                }else{
                    tvDelete.text = "删除"
                }

                if(selectCount==mAdapter.data.size){
                    tvSelectAll?.text = "取消全选"
                    tvSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_select,0,0,0)
                }else{
                    tvSelectAll?.text = "全选"
                    tvSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_selected,0,0,0)
                }
                mAdapter.notifyDataSetChanged()
            }
        }

        tvToolbarRight?.setOnClickListener {
            // Switching in either direction clears every check and the delete count, so a
            // selection never survives a mode switch.
            tvDelete.text = "删除"
            if (tvToolbarRight?.text == "编辑") {
                tvToolbarRight?.text = "取消"
                visible(bottomLayout)
                mAdapter.data.forEach {
                    it.check = false
                    it.isEdit = true
                }
            } else {
                tvToolbarRight?.text = "编辑"
                gone(bottomLayout)
                mAdapter.data.forEach {
                    it.check = false
                    it.isEdit = false
                }

            }
            mAdapter.notifyDataSetChanged()
        }
    }


    /**
     * 根据状态，执行不同操作
     */
    private fun switchDownloadStatus(entity: AbsEntity) {
        // States -1, 0, 2, 3, 5 and 6 start or resume the task, 4 stops it, 1 only logs, and any
        // other state does nothing.
        when (entity.state) {
            -1, 0, 2, 3, 5, 6 -> {
                // A negative id gets a new task created from its key or URLs instead of a resume
                // by id.
                if (entity.id < 0) {
                    start(entity)
                } else {
                    resume(entity)
                }
            }

            1 -> Timber.e("任务已完成")

            4 -> stop(
                entity
            )

            else -> {}
        }
    }

    /**
     * 开始
     */
    private fun start(entity: AbsEntity) {
        // Type 2 is cast to DownloadGroupEntity and started from its URL list, 3 goes through the
        // FTP loader, and unlisted types do nothing.
        when (entity.taskType) {
            1, 7 -> Aria.download(
                this
            )
                .load(entity.key)
                .create()
            2 -> Aria.download(this)
                .loadGroup((entity as DownloadGroupEntity).urls)
                .create()

            3 -> Aria.download(this)
                .loadFtp(entity.key)
                .create()

            else -> {}
        }
    }

    /**
     * 停止
     */
    private fun stop(entity: AbsEntity) {
        // Null entities and entities with id -1 are skipped, because every branch below loads the
        // task by id.
        if (!checkEntityValid(entity)) {
            return
        }
        when (entity.taskType) {
            1, 7 -> Aria.download(
                this
            )
                .load(entity.id)
                .stop()

            2 -> Aria.download(this)
                .loadGroup(entity.id)
                .stop()

            3 -> Aria.download(this)
                .loadFtp(entity.id)
                .stop()

            else -> {}
        }
    }

    /**
     * 恢复
     */
    private fun resume(entity: AbsEntity) {
        // Unlike start and stop, type 4 is handled here, through the FTP directory loader.
        when (entity.taskType) {
            1, 7 -> Aria.download(
                this
            )
                .load(entity.id)
                .resume(true)

            2 -> Aria.download(this)
                .loadGroup(entity.id)
                .resume(true)

            3 -> Aria.download(this)
                .loadFtp(entity.id)
                .resume(true)

            4 -> Aria.download(this)
                .loadFtpDir(entity.id)
                .resume(true)

            else -> {}
        }
    }

    /**
     * 检查实体是否有效
     *
     * @return true - 有效
     */
    fun checkEntityValid(entity: AbsEntity?): Boolean {
        // Example: id -1 returns false, while id 0 or -2 returns true, because only -1 is
        // rejected.
        return !(entity == null || entity.id == -1L)
    }

    // 任务启动前。
    fun onPre(task: DownloadTask){
        // Each lifecycle callback hands the task's entity to the adapter so the matching row shows
        // the new state.
        mAdapter.updateState(task.entity)

        Timber.d(task.getTaskName() + ", " + task.state)
    }

    // 任务等待时的回调
    fun onWait(task: DownloadTask){
        mAdapter.updateState(task.entity)
    }

    // 任务开始运行时的回调
    fun taskStart(task: DownloadTask){
        Timber.d(task.getTaskName() + ", " + task.state)

        mAdapter.updateState(task.entity)
    }

    // 恢复的回调
    fun taskResume(task: DownloadTask){
        Timber.d(task.getTaskName() + ", " + task.state)

        mAdapter.updateState(task.entity)
    }

    // 任务停止的回调
    fun taskStop(task: DownloadTask){
        mAdapter.updateState(task.entity)
    }

    // 任务取消的回调
    fun taskCancel(task: DownloadTask){
        // Read only for logging; the null check just skips the log line.
        val list =
            Aria.download(this).allNotCompleteTask
        if (list != null) {
            Timber.d("未完成的任务数：" + list.size)
        }
        // Clears the check and edit flags on every row, not only on the cancelled one.
        mAdapter.data.forEach {
            it.check = false
            it.isEdit = false
        }
        mAdapter.updateState(task.entity)

        // When deletions empty the list, this switches to the empty layout and hides the toolbar
        // button.
        refreshContentView()
    }

    private fun refreshContentView() {
        val data: MutableList<DownloadVideoResponse> = mAdapter.data
        if (data.isEmpty()) {
            showDataView(false)
            tvToolbarRight?.let {
                gone(it)
            }
        } else {
            showDataView(true)
            tvToolbarRight?.let {
                visible(it)
            }
        }
    }

    private fun showDataView(show: Boolean) {
        emptyLayout.visibility = if (show) View.GONE else View.VISIBLE
        contentLayout.visibility = if (show) View.VISIBLE else View.GONE
        // The loading indicator is hidden whichever layout is shown.
        gone(flLoading)
    }

    // 任务失败时的回调
    fun taskFail(task: DownloadTask?){
        // Failures with no task or no entity are ignored; otherwise only the row state is
        // refreshed.
        if(task != null &&
            task.entity != null){
            mAdapter.updateState(task.entity)
        }
    }

    // 任务完成时的回调
    fun taskComplete(task: DownloadTask){
        mAdapter.updateState(task.entity)
        // Once unzipped, the task is cancelled (its zip deleted) and its row, looked up by id, is
        // removed. If no row matches, nothing is removed. An unzip failure keeps the zip and row.
        try {
            ZipUtil.unzipFile(task.entity.filePath, unZipPath)
            Aria.download(this).load(task.entity.id).cancel(true)
            val selectResponse = mAdapter.data.firstOrNull {
                it.downloadEntity.id == task.entity.id
            }
            selectResponse?.let { mAdapter.remove(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 任务执行中的状态
    fun taskRunning(task: DownloadTask){
        // Running updates go to setProgress rather than updateState.
        mAdapter.setProgress(task.entity)
    }
}
