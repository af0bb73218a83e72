package app.state

import app.core.Factory

/**
 * 持有值及其关联的工厂
 */
@PublishedApi
internal class BoundHolder(
    val value: Any?,
    val left: Factory?,
    val right: Factory? = null
) : StateHolder {
    // 构造时取得的默认工厂
    val fallback: Factory = defaultFactory()
}
