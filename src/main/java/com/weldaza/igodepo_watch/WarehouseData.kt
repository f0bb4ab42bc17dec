package com.weldaza.igodepo_watch

object WarehouseData {

    data class PickingItem(
        val name: String,
        val sku: String,
        val location: String,
        val quantity: Int,
        var isPicked: Boolean = false,
        var isSkipped: Boolean = false,
        var skipReason: String = ""
    )

    /**
     * One list shared process-wide; every caller sees its changes.
     */
    var items = mutableListOf<PickingItem>()
}
