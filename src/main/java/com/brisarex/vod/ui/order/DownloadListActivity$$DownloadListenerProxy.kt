/*
 * Forwards Aria download-task events to a DownloadListActivity: setListener stores the activity,
 * then each callback calls the matching activity method with the same task, and onTaskFail drops
 * its exception.
 */
package com.brisarex.vod.ui.order

import com.arialyy.aria.core.scheduler.AptNormalTaskListener
import com.arialyy.aria.core.task.DownloadTask

class `DownloadListActivity$$DownloadListenerProxy`() : AptNormalTaskListener<DownloadTask>() {
    /**
     * Set only by setListener; a callback that arrives before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var obj: DownloadListActivity

    override fun onTaskStop(task: DownloadTask) {
        obj.taskStop(task)
    }

    override fun onPre(task: DownloadTask) {
        obj.onPre(task)
    }

    override fun onTaskCancel(task: DownloadTask) {
        obj.taskCancel(task)
    }

    override fun onTaskStart(task: DownloadTask) {
        obj.taskStart(task)
    }

    override fun onWait(task: DownloadTask) {
        obj.onWait(task)
    }

    override fun onTaskFail(task: DownloadTask, e: Exception?) {
        obj.taskFail(task)
    }

    override fun onTaskResume(task: DownloadTask) {
        obj.taskResume(task)
    }

    override fun onTaskRunning(task: DownloadTask) {
        obj.taskRunning(task)
    }

    override fun onTaskComplete(task: DownloadTask) {
        obj.taskComplete(task)
    }

    override fun setListener(o: Any?) {
        // Anything other than a DownloadListActivity, including null, fails this cast.
        obj = o as DownloadListActivity
    }
}
