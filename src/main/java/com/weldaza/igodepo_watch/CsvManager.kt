/*
 * Reads semicolon-separated picking tasks from a document URI into WarehouseData.items and writes
 * that list back out with each item's status. Import builds a fresh list and swaps it in only when
 * at least one row parsed, so a failed or empty import leaves the old list untouched. Both
 * directions report their outcome with a toast instead of throwing.
 */
package com.weldaza.igodepo_watch

import android.content.Context
import android.net.Uri
import android.widget.Toast
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter

object CsvManager {

    /**
     * Returns true only when rows were parsed and installed; MenuActivity ignores this value.
     */
    fun importFromUri(context: Context, uri: Uri): Boolean {
        val newItems = ArrayList<WarehouseData.PickingItem>()
        var isSuccess = false

        try {
            // A null stream from the resolver means no lines are read, which ends in the
            // empty-file toast below.
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                BufferedReader(InputStreamReader(inputStream)).use { reader ->
                    reader.forEachLine { line ->
                        val parts = line.split(";")
                        // Rows with fewer than four fields are skipped silently, and extra fields
                        // are ignored. Example: " Widget ; A-12 ; R3 ; x" becomes name "Widget",
                        // SKU "A-12", location "R3" and quantity 1, because a non-numeric count
                        // falls back to 1.
                        if (parts.size >= 4) {
                            val item = WarehouseData.PickingItem(
                                name = parts[0].trim(),
                                sku = parts[1].trim(),
                                location = parts[2].trim(),
                                quantity = parts[3].trim().toIntOrNull() ?: 1
                            )
                            newItems.add(item)
                        }
                    }
                }
            }

            if (newItems.isNotEmpty()) {
                WarehouseData.items = newItems
                Toast.makeText(context, "${newItems.size}${AppStrings.toastImportOk}", Toast.LENGTH_SHORT).show()
                isSuccess = true
            } else {
                Toast.makeText(context, AppStrings.toastImportEmpty, Toast.LENGTH_LONG).show()
            }

        } catch (e: Exception) {
            // An exception midway discards the rows read so far, because items is only replaced
            // after the whole file has been read.
            Toast.makeText(context, "${AppStrings.toastImportError}${e.message}", Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }
        return isSuccess
    }

    fun exportToUri(context: Context, uri: Uri) {
        try {
            context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                OutputStreamWriter(outputStream).use { writer ->
                    writer.append("Nev;Cikkszam;Hely;Mennyiseg;${AppStrings.csvHeaderStatus};${AppStrings.csvHeaderReason}\n")

                    for (item in WarehouseData.items) {
                        // Picked is tested first, so an item flagged both picked and skipped is
                        // exported as done.
                        val statusStr = when {
                            item.isPicked -> AppStrings.csvStatusDone
                            item.isSkipped -> AppStrings.csvStatusSkipped
                            else -> AppStrings.csvStatusOpen
                        }

                        writer.append("${csvField(item.name)};")
                        writer.append("${csvField(item.sku)};")
                        writer.append("${csvField(item.location)};")
                        writer.append("${item.quantity};")
                        writer.append("$statusStr;")
                        writer.append("${csvField(item.skipReason)}\n")
                    }
                }
            }
            Toast.makeText(context, AppStrings.toastExportOk, Toast.LENGTH_SHORT).show()

        } catch (e: Exception) {
            Toast.makeText(context, "${AppStrings.toastExportError}${e.message}", Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }
    }

    // A field holding ';', a quote or a line break is quoted, with its quotes doubled.
    private fun csvField(value: String) =
        if (value.any { it == ';' || it == '"' || it == '\n' || it == '\r' }) "\"${value.replace("\"", "\"\"")}\"" else value
}
