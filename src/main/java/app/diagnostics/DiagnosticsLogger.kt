/*
 * Sends diagnostic messages to logcat and, after startFileLogging succeeds, to a rotating
 * java.util.logging file. The same class also wraps several unrelated objects in its untyped state
 * field. The companion's log methods read the shared instance that startFileLogging sets and
 * stopFileLogging clears, so the file is written only between those two calls. Instances built
 * from Trackers hold WorkManager constraint controllers, which checkConstraints and
 * getMatchingTrackers filter per WorkSpec. Instances holding a BitMatrix run a pattern search in
 * which locateCode scans rows and calculateModuleSize combines line walks from measureRunDistance
 * via calculateModuleSizeOneWay, while instances holding a LongClickAction act as the
 * TaskCallback.
 */
package app.diagnostics

import android.app.Activity
import android.util.Log
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.controllers.BatteryChargingController
import androidx.work.impl.constraints.controllers.BatteryNotLowController
import androidx.work.impl.constraints.controllers.ConstraintController
import androidx.work.impl.constraints.controllers.NetworkConnectedController
import androidx.work.impl.constraints.controllers.NetworkMeteredController
import androidx.work.impl.constraints.controllers.NetworkNotRoamingController
import androidx.work.impl.constraints.controllers.NetworkUnmeteredController
import androidx.work.impl.constraints.controllers.StorageNotLowController
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.model.WorkSpec
import app.dialog.LogFormatter
import app.dialog.LogLevel
import app.ranking.LongClickAction
import app.support.TaskCallback
import app.survey.export.SurveyEngine
import app.survey.export.SurveyException
import app.survey.export.SurveyResultExporter
import com.google.zxing.NotFoundException
import com.google.zxing.ResultPoint
import com.google.zxing.common.BitMatrix
import com.teltaria.engine.activity.TroubleshootingActivity
import java.io.File
import java.util.ArrayList
import java.util.logging.FileHandler
import java.util.logging.Level
import java.util.logging.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import logging.LogSession

/**
 * Static-instance logger that writes to logcat and, once started, to a rolling log file.
 *
 * [state] holds a `LogSession` for the shared logging instance; other instances keep a
 * bit grid, a list of constraint checkers or a callback target there.
 */
class DiagnosticsLogger : TaskCallback {

    /**
     * Every log method decides its two outputs separately: the file gets the message only while
     * instance is set, and logcat gets it only while SurveyEngine.sdkEnabled is false, so a
     * message may reach both, one or neither.
     */
    companion object {

        /**
         * Non-null only after startFileLogging has completed every setup step, and reset to null
         * by stopFileLogging; isLoggingActive reads nothing else.
         */
        @JvmField
        var instance: DiagnosticsLogger? = null

        /**
         * Debug messages never reach the file, only logcat, and even that is skipped while
         * SurveyEngine.sdkEnabled is true.
         */
        @JvmStatic
        fun logDebug(type: Class<*>, message: String) {
            if (!SurveyEngine.sdkEnabled) Log.d(type.name, message)
        }

        @JvmStatic
        fun logVerbose(type: Class<*>, message: String) {
            // Like debug messages, verbose ones only reach logcat.
            if (!SurveyEngine.sdkEnabled) Log.v(type.name, message)
        }

        @JvmStatic
        fun logInfo(type: Class<*>, message: String) {
            // The file path casts state to LogSession and its logger to Logger; the source-method
            // argument is an empty string, so the class name is the only location recorded.
            if (isLoggingActive()) ((instance!!.state as LogSession).logger as Logger).logp(Level.INFO, type.name, "", message)
            if (!SurveyEngine.sdkEnabled) Log.i(type.name, message)
        }

        @JvmStatic
        fun logWarning(type: Class<*>, message: String) {
            // Warnings map to java.util.logging WARNING in the file and to Log.w in logcat.
            if (isLoggingActive()) ((instance!!.state as LogSession).logger as Logger).logp(Level.WARNING, type.name, "", message)
            if (!SurveyEngine.sdkEnabled) Log.w(type.name, message)
        }

        @JvmStatic
        fun logError(type: Class<*>, message: String) {
            // Errors use SEVERE in the file, the highest standard java.util.logging level.
            if (isLoggingActive()) ((instance!!.state as LogSession).logger as Logger).logp(Level.SEVERE, type.name, "", message)
            if (!SurveyEngine.sdkEnabled) Log.e(type.name, message)
        }

        @JvmStatic
        fun logErrorWithCause(type: Class<*>, message: String, error: Exception) {
            // The exception goes in as the record's thrown value, so the file formatter and Log.e
            // both receive it alongside the message.
            if (isLoggingActive()) ((instance!!.state as LogSession).logger as Logger).logp(Level.SEVERE, type.name, "", message, error)
            if (!SurveyEngine.sdkEnabled) Log.e(type.name, message, error)
        }

        @JvmStatic
        fun logAppError(type: Class<*>, message: String, surveyException: SurveyException) {
            // Only surveyException.error is passed on as the cause, not the SurveyException
            // wrapper itself.
            if (isLoggingActive()) ((instance!!.state as LogSession).logger as Logger).logp(Level.SEVERE, type.name, "", message, surveyException.error)
            if (!SurveyEngine.sdkEnabled) Log.e(type.name, message, surveyException.error)
        }

        @JvmStatic
        fun logThrowable(type: Class<*>, error: Throwable) {
            // With no caller message, both outputs use the fixed text "Exception".
            if (isLoggingActive()) ((instance!!.state as LogSession).logger as Logger).logp(Level.SEVERE, type.name, "", "Exception", error)
            if (!SurveyEngine.sdkEnabled) Log.e(type.name, "Exception", error)
        }

        @JvmStatic
        fun logAppException(type: Class<*>, surveyException: SurveyException) {
            // Same as logThrowable, but the cause is unwrapped from the SurveyException first.
            if (isLoggingActive()) ((instance!!.state as LogSession).logger as Logger).logp(Level.SEVERE, type.name, "", "Exception", surveyException.error)
            if (!SurveyEngine.sdkEnabled) Log.e(type.name, "Exception", surveyException.error)
        }

        @JvmStatic
        fun logAction(type: Class<*>, message: String) {
            // The file uses the custom LogLevel.ACTION; logcat has no matching priority, so the
            // message goes out at info with an "[Action]" prefix to keep it distinguishable.
            if (isLoggingActive()) ((instance!!.state as LogSession).logger as Logger).logp(LogLevel.ACTION, type.name, "", message)
            if (!SurveyEngine.sdkEnabled) Log.i(type.name, "[Action] $message")
        }

        @JvmStatic
        fun logTechnical(type: Class<*>, message: String) {
            // Technical messages use LogLevel.TECH in the file and appear in logcat at debug
            // priority, prefixed with "[TECH]".
            if (isLoggingActive()) ((instance!!.state as LogSession).logger as Logger).logp(LogLevel.TECH, type.name, "", message)
            if (!SurveyEngine.sdkEnabled) Log.d(type.name, "[TECH] $message")
        }

        /**
         * Builds a LogSession step by step: file path, named logger, rotating file handler,
         * formatter, then attaches the handler. Any failing step throws SurveyException with code
         * 11 wrapping the cause, and instance stays null.
         */
        @JvmStatic
        @Throws(SurveyException::class)
        fun startFileLogging(activity: Activity) {
            // A second call while logging is active returns without touching the existing session.
            if (instance != null) return
            val diagnosticsLogger = DiagnosticsLogger()
            val path: String
            try {
                // A failure to find the log directory is reported as the same SurveyException code
                // as every later step.
                path = LogSession.getLogDirectory(activity).absolutePath + File.separator + "application.log"
            } catch (e: Exception) {
                throw SurveyException(11, e)
            }
            val session = LogSession()
            session.path = path
            session.logger = null
            try {
                // Logger.getLogger returns the same named logger on every call in the process, so
                // the handler is attached to a process-wide object.
                val logger = Logger.getLogger("com.teltaria.engine.logfile")
                session.logger = logger
                // Level.ALL lets records at any level through, including the custom ACTION and
                // TECH levels, whatever their numeric values.
                logger.level = Level.ALL
            } catch (e: Exception) {
                throw SurveyException(11, e)
            }
            try {
                // FileHandler arguments: each file is limited to 51200 bytes, 10 files rotate, and
                // append is true. With no %g in the path and a count above one, FileHandler
                // appends ".N" to the name, giving application.log.0 up to application.log.9.
                session.handler = FileHandler(session.path as String, 51200, 10, true)
            } catch (e: Exception) {
                // The session is not published on failure; dropping the logger reference is the
                // only cleanup at this point.
                session.logger = null
                throw SurveyException(11, e)
            }
            val formatter: LogFormatter
            try {
                formatter = LogFormatter()
                session.formatter = formatter
            } catch (e: Exception) {
                session.logger = null
                throw SurveyException(11, e)
            }
            try {
                (session.handler as FileHandler).formatter = formatter
            } catch (e: Exception) {
                (session.handler as FileHandler).close()
                // Once a handler and formatter exist, a failure releases them before rethrowing:
                // the handler is closed, the formatter's encoder fields are cleared and all
                // session references are dropped.
                session.handler = null
                val sessionFormatter = session.formatter as LogFormatter
                sessionFormatter.encoder = null
                sessionFormatter.encoderFactory = null
                session.formatter = null
                session.logger = null
                throw SurveyException(11, e)
            }
            // useParentHandlers is set to false so records go only to this file handler and not
            // also to the handlers of parent loggers.
            try {
                (session.logger as Logger).addHandler(session.handler as FileHandler)
                (session.logger as Logger).useParentHandlers = false
            } catch (e: Exception) {
                (session.handler as FileHandler).close()
                session.handler = null
                val sessionFormatter = session.formatter as LogFormatter
                sessionFormatter.encoder = null
                sessionFormatter.encoderFactory = null
                session.formatter = null
                session.logger = null
                throw SurveyException(11, e)
            }
            // The instance is published last, so isLoggingActive turns true only when the session
            // is fully built.
            diagnosticsLogger.state = session
            instance = diagnosticsLogger
        }

        /**
         * Does nothing when no instance exists. Otherwise it detaches and closes the file handler,
         * clears the formatter and session references, and swallows any exception from that
         * cleanup.
         */
        @JvmStatic
        fun stopFileLogging() {
            instance?.let {
                (it.state as LogSession?)?.let { session ->
                    try {
                        (session.logger as Logger).removeHandler(session.handler as FileHandler?)
                        (session.handler as FileHandler).close()
                        session.handler = null
                        val formatter = session.formatter as LogFormatter
                        formatter.encoder = null
                        formatter.encoderFactory = null
                        session.formatter = null
                        session.logger = null
                    } catch (ignored: Exception) { }
                    // This runs even when the cleanup above threw, so a later startFileLogging can
                    // always build a fresh session.
                    instance!!.state = null
                }
                instance = null
            }
        }

        /**
         * Checks only whether the instance is set, not whether its session's logger is still set.
         */
        @JvmStatic
        fun isLoggingActive(): Boolean = instance != null
    }

    /**
     * Holds a LogSession, an ArrayList of ConstraintController, a BitMatrix or a LongClickAction,
     * depending on the constructor and caller. Each method casts it to the type it needs and fails
     * with ClassCastException on any other.
     */
    @JvmField
    var state: Any? = null

    constructor()

    /**
     * Used to wrap a BitMatrix, a LongClickAction or a LogSession for the methods that cast state
     * to that type.
     */
    constructor(state: Any?) {
        this.state = state
    }

    /**
     * One checker is added per tracker role; the network tracker feeds four of them. (The served
     * work-runtime 2.9.1 has no network-request checker for API 28 and later, so none is appended.)
     */
    constructor(trackers: Trackers) {
        val trackersList = arrayListOf<ConstraintController<*>>()
        trackersList.add(BatteryChargingController(trackers.batteryChargingTracker))
        trackersList.add(BatteryNotLowController(trackers.batteryNotLowTracker))
        trackersList.add(StorageNotLowController(trackers.storageNotLowTracker))
        // A single tracker object is shared, so all network checks read the same network state.
        val sharedTracker = trackers.networkStateTracker
        trackersList.add(NetworkConnectedController(sharedTracker))
        trackersList.add(NetworkUnmeteredController(sharedTracker))
        trackersList.add(NetworkNotRoamingController(sharedTracker))
        trackersList.add(NetworkMeteredController(sharedTracker))
        // The list order (battery charging, battery not low, storage not low, then the network
        // checks) is the order in which checkConstraints names blockers and getMatchingTrackers
        // picks the first unmet state.
        state = trackersList
    }

    /**
     * Requires state to be a LongClickAction whose target is a TroubleshootingActivity; the
     * message is shown through that activity's logHelper with a fixed string resource.
     */
    override fun onSuccess(message: String) {
        val parent = state as LongClickAction
        val activity = parent.target as TroubleshootingActivity
        activity.logHelper.showAlert(activity, 2131820973, message)
    }

    /**
     * Shows the error dialog for the exception on the same activity, passing null as the third
     * argument.
     */
    override fun onException(surveyException: SurveyException) {
        val parent = state as LongClickAction
        SurveyResultExporter.showErrorDialog(parent.target as TroubleshootingActivity, surveyException, null)
    }

    /**
     * A failure message takes exactly the same path as a success message.
     */
    override fun onFailure(message: String) {
        val parent = state as LongClickAction
        val activity = parent.target as TroubleshootingActivity
        activity.logHelper.showAlert(activity, 2131820973, message)
    }

    /**
     * Returns true only when no controller reports the WorkSpec as constrained; an empty
     * controller list gives true. For example, if BatteryNotLowController and
     * NetworkConnectedController both constrain it, the log reads "Work <id> constrained by
     * BatteryNotLowController, NetworkConnectedController" and the result is false.
     */
    fun checkConstraints(workSpec: WorkSpec): Boolean {
        val constraintList = arrayListOf<ConstraintController<*>>()
        for (constraint in state as ArrayList<*>) {
            if ((constraint as ConstraintController<*>).isConstrained(workSpec)) {
                constraintList.add(constraint)
            }
        }
        if (constraintList.isNotEmpty()) {
            androidx.work.Logger
                    .get()
                    .debug(
                            androidx.work.Logger.tagWithPrefix("WorkConstraintsTracker"),
                            "Work " +
                                    workSpec.id +
                                    " constrained by " +
                                    constraintList.joinToString { constraintTracker ->
                                        constraintTracker.javaClass.simpleName
                                    }
                    )
        }
        return constraintList.isEmpty()
    }

    /**
     * Point coordinates are truncated to ints before measuring. Each one-way measure is divided by
     * 7, and the average of both by 14. Example: 28 and 30 give 58/14 ≈ 4.14. If one side is NaN,
     * only the other is used, e.g. 28/7 = 4; if both are NaN the result is NaN.
     */
    fun calculateModuleSize(first: ResultPoint, second: ResultPoint): Float {
        val firstX: Int = first.x.toInt()
        val firstY: Int = first.y.toInt()
        val secondX: Int = second.x.toInt()
        val secondY: Int = second.y.toInt()
        val moduleSizeOneWay: Float =
                calculateModuleSizeOneWay(firstX, firstY, secondX, secondY)
        // The second measure starts at the second point and heads towards the first, so the walk
        // covers the segment from the opposite end.
        val moduleSizeOtherWay: Float =
                calculateModuleSizeOneWay(
                        second.x.toInt(),
                        secondY,
                        first.x.toInt(),
                        firstY
                )
        return if (java.lang.Float.isNaN(moduleSizeOneWay)) {
            moduleSizeOtherWay / 7.0f
        } else if (java.lang.Float.isNaN(moduleSizeOtherWay)) {
            moduleSizeOneWay / 7.0f
        } else {
            (moduleSizeOneWay + moduleSizeOtherWay) / 14.0f
        }
    }

    /**
     * Searches a square window of allowanceFactor × moduleSize cells around the estimate and
     * throws NotFoundException when either side is under three modules wide. Returns the first
     * candidate that checkCandidate accepts, otherwise the first stored candidate, and throws if
     * there are none.
     */
    @Throws(NotFoundException::class)
    fun locateCode(
            moduleSize: Float,
            estimatedX: Int,
            estimatedY: Int,
            allowanceFactor: Float
    ): DetectionResult {
        // Example: moduleSize 4 and allowanceFactor 5 give allowance 20. With estimatedX 10 the
        // window starts at 0 and is min(matrix.width - 1, 30) cells wide.
        val allowance = (allowanceFactor * moduleSize).toInt()
        val left: Int = Math.max(0, estimatedX - allowance)
        val matrix: BitMatrix = this.state as BitMatrix
        val areaWidth: Int = Math.min(matrix.width - 1, estimatedX + allowance) - left
        // With moduleSize 4 the window must be at least 12 cells in each direction; the 30-wide
        // example passes.
        val minimumSize = 3.0f * moduleSize
        if (areaWidth.toFloat() < minimumSize) {
            throw NotFoundException.getNotFoundInstance()
        }
        val top: Int = Math.max(0, estimatedY - allowance)
        val areaHeight: Int = Math.min(matrix.height - 1, estimatedY + allowance) - top
        if (areaHeight.toFloat() < minimumSize) {
            throw NotFoundException.getNotFoundInstance()
        }
        val finder = PatternFinder(state as BitMatrix, left, top, areaWidth, areaHeight, moduleSize)
        val startX: Int = finder.startX
        val endX = finder.width + startX
        val height: Int = finder.height
        // The scan starts at the middle row of the finder's area and spreads outward from it.
        val middleY = finder.startY + (height shr 1)
        val stateCount = IntArray(3)
        for (offset in 0 until height) {
            // Rows are visited alternately below and above the middle row
            val y = (if ((offset and 1) == 0) (offset + 1) shr 1 else -((offset + 1) shr 1)) + middleY
            // Counts are reset for each row. Offsets 0, 1, 2, 3, 4 give row shifts 0, -1, +1, -2,
            // +2 from middleY.
            stateCount[0] = 0
            stateCount[1] = 0
            stateCount[2] = 0
            // Leading unset cells are skipped, so each row's counting begins at its first set
            // cell.
            var x = startX
            var image: BitMatrix
            while (true) {
                image = finder.image
                if (x >= endX || image.get(x, y)) {
                    break
                }
                x++
            }
            // stateCount holds an unset, a set and an unset run. Since the row now starts on a set
            // cell, the first one moves currentState straight to 1 and stateCount[0] stays 0 until
            // the first shift.
            var currentState = 0
            while (x < endX) {
                if (image.get(x, y)) {
                    if (currentState == 1) {
                        stateCount[1]++
                    } else if (currentState == 2) {
                        // A set cell after the closing unset run ends a candidate. Example: set×3,
                        // unset×2, then set gives counts [0, 3, 2]; after the check they shift to
                        // [2, 1, 0].
                        if (finder.isPatternRun(stateCount)) {
                            val result: DetectionResult? = finder.checkCandidate(y, x, stateCount)
                            if (result != null) {
                                return result
                            }
                        }
                        stateCount[0] = stateCount[2]
                        stateCount[1] = 1
                        stateCount[2] = 0
                        currentState = 1
                    } else {
                        currentState++
                        stateCount[currentState]++
                    }
                } else {
                    if (currentState == 1) {
                        currentState++
                    }
                    stateCount[currentState]++
                }
                x++
            }
            // A run reaching the window's right edge is still checked, with endX as its end
            // column.
            if (finder.isPatternRun(stateCount)) {
                val result: DetectionResult? = finder.checkCandidate(y, endX, stateCount)
                if (result != null) {
                    return result
                }
            }
        }
        // When no row yields an immediate match, the finder's collected candidates are used
        // instead.
        val candidates = finder.candidates
        if (candidates.isEmpty()) {
            throw NotFoundException.getNotFoundInstance()
        }
        return candidates[0] as DetectionResult
    }

    // Walks a line from (fromX, fromY) towards (toX, toY) and returns the length of a
    // set-unset-set run of cells, or NaN when no such run is found.
    fun measureRunDistance(
            fromX: Int,
            fromY: Int,
            toX: Int,
            toY: Int
    ): Float {
        var fromX = fromX; var fromY = fromY; var toX = toX; var toY = toY

        // On steep lines the axes are swapped so the loop always steps along the longer axis, one
        // cell per step; realX and realY undo the swap when reading the grid.
        val steep: Boolean = Math.abs(toY - fromY) > Math.abs(toX - fromX)
        if (steep) {
            var swap: Int = fromX
            fromX = fromY
            fromY = swap
            swap = toX
            toX = toY
            toY = swap
        }
        val deltaX: Int = Math.abs(toX - fromX)
        val spanY: Int = toY - fromY
        val deltaY: Int = Math.abs(spanY)
        // Bresenham error term. Example: from (0,0) to (4,2), deltaX 4 and deltaY 2 start the
        // error at -2, so y advances at x = 1 and x = 3.
        var error: Int = -deltaX shr 1
        val xStep: Int = if (fromX < toX) 1 else -1
        val yStep: Int = if (fromY < toY) 1 else -1
        // The end is one step past toX, so the target column itself is visited.
        val endX: Int = toX + xStep
        var x: Int = fromX
        var y: Int = fromY
        var runState = 0
        while (x != endX) {
            val realX: Int = if (steep) y else x
            val realY: Int = if (steep) x else y
            // runState advances on an unset cell in state 0, a set cell in state 1 and an unset
            // cell in state 2; reaching that third transition returns the distance walked so far.
            if ((runState == 1) == (this.state as BitMatrix).get(realX, realY)) {
                if (runState == 2) {
                    val travelledX = x - fromX
                    val travelledY = y - fromY
                    return Math.sqrt((travelledY * travelledY + travelledX * travelledX).toDouble())
                            .toFloat()
                }
                runState++
            }
            error += deltaY
            if (error > 0) {
                // The walk stops early instead of stepping y past toY.
                if (y == toY) {
                    break
                }
                y += yStep
                error -= deltaX
            }
            x += xStep
        }
        // A walk that ends while still inside the third run is measured to endX, with the full
        // vertical span.
        if (runState != 2) {
            return Float.NaN
        }
        val travelledX = endX - fromX
        return Math.sqrt((spanY * spanY + travelledX * travelledX).toDouble()).toFloat()
    }

    // Measures the run towards the target point and the mirrored run away from it,
    // clipping the mirrored end point to the grid bounds.
    fun calculateModuleSizeOneWay(
            fromX: Int,
            fromY: Int,
            toX: Int,
            toY: Int
    ): Float {
        // The forward length goes from (fromX, fromY) to the target; the second walk goes the same
        // distance in the mirrored direction.
        val result: Float = measureRunDistance(fromX, fromY, toX, toY)
        // Mirror point: otherToX = 2·fromX − toX. Example: fromX 10 and toX 40 give −20, which is
        // clipped to 0 with xScale 10/30, so the mirrored vector is shortened by the same factor.
        var otherToX = fromX - (toX - fromX)
        val matrix = this.state as BitMatrix
        var otherToY = 0
        val xScale: Float
        if (otherToX < 0) {
            xScale = fromX.toFloat() / (fromX - otherToX)
            otherToX = 0
        } else {
            val xMax = matrix.width
            if (otherToX >= xMax) {
                xScale = (xMax - 1 - fromX).toFloat() / (otherToX - fromX)
                otherToX = xMax - 1
            } else {
                xScale = 1.0f
            }
        }
        val fromYFloat = fromY.toFloat()
        // The y offset is scaled by xScale so the shortened mirrored line keeps the original
        // direction.
        val scaledToY = (fromYFloat - (toY - fromY) * xScale).toInt()
        val yScale: Float
        if (scaledToY < 0) {
            // When the mirrored y falls below 0, otherToY stays 0 and yScale shrinks the x offset
            // to match.
            yScale = fromYFloat / (fromY - scaledToY)
        } else {
            val yMax = matrix.height
            if (scaledToY >= yMax) {
                yScale = (yMax - 1 - fromY).toFloat() / (scaledToY - fromY)
                otherToY = yMax - 1
            } else {
                otherToY = scaledToY
                yScale = 1.0f
            }
        }
        // Both walks start at (fromX, fromY); their lengths are added and 1 is subtracted. A NaN
        // from either walk makes the whole result NaN, which calculateModuleSize checks for.
        return measureRunDistance(
                fromX,
                fromY,
                ((otherToX - fromX) * yScale + fromX).toInt(),
                otherToY
        ) + result - 1.0f
    }

    /**
     * Only controllers whose hasConstraint accepts the spec are tracked. The combined flow
     * therefore reports the first unmet state in the constructor's list order.
     */
    fun getMatchingTrackers(
            spec: WorkSpec
    ): Flow<ConstraintsState> {
        val argumentList = arrayListOf<ConstraintController<*>>()
        for (element in state as ArrayList<*>) {
            if ((element as ConstraintController<*>).hasConstraint(spec)) {
                argumentList.add(element)
            }
        }
        // Each applicable checker contributes one flow. The combined state is the first one that
        // is not met, else met; repeated equal states are dropped.
        val flows = argumentList.map { it.track() }
        return combine(flows.toList()) { states ->
            states.firstOrNull { it != ConstraintsState.ConstraintsMet } ?: ConstraintsState.ConstraintsMet
        }.distinctUntilChanged()
    }
}
