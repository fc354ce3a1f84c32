/*
 * Tests the download side of the 1.7 core's sync and the workers the SDK schedules. The first test
 * seeds an analysed background record on the server, runs sync, and checks the raw record and its
 * daily summary locally. The second test finds the worker class behind each unique work name from
 * its tags and runs each worker directly against the server.
 */
package co.quaneno.android.core.external

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import co.quaneno.android.core.OSTParamName
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.v1

@RunWith(RobolectricTestRunner::class)
class SyncV17Test : V17Test() {
    @Test
    fun syncPullsTheAnalysedBackgroundRecordsAndDailySummaries() {
        V17TestSupport.build(server)
        // a walk recorded in the background earlier, as the server analysed it
        server.v1.backgroundOf(server.state.patients.keys.single()) += Json.parseToJsonElement(
            """{"timestamp":"2025-03-04T10:00:00Z","date_local":"2025-03-04","metadata":{"seconds":60,"steps":96,""" +
                """"last_modified":"2025-03-04T10:05:00Z"},"parameters":{"WALKING_STEPS":96,"WALKING_CADENCE":96}}"""
        ).jsonObject

        // sync() returns before its calls finish, so the test detects completion from the server's
        // request log.
        OneStep.sync()

        // the heartbeat is sync's last call (the first one was sent at sign-in)
        V17TestSupport.waitUntil { server.requests.count { it == "PATCH /api/sdk/v1/config/agent/" } == 2 }
        assertEquals(96f, runBlocking { OneStep.rawBackgroundRecords() }.single().params[OSTParamName.WALKING_STEPS])
        val day = runBlocking { OneStep.dailyBackgroundMeasurements() }.single()
        // The pair compares the day and its step total in one assertion.
        assertEquals("2025-03-04" to 96f, day.dateLocal to day.parameters[OSTParamName.WALKING_STEPS])
    }

    @Test
    fun theWorkersTheSdkSchedulesRunAgainstTheServer() {
        V17TestSupport.build(server)
        val workManager = WorkManager.getInstance(V17TestSupport.app)
        // WorkManager tags each request with its worker's class name, so the one tag that loads as
        // a class identifies the worker.
        val workers = listOf("unique-sync-work", "unique-analysed-samples-work", "unique-keep-alive-work").map { name ->
            val tags = workManager.getWorkInfosForUniqueWork(name).get().single().tags
            @Suppress("UNCHECKED_CAST")
            tags.firstNotNullOf { runCatching { Class.forName(it) }.getOrNull() } as Class<out CoroutineWorker>
        }

        workers.forEach { worker ->
            val result = runBlocking { TestListenableWorkerBuilder.from(V17TestSupport.app, worker).build().doWork() }
            // The worker's simple name serves as the failure message and names which worker
            // failed.
            assertEquals(worker.simpleName, ListenableWorker.Result.success(), result)
        }
    }
}
