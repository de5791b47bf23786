/*
 * Immutable value that holds seven user and device fields, every one typed as String.
 */
package net.torsarel.model

data class Data (
    val fullname:String,
    val userid:String,
    val gpsrequired:String,
    val deviceid:String,
    val cache:String,
    val app_version:String,
    val res:String)
