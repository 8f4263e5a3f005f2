/*
 * Wraps a single boolean stop flag in a data class.
 */
package com.torberix.musicdownloader.bus

data class StopService(var isStop : Boolean)
