package app.survey.export

import app.diagnostics.DiagnosticsLogger
import app.controller.SurveyContext
import app.controller.SurveyDriver
import app.survey.db.CounterColumns
import app.survey.db.DeviceConfig
import app.survey.db.PlayCountRecord
import app.survey.db.PlaylistSongColumns
import app.survey.db.SongColumns
import app.survey.db.SongRecord
import app.survey.db.SurveyDatabase
import app.survey.layout.BaseSurveyView
import app.survey.layout.ScreenFactory
import app.survey.layout.StorageUtils
import app.survey.logic.ConditionEvaluator
import app.survey.model.Reference
import app.survey.model.RuleAction
import app.survey.model.SurveyResponse
import app.survey.model.TimeSpan
import app.survey.model.Validation
import com.teltaria.engine.activity.SurveyActivity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.work.impl.WorkDatabase
import androidx.work.impl.background.systemalarm.SystemAlarmService
import androidx.work.impl.background.systemjob.SystemJobService
import kotlin.coroutines.coroutineContext
import java.util.ArrayList
import java.util.BitSet
import java.util.HashSet
import java.util.NoSuchElementException
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService

/** Queries and persistence operations against the local database for survey data, plus startup helpers. */
object SurveyStore {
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
            val ret = ConditionEvaluator.queryConditionTree(ctx, cond, br.serverId, elapsedTimeMilis)

            if (ret) {
                val title = cond.title
                val msg = cond.message
                try {
                    val builder = ScreenFactory(env.activity, title, msg, 1)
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
            val ret = ConditionEvaluator.queryConditionTree(ctx, cond, br.serverId, elapsedTimeMilis)

            if (ret) {
                val title = cond.title
                val msg = cond.message
                try {
                    val builder = ScreenFactory(env.activity, title, msg, 1)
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
        val definitions: java.util.ArrayList<app.survey.model.Validation> = screen.buildWidgets(ctx)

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
    suspend fun collectCatching(flow: J2.s_2, collector: J2.h_2): Throwable? {
        // Receives the exception thrown by the downstream collector, if any.
        val downstreamFailure = z2.l_2()
        try {
            flow.a(J2.m_2(0, collector, downstreamFailure))
        } catch (e: Throwable) {
            val fromDownstream = downstreamFailure.b as Throwable?
            if (fromDownstream == null || fromDownstream != e) {
                val job = coroutineContext[G2.s_2.c] as G2.S_2?
                if (job == null || !(job as G2.a0_2).H() || job.z() != e) {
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
    fun findEmojiFontProvider(context: Context): androidx.emoji2.text.p_2? {
        val fontProviderHelper: U0.n_2 = if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            androidx.emoji2.text.c_2(3)
        } else {
            U0.n_2(3)
        }

        var provider: w0.f_2? = null
        val packageManager = context.getPackageManager()
        Q0.m_2.f(packageManager, "Package manager required to locate emoji font provider")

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
                provider = w0.f_2(
                    providerInfo.authority,
                    providerInfo.packageName,
                    "emojicompat-emoji-font",
                    java.util.Collections.singletonList(fontProviderHelper.i(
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
        return provider?.let { androidx.emoji2.text.p_2(androidx.emoji2.text.o_2(context, it)) }
    }

    /**
     * Creates the WorkDatabase instance with all required migrations and configuration,
     * together with the task executor, schedulers and processor that use it.
     *
     * This method builds the database using Room, registering all necessary migrations
     * for schema upgrades and configuring type converters, executors, and cleanup behavior.
     */
    @JvmStatic
    fun createWorkDatabase(
        context: Context,
        configuration: i0.a_2
    ): j0.t_2 {
        val backgroundExecutor: ExecutorService = configuration.c
        val taskExecutor = r0.i_2()
        val mainLooper = Looper.getMainLooper()
        taskExecutor.c = Handler(mainLooper)
        taskExecutor.d = t0.a_2(taskExecutor)
        val serialExecutor = W.x_2(backgroundExecutor)
        taskExecutor.a = serialExecutor
        taskExecutor.b = G2.v_2.g(serialExecutor)

        val applicationContext = context.getApplicationContext()
        val executor = taskExecutor.a as W.x_2
        val useInMemoryDatabase = context.getResources().getBoolean(2131034189)
        val clock: work.runtime.B = configuration.d

        val builder: W.p_2
        if (useInMemoryDatabase) {
            builder = W.p_2(applicationContext, null)
            builder.i = true
        } else {
            if (F2.k_2.K("androidx.work.workdb")) {
                throw IllegalArgumentException(
                    "Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder"
                )
            }
            builder = W.p_2(applicationContext, "androidx.work.workdb")
            builder.h = C1.k_2(6, applicationContext)
        }
        builder.f = executor
        val cleanupCallback = j0.a_2(clock)
        val callbacks = builder.c
        callbacks.add(cleanupCallback)
        // Migrations are registered in schema order. The explicit ranges shown are 2→3, 5→6, 10→11
        // and 21→22.
        builder.a(j0.c_2.h)
        builder.a(j0.f_2(applicationContext, 2, 3))
        builder.a(j0.c_2.i)
        builder.a(j0.c_2.j)
        builder.a(j0.f_2(applicationContext, 5, 6))
        builder.a(j0.c_2.k)
        builder.a(j0.c_2.l)
        builder.a(j0.c_2.m)
        builder.a(j0.f_2(applicationContext))
        builder.a(j0.f_2(applicationContext, 10, 11))
        builder.a(j0.c_2.d)
        builder.a(j0.c_2.e)
        builder.a(j0.c_2.f)
        builder.a(j0.c_2.g)
        builder.a(j0.f_2(applicationContext, 21, 22))
        builder.k = false
        builder.l = true

        // Fall back to the shared executor when no query or transaction executor is set.
        val queryExecutor = builder.f
        if (queryExecutor == null && builder.g == null) {
            builder.g = j.a_2.c
            builder.f = builder.g
        } else if (queryExecutor != null && builder.g == null) {
            builder.g = queryExecutor
        } else if (queryExecutor == null) {
            builder.f = builder.g
        }

        val migrationVersions = builder.p
        val destructiveStartVersions = builder.o
        // A start version cannot be both migrated and listed for destructive fallback. Any overlap
        // throws before the database is built.
        if (migrationVersions != null) {
            for (number in migrationVersions as HashSet<Number>) {
                val version = number.toInt()
                if (destructiveStartVersions.contains(version)) {
                    throw IllegalArgumentException(
                        A0.c_2.c(
                            "Inconsistency detected. A Migration was supplied to addMigration(Migration... migrations) that has a start or end version equal to a start version supplied to fallbackToDestructiveMigrationFrom(int... startVersions). Start version: ",
                            version
                        ).toString()
                    )
                }
            }
        }

        val openHelperFactory: a0.a_2 = builder.h ?: U0.n_2(11)
        // Any positive auto-close timeout is rejected on both the named and the in-memory path.
        if (builder.m > 0L) {
            if (builder.b != null) {
                throw IllegalArgumentException("Required value was null.")
            }
            throw IllegalArgumentException("Cannot create auto-closing database for an in-memory database.")
        }
        val allowMainThreadQueries = builder.i
        var journalMode = builder.j
        if (journalMode == 0) {
            throw NullPointerException()
        }
        val builderContext = builder.a
        if (journalMode == 1) {
            val manager = builderContext.getSystemService("activity") as? ActivityManager
            journalMode = if (manager != null && !manager.isLowRamDevice()) 3 else 2
        }
        val finalQueryExecutor = requireNotNull(builder.f)
        val transactionExecutor = requireNotNull(builder.g)
        val requireMigration = builder.k
        val allowDestructiveMigrationOnDowngrade = builder.l
        val typeConverters = builder.d
        val autoMigrationSpecs = builder.e
        val databaseName = builder.b
        val migrationContainer = builder.n
        val databaseConfig = W.e_2(
            builderContext,
            databaseName,
            openHelperFactory,
            migrationContainer,
            callbacks,
            allowMainThreadQueries,
            journalMode,
            finalQueryExecutor,
            transactionExecutor,
            requireMigration,
            allowDestructiveMigrationOnDowngrade,
            destructiveStartVersions,
            typeConverters,
            autoMigrationSpecs
        )

        // Instantiate the generated WorkDatabase implementation via reflection.
        val fullPackage = WorkDatabase::class.java.getPackage()!!.getName()
        var canonicalName = WorkDatabase::class.java.getCanonicalName()!!
        // The package prefix is stripped and nested-class dots become underscores. For example,
        // "androidx.work.impl.WorkDatabase" becomes "WorkDatabase" and then "WorkDatabase_Impl".
        if (fullPackage.length != 0) {
            canonicalName = canonicalName.substring(fullPackage.length + 1)
        }
        val implName = canonicalName.replace('.', '_') + "_Impl"
        val instance: Any
        try {
            val implClass = Class.forName(
                if (fullPackage.length == 0) implName else fullPackage + "." + implName,
                true,
                WorkDatabase::class.java.getClassLoader()
            )
            // Requires a public no-argument constructor on the implementation class.
            instance = implClass.getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            throw RuntimeException(
                "Cannot find implementation for " + WorkDatabase::class.java.getCanonicalName() + ". " + implName +
                        " does not exist"
            )
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot access the constructor " + WorkDatabase::class.java.getCanonicalName())
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to create an instance of " + WorkDatabase::class.java.getCanonicalName())
        }
        val database = instance as WorkDatabase
        database.c = database.e(databaseConfig)

        // Match every required auto migration spec with a provided one.
        val requiredSpecs = database.i()
        val usedSpecs = BitSet()
        val specMap = database.g
        val providedSpecs = databaseConfig.n
        // The search runs from the end, so when several provided specs fit, the last one wins. A
        // required spec with no match throws.
        for (item in requiredSpecs) {
            val specClass = item as Class<*>
            var index = providedSpecs.size - 1
            while (index >= 0) {
                if (specClass.isAssignableFrom(providedSpecs[index]!!.javaClass)) {
                    usedSpecs.set(index)
                    break
                }
                index--
            }
            if (index < 0) {
                throw IllegalArgumentException(
                    "A required auto migration spec ("
                            + specClass.getCanonicalName()
                            + ") is missing in the database configuration."
                )
            }
            specMap.put(specClass, providedSpecs[index])
        }
        // Every provided spec must have been claimed above. Extra ones are rejected rather than
        // ignored.
        for (index in providedSpecs.size - 1 downTo 0) {
            require(usedSpecs[index]) {
                "Unexpected auto migration specs found. " +
                        "Annotate AutoMigrationSpec implementation with " +
                        "@ProvidedAutoMigrationSpec annotation or remove this spec from the builder."
            }
        }
        for (autoMigration in database.g(specMap) as List<X.a_2>) {
            val startVersion = autoMigration.a
            val container = databaseConfig.d
            val migrations = container.a
            // An auto migration is added only when no migration already covers the same start and
            // end pair, so existing migrations take precedence.
            val containsKey: Boolean = if (migrations.containsKey(startVersion)) {
                val endVersions = (migrations.get(startVersion) as Map<Any?, Any?>?) ?: emptyMap()
                endVersions.containsKey(autoMigration.b)
            } else {
                false
            }
            if (!containsKey) {
                container.a(autoMigration)
            }
        }

        val prepackagedHelper = WorkDatabase.q(W.t_2::class.java, database.h()) as W.t_2?
        val autoClosingHelper = WorkDatabase.q(W.a_2::class.java, database.h()) as W.a_2?
        val writeAheadLogging = databaseConfig.g == 3
        database.h().setWriteAheadLoggingEnabled(writeAheadLogging)
        database.f = databaseConfig.e
        database.b = databaseConfig.h
        W.x_2(databaseConfig.i)
        database.e = databaseConfig.f

        // Match every required type converter with a provided one.
        val converterMap = database.j() as Map<Class<*>, List<Class<*>>>
        val usedConverters = BitSet()
        val providedConverters = databaseConfig.m
        for ((daoClass, converterClasses) in converterMap) {
            for (converterClass in converterClasses) {
                var index = providedConverters.size - 1
                while (index >= 0) {
                    if (converterClass.isAssignableFrom(providedConverters[index]!!.javaClass)) {
                        usedConverters.set(index)
                        break
                    }
                    index--
                }
                if (index < 0) {
                    throw IllegalArgumentException(
                        "A required type converter (" + converterClass + ") for " + daoClass.getCanonicalName() +
                                " is missing in the database configuration."
                    )
                }
                database.k.put(converterClass, providedConverters[index])
            }
        }
        for (index in providedConverters.size - 1 downTo 0) {
            if (!usedConverters[index]) {
                throw IllegalArgumentException(
                    "Unexpected type converter " + providedConverters[index] +
                            ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder."
                )
            }
        }

        val trackers = w0.f_2(context.getApplicationContext(), taskExecutor)
        val processor = j0.e_2(context.getApplicationContext(), configuration, taskExecutor, database)
        val sdkInt = Build.VERSION.SDK_INT
        val tag = j0.j_2.a
        val scheduler: j0.g_2
        // On API 23 and up the job-based scheduler is used. Below that, the GCM scheduler is
        // loaded reflectively, and any Throwable counts as unavailable, which falls back to the
        // alarm-based scheduler.
        if (sdkInt >= 23) {
            scheduler = m0.d(context, database, configuration)
            s0.e_2.a(context, SystemJobService::class.java, true)
            i0.v_2.e().a(tag, "Created SystemJobScheduler and enabled SystemJobService")
        } else {
            var fallback: j0.g_2?
            try {
                fallback = Class.forName("androidx.work.impl.background.gcm.GcmScheduler")
                    .getConstructor(Context::class.java, work.runtime.B::class.java)
                    .newInstance(context, clock) as j0.g_2
                i0.v_2.e().a(tag, "Created androidx.work.impl.background.gcm.GcmScheduler")
            } catch (e: Throwable) {
                i0.v_2.e().b(tag, "Unable to create GCM Scheduler", e)
                fallback = null
            }
            if (fallback == null) {
                fallback = l0.i_2(context)
                s0.e_2.a(context, SystemAlarmService::class.java, true)
                i0.v_2.e().a(tag, "Created SystemAlarmScheduler")
            }
            scheduler = fallback
        }
        // The platform scheduler is always first in the list.
        val schedulers = listOf<j0.g_2>(
            scheduler,
            k0.c_2(context, configuration, trackers, processor, r0.e_2(processor, taskExecutor), taskExecutor)
        )
        return j0.t_2(context.getApplicationContext(), configuration, taskExecutor, database, schedulers, processor, trackers)
    }

    @JvmStatic
    fun toSharedFlow(flow: J2.g_2): J2.f_2 {
        // An argument already of the target type is returned as is, so it is never wrapped twice.
        val asSharedFlowImpl: J2.f_2? = flow as? J2.f_2
        return asSharedFlowImpl ?: J2.f_2(flow)
    }

    /**
     * Returns the first value emitted by [flow].
     *
     * @throws NoSuchElementException if the flow emits nothing.
     */
    @JvmStatic
    suspend fun firstElement(flow: J2.s_2): Any? {
        // A sentinel is used instead of null so that a flow which legitimately emits null is told
        // apart from a flow that emits nothing.
        val nullMarker = K2.o_2.a
        val result = z2.l_2()
        result.b = nullMarker
        val collector = J2.p_2(0, result)
        try {
            flow.a(collector)
        } catch (e: K2.a_2) {
            if (e.b !== collector) throw e
        }
        val value = result.b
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
    ): PlayCountRecord? {
        val targetObj: Reference? = StorageUtils.loadSurveyRecord(ctx, config, record)
        if (targetObj == null) return null

        val keys = PlaylistSongColumns.allColumns
        val columnNames = arrayOf(
            PlaylistSongColumns.idColumn,
            PlaylistSongColumns.playlistIdColumn,
            PlaylistSongColumns.songIdColumn
        )
        // Values bind positionally to columnNames, so both arrays must keep the same order.
        val values = arrayOf<String>(
            targetObj.optionalSourceId.toString(),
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
        val rec = SurveyDatabase.readPlayCount(table)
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
    ): SongRecord? {
        val targetObj: Reference? = StorageUtils.loadSurveyRecord(ctx, config, record)
        if (targetObj == null) return null

        val keys = SongColumns.allColumns
        val columnNames = arrayOf(
            SongColumns.surveyIdColumn,
            SongColumns.recordIdColumn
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
        val rec = SurveyDatabase.readSongRecord(table)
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
                config.id.toString(),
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
            config.id.toString(),
            record.serverId.toString(),
            limit.id.toString()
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
