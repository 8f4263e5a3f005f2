/*
 * An empty subclass of the AndroidX FileProvider, with its behavior unchanged.
 */
package com.torberix.musicdownloader.utils

class FileProvider : androidx.core.content.FileProvider()
