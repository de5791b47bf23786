/*
 * Immutable history entry with four String fields, which HistoryListAdapter binds into each list
 * row.
 */
package net.torsarel.model

data class HistoryData(val id:String,val datetime:String,val area:String,val location:String)
