/*
 * Holds a value with three nullable factories, the last defaulting to null.
 */
package app.state

import app.core.Factory

@PublishedApi
internal class TaggedHolder(
    val value: Any?,
    val left: Factory?,
    val middle: Factory?,
    val right: Factory? = null
) : TaggedStateHolder
