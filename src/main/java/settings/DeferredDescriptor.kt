/*
 * Wraps a SerialDescriptor whose building is put off. Every member forwards to the descriptor that
 * provider returns, so one descriptor can name another before that one is built.
 */
package settings

import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * A descriptor that takes every member from provider()'s descriptor, asked for the first time it
 * is needed, so descriptors that refer to each other can be built.
 */
class DeferredDescriptor(provider: () -> SerialDescriptor) : SerialDescriptor {
    /**
     * lazy in its default synchronized mode calls provider at most once, on the first forwarded
     * call, and constructing the wrapper never calls it. If provider throws, lazy keeps no value,
     * so the next forwarded call runs provider again.
     */
    private val original by lazy(provider)

    override val serialName get() = original.serialName
    override val kind get() = original.kind
    override val elementsCount get() = original.elementsCount
    override fun getElementName(index: Int) = original.getElementName(index)
    override fun getElementIndex(name: String) = original.getElementIndex(name)
    override fun getElementAnnotations(index: Int) = original.getElementAnnotations(index)
    override fun getElementDescriptor(index: Int) = original.getElementDescriptor(index)
    override fun isElementOptional(index: Int) = original.isElementOptional(index)
}
