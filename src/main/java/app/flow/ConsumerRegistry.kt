/*
 * Forwards each value of a Flow to an androidx Consumer through a coroutine launched per consumer
 * on a dispatcher backed by the given Executor. The jobs map, guarded by lock, holds one Job per
 * consumer until removeConsumer cancels it.
 */
package app.flow

import androidx.core.util.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class ConsumerRegistry {

    /**
     * 鎖
     */
    val lock = ReentrantLock()

    /**
     * 記錄每個消費者對應的協程 Job，同一消費者只會有一個 Flow collector
     */
    val jobs = mutableMapOf<Consumer<Any>, Job>()


    /**
     * 添加消費者
     */
    fun addConsumer(
        executor: Executor,
        consumer: Consumer<Any>,
        flow: Flow<Any>
    ) {

        lock.withLock {

            // A consumer that is already registered keeps its running Job, and the executor and
            // flow passed now are ignored.
            jobs.getOrPut(consumer) {

                val scope = CoroutineScope(executor.asCoroutineDispatcher())

                return@getOrPut scope.launch {
                    flow.collect { value ->
                        consumer.accept(value)
                    }
                }
            }
        }
    }

    /**
     * 移除消費者
     */
    fun removeConsumer(
        consumer: Consumer<Any>
    ) {

        lock.withLock {
            // An unknown or already removed consumer gives null here, so nothing is cancelled.
            jobs.remove(consumer)?.cancel()
        }

    }

}
