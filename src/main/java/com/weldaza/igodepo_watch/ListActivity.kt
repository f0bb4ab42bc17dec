/*
 * Shows WarehouseData.items as text rows, each coloured by whether the item was picked, skipped or
 * is still open. The user can also export the list to a document of their choice. The list and
 * labels are rebuilt in onResume as well as onCreate, so changes made on other screens appear when
 * this screen returns to the front. Export goes through the system create-document picker and
 * hands the chosen URI to CsvManager.exportToUri.
 */
package com.weldaza.igodepo_watch

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

class ListActivity : AppCompatActivity() {

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED. A cancelled picker or a result without a URI exports
     * nothing.
     */
    private val exportLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.data?.let { uri ->
                CsvManager.exportToUri(this, uri)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        applyLanguage()

        val listContainer = findViewById<LinearLayout>(R.id.listContainer)
        // onResume runs right after onCreate, so the list is built twice on first start.
        // refreshList clears the container first, which keeps rows from doubling.
        refreshList(listContainer)

        val btnBack = findViewById<Button>(R.id.btnListBack)
        btnBack.setOnClickListener { finish() }

        val btnExport = findViewById<Button>(R.id.btnListExport)
        btnExport.setOnClickListener { startFileExport() }
    }

    private fun applyLanguage() {
        findViewById<TextView>(R.id.tvListTitle).text = AppStrings.listTitle
        findViewById<Button>(R.id.btnListBack).text = AppStrings.btnListBack
        findViewById<Button>(R.id.btnListExport).text = AppStrings.btnListExport
    }

    private fun startFileExport() {
        // Asks the user for a location and name, prefilled with listExportFileName in the current
        // language.
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/comma-separated-values"
            putExtra(Intent.EXTRA_TITLE, AppStrings.listExportFileName)
        }
        // Launch can throw when no app handles the intent; the user then gets a toast instead of a
        // crash.
        try {
            exportLauncher.launch(intent)
        } catch (e: Exception) {
            Toast.makeText(this, AppStrings.toastFileManagerError, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        applyLanguage()
        val listContainer = findViewById<LinearLayout>(R.id.listContainer)
        refreshList(listContainer)
    }

    private fun refreshList(container: LinearLayout) {
        container.removeAllViews()
        val items = WarehouseData.items

        // Open items are numbered by their position in the whole list, so with item 2 done the
        // open rows read 1., 3. and so on.
        for ((index, item) in items.withIndex()) {
            val textView = TextView(this)
            val sb = StringBuilder()

            if (item.isPicked) {
                sb.append("✓ ${item.name} (${AppStrings.listStatusDone})\n")
                sb.append("   ${item.sku}\n")
                sb.append("   ${AppStrings.listLocationLabel}${item.location} | ${item.quantity} db")
                textView.setTextColor(Color.parseColor("#00E676"))

            } else if (item.isSkipped) {
                // Skipped rows show the reason instead of the SKU, location and quantity.
                sb.append("⚠ ${item.name} (${AppStrings.listStatusSkipped})\n")
                sb.append("   ${AppStrings.listReasonLabel}${item.skipReason}\n")
                textView.setTextColor(Color.parseColor("#FFC107"))

            } else {
                sb.append("${index + 1}. ${item.name}\n")
                sb.append("   ${item.sku}\n")
                sb.append("   ${AppStrings.listLocationLabel}${item.location} | ${item.quantity} db")
                textView.setTextColor(Color.WHITE)
            }

            textView.text = sb.toString()
            textView.textSize = 12f
            textView.setPadding(0, 0, 0, 16)
            container.addView(textView)

            // Each row is followed by a 1-pixel grey line and an 8-pixel gap. These heights are
            // raw pixels, not dp.
            val separator = View(this)
            separator.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
            separator.setBackgroundColor(Color.DKGRAY)
            container.addView(separator)

            val spacer = View(this)
            spacer.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 8)
            container.addView(spacer)
        }
    }
}
