/*
 * Holds a certificate string and its time, defaulting to empty and zero.
 */
package com.galravex.login.bean

class BoxTokenBean(var certificate: String = "", var certificateTime: Long = 0)
