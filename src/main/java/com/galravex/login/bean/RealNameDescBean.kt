/*
 * Wraps a single description string, empty by default.
 */
package com.galravex.login.bean

class RealNameDescBean(var str: String = "")
