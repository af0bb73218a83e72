package app.livedata

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

abstract class MappedLiveData(
    val initialValue: Any?,
    val mapFunction: Function<Any?, Any?>
) : MediatorLiveData<Any?>() {
    var source: LiveData<Any?>? = null

    override fun getValue(): Any? {
        // With no source attached, the initial value is returned unmapped; once attached, the
        // source's current value always goes through mapFunction.
        val current = source ?: return initialValue
        return mapFunction.apply(current.value)
    }

    fun setSource(liveDataSource: LiveData<Any?>) {
        source?.let { super.removeSource(it) }
        source = liveDataSource

        // The removal of the old source is immediate, but attaching the new one is deferred
        // through TaskDispatcher, and skipped if another source has been set by then.
        TaskDispatcher.dispatch {
            if (source === liveDataSource) super.addSource(liveDataSource) { raw -> setValue(mapFunction.apply(raw)) }
        }
    }
}
