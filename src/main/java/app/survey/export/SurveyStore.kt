package app.survey.export

import app.diagnostics.DiagnosticsLogger
import app.controller.SurveyContext
import app.controller.SurveyDriver
import app.survey.db.CounterColumns
import app.survey.db.DeviceConfig
import app.survey.db.PlaylistSongColumns
import app.survey.db.SongColumns
import app.survey.db.SurveyDatabase
import app.survey.layout.BaseSurveyView
import app.survey.layout.ScreenSupplier
import app.survey.layout.StorageUtils
import app.font.FontFileUtil
import app.survey.model.Question2
import app.survey.model.Reference
import app.survey.model.RuleAction
import app.survey.model.SurveyResponse
import app.survey.model.TimeSpan
import app.survey.model.Validation
import com.teltaria.engine.activity.SurveyActivity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.os.Build
import android.util.Log
import androidx.core.provider.FontRequest
import androidx.core.util.Preconditions
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import androidx.work.Clock
import androidx.work.Configuration
import androidx.work.Logger
import androidx.work.impl.Processor
import androidx.work.impl.Scheduler
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkLauncherImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.background.greedy.GreedyScheduler
import androidx.work.impl.background.systemalarm.SystemAlarmScheduler
import androidx.work.impl.background.systemalarm.SystemAlarmService
import androidx.work.impl.background.systemjob.SystemJobScheduler
import androidx.work.impl.background.systemjob.SystemJobService
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.utils.PackageManagerHelper
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import java.util.ArrayList
import java.util.NoSuchElementException
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor

/** Queries and persistence operations against the local database for survey data, plus startup helpers. */
object SurveyStore {
    /** Marks "no value yet" in [firstElement], so an emitted null is told apart from none. */
    private val NULL_MARKER = Any()

    /**
     * Recursively evaluates and dispatches STOP and WARNING alerts.
     * Triggers UI dialogs for conditions that meet the alert criteria.
     *
     * @param ctx Current SurveyActivity context.
     * @param ctrl State controller holding current branch options.
     * @param pendingAlerts Pending alerts to display, consumed from the front.
     * @param env Flow environment providing the activity and driver used to show alerts.
     * @return True if continuing natural execution is allowed, false to abort current screen write/nav.
     */
    @JvmStatic
    @Throws(SurveyException::class)
    fun dispatchAlerts(
        ctx: SurveyActivity,
        ctrl: SurveyFlowController,
        pendingAlerts: ArrayList<Validation>,
        env: SurveyContext
    ): Boolean {
        if (pendingAlerts.size == 0) return true

        // pendingAlerts is the caller's list, not a copy. Each call removes the head, so after a
        // blocking alert the entries not yet checked stay in the caller's list.
        var cond = pendingAlerts[0]
        val remainingConditions = pendingAlerts
        remainingConditions.removeAt(0)

        if (cond.action == RuleAction.STOP) {
            val br = ctrl.result

            // Stays null when no loop state is active, and the evaluator then receives no elapsed
            // time.
            var elapsedTimeMilis: Long? = null
            if (ctrl.loopState != null) {
                elapsedTimeMilis = ctrl.loopState!!.elapsed
            }
            val ret = FontFileUtil.queryConditionTree(ctx, cond, br.serverId, elapsedTimeMilis)

            if (ret) {
                val title = cond.title
                val msg = cond.message
                try {
                    val builder = ScreenSupplier(env.activity, title, msg, 1)
                    env.driver.callOnUi(env.activity, builder)
                } catch (e: SurveyException) {
                    DiagnosticsLogger.logAppException(SurveyDriver::class.java, e)
                }
                // Returns false whenever the condition holds, even if building or showing the
                // dialog failed and was only logged.
                return false
            }
        } else if (cond.action == RuleAction.WARNING) {
            val br = ctrl.result

            var elapsedTimeMilis: Long? = null
            if (ctrl.loopState != null) {
                elapsedTimeMilis = ctrl.loopState!!.elapsed
            }
            val ret = FontFileUtil.queryConditionTree(ctx, cond, br.serverId, elapsedTimeMilis)

            if (ret) {
                val title = cond.title
                val msg = cond.message
                try {
                    val builder = ScreenSupplier(env.activity, title, msg, 1)
                    env.driver.callOnUi(env.activity, builder)
                } catch (e: SurveyException) {
                    DiagnosticsLogger.logAppException(SurveyDriver::class.java, e)
                }
                return false
            }
        }

        // Recursion consumes one alert per call, so stack depth grows with the number of alerts.
        return dispatchAlerts(ctx, ctrl, pendingAlerts, env)
    }

    /**
     * Collects the STOP and WARNING validations of a screen and passes them
     * to the alert presentation engine.
     *
     * @param ctx Current SurveyActivity context.
     * @param ctrl State controller holding current branch options.
     * @param screen Parent screen container.
     * @param env Flow environment providing the activity and driver used to show alerts.
     * @return True if processing should continue, false if a blocking alert halts execution.
     */
    @JvmStatic
    @Throws(SurveyException::class)
    fun dispatchWarnings(
        ctx: SurveyActivity,
        ctrl: SurveyFlowController,
        screen: BaseSurveyView,
        env: SurveyContext
    ): Boolean {
        val pendingAlerts: java.util.ArrayList<app.survey.model.Validation> = java.util.ArrayList()
        @Suppress("UNCHECKED_CAST")
        val definitions: java.util.ArrayList<app.survey.model.Validation> =
            screen.buildWidgets(ctx) as java.util.ArrayList<app.survey.model.Validation>

        // Only WARNING and STOP are kept, in definition order, so the first matching one in that
        // order is the one shown.
        for (condition in definitions) {
            val actionType = condition.action
            if (actionType == app.survey.model.RuleAction.WARNING ||
                actionType == app.survey.model.RuleAction.STOP
            ) {
                pendingAlerts.add(condition)
            }
        }
        return dispatchAlerts(ctx, ctrl, pendingAlerts, env)
    }

    /**
     * Collects [flow] into [collector] and returns the exception thrown upstream,
     * or null when collection completed normally. Exceptions thrown by the
     * downstream collector or caused by cancellation are rethrown.
     */
    @JvmStatic
    @OptIn(InternalCoroutinesApi::class)
    suspend fun <T> collectCatching(flow: Flow<T>, collector: FlowCollector<T>): Throwable? {
        // Receives the exception thrown by the downstream collector, if any.
        val downstreamFailure = Ref.ObjectRef<Throwable?>()
        try {
            flow.collect { value ->
                try {
                    collector.emit(value)
                } catch (e: Throwable) {
                    downstreamFailure.element = e
                    throw e
                }
            }
        } catch (e: Throwable) {
            val fromDownstream = downstreamFailure.element
            if (fromDownstream == null || fromDownstream != e) {
                val job = coroutineContext[Job]
                if (job == null || !job.isCancelled || job.getCancellationException() != e) {
                    // Reached only for exceptions raised upstream. With no downstream failure
                    // recorded, the exception is handed back to the caller instead of being
                    // thrown.
                    if (fromDownstream == null) {
                        return e
                    }
                    // When upstream was cancelled after the downstream collector had already
                    // failed, the downstream failure is thrown and the cancellation is attached as
                    // suppressed.
                    if (e is CancellationException) {
                        fromDownstream.addSuppressed(e)
                        throw fromDownstream
                    }
                    // Otherwise both sides failed, so the upstream exception wins and carries the
                    // downstream one as suppressed.
                    e.addSuppressed(fromDownstream)
                    throw e
                }
            }
            throw e
        }
        return null
    }

    /**
     * Clears the stored records and deletes all rows of the survey table.
     *
     * @param context Current application or activity context.
     */
    @JvmStatic
    fun clearStoredData(context: Context) {
        // Failures are logged and swallowed, so callers cannot tell whether anything was cleared.
        try {
            // Runs before the table delete. If it throws SurveyException, the delete is skipped.
            StorageUtils.clearRecords(context)

            try {
                val wrapper = SurveyDatabase.getWritableDb(context)
                wrapper.delete("BJKADNFBBF", "", null)
            } catch (e: Exception) {
                // Any database failure is wrapped with code 7, then caught below and logged.
                throw SurveyException(7, e)
            }
        } catch (e: SurveyException) {
            DiagnosticsLogger.logAppException(SurveyStore::class.java, e)
        }
    }

    /**
     * Locates the preferred emoji font provider on the device.
     *
     * Queries the system for emoji font providers and selects the first
     * one that belongs to a system application.
     *
     * @param context Current application or activity context.
     * @return The font configuration, or null when no provider was found.
     */
    @JvmStatic
    fun findEmojiFontProvider(context: Context): FontRequestEmojiCompatConfig? {
        val fontProviderHelper: DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper =
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28()
            } else {
                DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API19()
            }

        var provider: FontRequest? = null
        val packageManager = context.getPackageManager()
        Preconditions.checkNotNull(packageManager, "Package manager required to locate emoji font provider")

        val emojiIntent = Intent("androidx.content.action.LOAD_EMOJI_FONT")
        val resolveInfos = packageManager.queryIntentContentProviders(emojiIntent, 0)

        var providerInfo: ProviderInfo? = null
        // Only providers owned by a system application are accepted, and the first in resolve
        // order wins. If there are none, the method returns null.
        for (ri in resolveInfos) {
            val pi = ri.providerInfo
            if (pi == null) continue
            val ai = pi.applicationInfo
            if (ai != null && (ai.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                providerInfo = pi
                break
            }
        }
        if (providerInfo != null) {
            try {
                provider = FontRequest(
                    providerInfo.authority,
                    providerInfo.packageName,
                    "emojicompat-emoji-font",
                    java.util.Collections.singletonList(fontProviderHelper.getSigningSignatures(
                        packageManager,
                        providerInfo.packageName
                    ).map { signature -> signature.toByteArray() })
                )
            } catch (e: PackageManager.NameNotFoundException) {
                // The package can disappear between the query and the signature lookup. That case
                // is logged and yields null.
                Log.wtf("emoji2.text.DefaultEmojiConfig", e)
            }
        }
        return provider?.let { FontRequestEmojiCompatConfig(context, it) }
    }

    /**
     * Creates the WorkDatabase instance with all required migrations and configuration,
     * together with the task executor, schedulers and processor that use it.
     *
     * The database is built by WorkDatabase.create, which registers all necessary migrations
     * for schema upgrades and configures the query executor and cleanup behavior.
     */
    @JvmStatic
    fun createWorkDatabase(
        context: Context,
        configuration: Configuration
    ): WorkManagerImpl {
        val backgroundExecutor: Executor = configuration.taskExecutor
        // Sets up the main-thread handler and executor, and the serial background executor with
        // its coroutine dispatcher.
        val taskExecutor = WorkManagerTaskExecutor(backgroundExecutor)

        val applicationContext = context.getApplicationContext()
        val executor = taskExecutor.serialTaskExecutor
        val useInMemoryDatabase = context.getResources().getBoolean(2131034189)
        val clock: Clock = configuration.clock

        val database = WorkDatabase.create(applicationContext, executor, clock, useInMemoryDatabase)

        val trackers = Trackers(context.getApplicationContext(), taskExecutor)
        val processor = Processor(context.getApplicationContext(), configuration, taskExecutor, database)
        val sdkInt = Build.VERSION.SDK_INT
        val tag = Logger.tagWithPrefix("Schedulers")
        val scheduler: Scheduler
        // On API 23 and up the job-based scheduler is used. Below that, the GCM scheduler is
        // loaded reflectively, and any Throwable counts as unavailable, which falls back to the
        // alarm-based scheduler.
        if (sdkInt >= 23) {
            scheduler = SystemJobScheduler(context, database, configuration)
            PackageManagerHelper.setComponentEnabled(context, SystemJobService::class.java, true)
            Logger.get().debug(tag, "Created SystemJobScheduler and enabled SystemJobService")
        } else {
            var fallback: Scheduler?
            try {
                fallback = Class.forName("androidx.work.impl.background.gcm.GcmScheduler")
                    .getConstructor(Context::class.java, Clock::class.java)
                    .newInstance(context, clock) as Scheduler
                Logger.get().debug(tag, "Created androidx.work.impl.background.gcm.GcmScheduler")
            } catch (e: Throwable) {
                Logger.get().debug(tag, "Unable to create GCM Scheduler", e)
                fallback = null
            }
            if (fallback == null) {
                fallback = SystemAlarmScheduler(context)
                PackageManagerHelper.setComponentEnabled(context, SystemAlarmService::class.java, true)
                Logger.get().debug(tag, "Created SystemAlarmScheduler")
            }
            scheduler = fallback
        }
        // The platform scheduler is always first in the list.
        val schedulers = listOf<Scheduler>(
            scheduler,
            GreedyScheduler(context, configuration, trackers, processor, WorkLauncherImpl(processor, taskExecutor), taskExecutor)
        )
        return WorkManagerImpl(context.getApplicationContext(), configuration, taskExecutor, database, schedulers, processor, trackers)
    }

    @JvmStatic
    fun <T> toSharedFlow(flow: SharedFlow<T>): SharedFlow<T> {
        // An argument already of the target type is returned as is, so it is never wrapped twice.
        val asSharedFlowImpl: ReadonlySharedFlow<T>? = flow as? ReadonlySharedFlow<T>
        return asSharedFlowImpl ?: ReadonlySharedFlow(flow)
    }

    /**
     * Returns the first value emitted by [flow].
     *
     * @throws NoSuchElementException if the flow emits nothing.
     */
    @JvmStatic
    suspend fun firstElement(flow: Flow<Any?>): Any? {
        // A sentinel is used instead of null so that a flow which legitimately emits null is told
        // apart from a flow that emits nothing.
        val nullMarker = NULL_MARKER
        val result = Ref.ObjectRef<Any?>()
        result.element = nullMarker
        // Keeps the first value and aborts the flow; the abort names this collector as its owner.
        val collector = object : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {
                result.element = value
                throw AbortFlowException(this)
            }
        }
        try {
            flow.collect(collector)
        } catch (e: AbortFlowException) {
            if (e.owner !== collector) throw e
        }
        val value = result.element
        if (value === nullMarker) throw NoSuchElementException("Expected at least one element")
        return value
    }

    /**
     * Loads the first row matching the survey's stored reference,
     * or returns null when there is no reference or no matching row.
     */
    @JvmStatic
    fun loadSurveyRow(
        ctx: SurveyActivity,
        config: DeviceConfig,
        record: SurveyResponse
    ): TimeSpan? {
        val targetObj: Reference? = StorageUtils.loadSurveyRecord(ctx, config, record)
        if (targetObj == null) return null

        val keys = PlaylistSongColumns.allColumns
        val columnNames = arrayOf(
            PlaylistSongColumns.idColumn,
            PlaylistSongColumns.playlistIdColumn,
            PlaylistSongColumns.songIdColumn
        )
        // Values bind positionally to columnNames, so both arrays must keep the same order.
        // A path entry made outside a loop has no loop id; "null" then matches no row.
        val values = arrayOf<String>(
            java.lang.String.valueOf(targetObj.optionalSourceId as Any?),
            targetObj.recordId.toString(),
            targetObj.sourceId.toString()
        )

        val table = SurveyDatabase.queryTable(
            ctx,
            "BJKADNFBBF",
            keys,
            SurveyDatabase.buildWhereClause(columnNames),
            values,
            1L,
            "NBVJKBNSBD",
            false
        )

        // The cursor is closed on both the empty and the non-empty path.
        if (table.isEmpty()) {
            table.close()
            return null
        }

        table.moveFirst()
        val rec = SurveyDatabase.readSection(table)
        table.close()
        return rec
    }

    /**
     * Loads the first record matching the survey's stored reference,
     * or returns null when there is no reference or no matching row.
     */
    @JvmStatic
    fun loadSurveyRecord(
        ctx: SurveyActivity,
        config: DeviceConfig,
        record: SurveyResponse
    ): Question2? {
        val targetObj: Reference? = StorageUtils.loadSurveyRecord(ctx, config, record)
        if (targetObj == null) return null

        val keys = SongColumns.allColumns
        val columnNames = arrayOf(
            SongColumns.surveyIdColumn,
            SongColumns.idColumn
        )
        // Values bind positionally to columnNames, so both arrays must keep the same order.
        val values = arrayOf<String>(
            targetObj.recordId.toString(),
            targetObj.targetId.toString()
        )

        val table = SurveyDatabase.queryTable(
            ctx,
            "QNFZNRFQLY",
            keys,
            SurveyDatabase.buildWhereClause(columnNames),
            values,
            1L,
            "GHHUYPTHRR",
            false
        )

        if (table.isEmpty()) {
            table.close()
            return null
        }

        table.moveFirst()
        val rec = SurveyDatabase.readSurvey(table)
        table.close()
        return rec
    }

    @JvmStatic
    fun queryLongValue(
        context: SurveyActivity,
        config: DeviceConfig,
        record: SurveyResponse
    ): Long {
        // A failure returns 0, which is indistinguishable from finding no rows.
        try {
            val distinctColumns = SurveyDatabase.locationTable
            val columnNames = arrayOf(
                CounterColumns.recordIdColumn,
                CounterColumns.sourceIdColumn
            )
            val values = arrayOf(
                config.serverId.toString(),
                record.serverId.toString()
            )
            val whereClause = SurveyDatabase.buildWhereClause(columnNames)
            return SurveyDatabase.countRows(
                context,
                distinctColumns,
                "KVNSDJKVNS",
                whereClause,
                values
            )
        } catch (e: SurveyException) {
            DiagnosticsLogger.logAppException(SurveyStore::class.java, e)
            return 0L
        }
    }

    /**
     * Deletes records from the database table PPSCNJNSCC that match the provided filters.
     */
    @JvmStatic
    @Throws(SurveyException::class)
    fun deleteMatching(
        ctx: SurveyActivity,
        config: DeviceConfig,
        record: SurveyResponse,
        limit: TimeSpan
    ) {
        val columnNames = arrayOf(
            CounterColumns.recordIdColumn,
            CounterColumns.sourceIdColumn,
            CounterColumns.optionalSourceIdColumn
        )
        // Rows are deleted only when all three values match. Each value binds positionally to
        // columnNames.
        val values = arrayOf<String>(
            config.serverId.toString(),
            record.serverId.toString(),
            limit.serverId.toString()
        )
        val whereClause: String = SurveyDatabase.buildWhereClause(columnNames)
        try {
            val db = SurveyDatabase.getWritableDb(ctx)
            db.delete("PPSCNJNSCC", whereClause, values)
        } catch (e: Exception) {
            // Unlike clearStoredData, the wrapped failure is rethrown to the caller instead of
            // being logged.
            throw SurveyException(7, e)
        }
    }
}

/** Set by the first() collector of [SurveyStore.firstElement] to stop the flow once a value arrived. */
private class AbortFlowException(@JvmField val owner: Any) :
    CancellationException("Flow was aborted, no more elements needed")

/** Read-only view of a shared flow, as [SurveyStore.toSharedFlow] hands it out. */
private class ReadonlySharedFlow<T>(flow: SharedFlow<T>) : SharedFlow<T> by flow
