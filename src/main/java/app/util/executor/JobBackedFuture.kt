package app.util.executor

import androidx.work.impl.utils.futures.SettableFuture

import com.google.common.util.concurrent.ListenableFuture

import kotlinx.coroutines.Job

import java.util.concurrent.CancellationException

/**
 * A ListenableFuture that follows the completion of a coroutine Job.
 *
 * Normal completion requires the future to be done already, cancellation of the
 * Job cancels the future, and a failure is set as the future's exception.
 */
internal class JobBackedFuture(
    private val job: Job,
    private val underlying: SettableFuture<Any?> = SettableFuture.create(),
) : ListenableFuture<Any?> by underlying {

    init {
        job.invokeOnCompletion {
            when {
                // Normal Job completion sets no value, so setResult must have completed the future
                // before the Job finishes or this throws.
                it == null -> require(underlying.isDone)
                // Unwraps a failure's cause so callers see the underlying exception rather than
                // its wrapper.
                it is CancellationException -> underlying.cancel(true)
                else -> underlying.setException(it.cause ?: it)
            }
        }
    }

    fun setResult(value: Any?) {
        underlying.set(value)
    }
}
