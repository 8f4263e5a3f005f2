/*
 * Declares an interface with no methods, so implementing it adds no obligations.
 */
package com.torberix.musicdownloader.listener;

public interface LoadMoreListener {
}
