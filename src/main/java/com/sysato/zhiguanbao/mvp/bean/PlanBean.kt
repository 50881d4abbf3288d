/*
 * Holds one plan entry: its index, start time as text and volume.
 */
package com.sysato.zhiguanbao.mvp.bean

data class PlanBean(var index: Int, var startT: String, var volume: Int)
