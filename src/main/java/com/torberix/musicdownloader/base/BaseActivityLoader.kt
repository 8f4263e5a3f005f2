/*
 * Declares an abstract activity base that adds nothing to BaseActivity.
 */
package com.torberix.musicdownloader.base

import com.torberix.tiktokdownloadvideo.base.BaseActivity

abstract class BaseActivityLoader : BaseActivity()
