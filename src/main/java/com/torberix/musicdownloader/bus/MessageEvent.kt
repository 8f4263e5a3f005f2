/*
 * Declares an empty class with no fields or behavior.
 */
package com.torberix.musicdownloader.bus

class MessageEvent {
}
