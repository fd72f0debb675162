/*
 * A second name for CheckOrderStatusCallback; both names refer to the same type.
 */
package com.galravex.tripartite

typealias OrderStatusCallback = CheckOrderStatusCallback
