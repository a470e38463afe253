package app.camerax.pigeon

import java.util.IdentityHashMap

/** The objects that both sides know, one identifier each, by identity. */
class InstanceManager {
  private val instances = HashMap<Long, Any>()
  private val identifiers = IdentityHashMap<Any, Long>()
  private var nextIdentifier = MIN_HOST_CREATED_IDENTIFIER

  fun containsInstance(instance: Any?) = identifiers.containsKey(instance)

  /** Returns the new identifier, from a range that Dart's own identifiers never reach. */
  fun addHostCreatedInstance(instance: Any): Long {
    val identifier = nextIdentifier++
    add(instance, identifier)
    return identifier
  }

  /** Throws IllegalArgumentException when the identifier is already in use. */
  fun addDartCreatedInstance(instance: Any, identifier: Long) {
    require(!instances.containsKey(identifier)) { "Identifier $identifier is already in use." }
    add(instance, identifier)
  }

  @Suppress("UNCHECKED_CAST") fun <T> getInstance(identifier: Long) = instances[identifier] as T?

  fun getIdentifierForStrongReference(instance: Any?): Long? = identifiers[instance]

  private fun add(instance: Any, identifier: Long) {
    instances[identifier] = instance
    identifiers[instance] = identifier
  }

  companion object {
    const val MIN_HOST_CREATED_IDENTIFIER = 65536L
  }
}
