package com.landeto.sync.persistence

/**
 * A span of time in seconds.
 */
typealias TimeInterval = Double
