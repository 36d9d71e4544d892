/*
 * Starts one export run: builds the worker's save operator from its job state and export operator
 * classes, keeps the device awake, reports export start, then runs the worker's loop with a GL
 * context.
 */
package ly.img.android.pesdk.backend.operator.headless

import ly.img.android.pesdk.backend.operator.rox.RoxOperator

internal class ExportStartTask(
    private val renderService: RenderService,
    private val worker: RenderService.ExportWorker
) : Runnable {

    override fun run() {
        worker.saveOperator = RoxOperator(worker.job.stateHandler, true).apply {
            exportOperationArray = worker.saveState.exportOperatorClasses
        }

        renderService.keepDeviceAwake()
        worker.progressState.notifyExportStart()
        renderService.runWithGlContext(worker.loopMethod)
    }
}
