package com.torberix.musicdownloader.utils

object AppUtils {

    @JvmStatic
    fun convertDuration(duration: Long): String {
        var s = duration/ 1000
        val secound = s % 60
        s /= 60
        val minus = s % 60
        s /= 60
        val hour = s
        var strSe = if (secound < 10) "0$secound" else "" + secound
        var strMinus = if (minus < 10) "0$minus" else "" + minus
        var strHour = if (hour < 10) "0$hour" else "" + hour
        return if (hour == 0.toLong()) {
            strMinus + ":" + strSe
        } else {
            "$strHour:$strMinus:$strSe"
        }
    }
}
