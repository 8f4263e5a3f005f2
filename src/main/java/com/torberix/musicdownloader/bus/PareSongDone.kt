/*
 * Pairs a success flag with a URL string in one data class.
 */
package com.torberix.musicdownloader.bus

data class PareSongDone(var isSuccess : Boolean, var url : String)
