package com.landeto.smartfactory.air.deserialization

object ObfuscatedDataDeserializer {
    private const val VERSION_KEY = "version"
    private const val PAYLOAD_KEY = "payload"

    fun deserialize(value: Map<*, *>): String? {
        // Throws if version or payload is missing or is not a string.
        val version = value[VERSION_KEY] as String
        val payload = value[PAYLOAD_KEY] as String
        return HiDataDeobfuscator().deobfuscateData(version, payload)
    }
}
