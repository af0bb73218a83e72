/*
 * Runs each submitted command synchronously on the caller's thread, through a single enum
 * instance.
 */
package app.util.executor

import java.util.concurrent.Executor

/**
 * 直接在当前线程执行的 Executor
 */
internal enum class DirectExecutor : Executor {
    INSTANCE;

    override fun execute(command: Runnable) {
        command.run()
    }

    override fun toString(): String = "DirectExecutor"
}
