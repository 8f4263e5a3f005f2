/*
 * Carries one mutable action string as a data class message.
 */
package com.torberix.musicdownloader.bus

data class Control(var action: String)
