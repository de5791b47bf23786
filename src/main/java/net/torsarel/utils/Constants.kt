package net.torsarel.utils

object Constants {
    /** The address of the latest location fix, kept by HomeActivity. */
    var currentAddress: String = ""
}
