package co.quaneno.android.core.external

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncV17Test {
    private val server = V17TestSupport.startServer()

    @After
    fun tearDown() {
        V17TestSupport.reset()
        server.stop()
    }

    @Test
    fun syncPullsEveryListAndSendsAHeartbeat() {
        V17TestSupport.build(server)
        server.requests.clear()

        OneStep.sync()

        V17TestSupport.waitUntil { "PATCH /api/sdk/v1/config/agent/" in server.requests }
        listOf("measurement/list/", "background/list/", "daily-background/list/").forEach { list ->
            assert(server.requests.any { it == "GET /api/sdk/v1/data/$list" }) { "no GET of $list in ${server.requests}" }
        }
    }

    @Test
    fun theWorkersTheSdkSchedulesRunAgainstTheServer() {
        V17TestSupport.build(server)
        val workManager = WorkManager.getInstance(V17TestSupport.app)
        val workers = listOf("unique-sync-work", "unique-analysed-samples-work", "unique-keep-alive-work").map { name ->
            val tags = workManager.getWorkInfosForUniqueWork(name).get().single().tags
            @Suppress("UNCHECKED_CAST")
            tags.firstNotNullOf { runCatching { Class.forName(it) }.getOrNull() } as Class<out CoroutineWorker>
        }

        workers.forEach { worker ->
            val result = runBlocking { TestListenableWorkerBuilder.from(V17TestSupport.app, worker).build().doWork() }
            assertEquals(worker.simpleName, ListenableWorker.Result.success(), result)
        }
    }
}
