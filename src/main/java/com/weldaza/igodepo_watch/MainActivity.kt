/*
 * Runs the picking screen over the shared WarehouseData.items list. It always shows the first task
 * that is neither picked nor skipped, and marks that task picked when the entered SKU matches, or
 * skipped with a preset or typed reason. Every change ends in showCurrentItem, which swaps the
 * task layout for the done layout once no open task is left. The export button sends a
 * CREATE_DOCUMENT request through exportLauncher, whose callback hands the chosen URI to
 * CsvManager. Texts come from AppStrings and are set again on every resume.
 */
package com.weldaza.igodepo_watch

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    /**
     * Registered as a field so it exists before the activity starts, as the result API requires. A
     * cancelled picker, or a result without a URI, writes nothing.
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
        setContentView(R.layout.activity_main)

        // Also draws the first open task, since applyLanguage ends by calling showCurrentItem.
        applyLanguage()

        // A hardware Enter (a scanner) calls this on key down and again on key up; only the
        // down event, or the keyboard's done action (no event), checks the SKU.
        findViewById<EditText>(R.id.etSku).setOnEditorActionListener { view, _, event ->
            if (event == null || event.action == KeyEvent.ACTION_DOWN) checkSku(view.text.toString())
            // Returns true for every action, including the ignored key up, so the field treats the
            // action as handled and runs no default handling.
            true
        }
        findViewById<Button>(R.id.btnSkip).setOnClickListener { showSkipDialog() }
        findViewById<Button>(R.id.btnExport).setOnClickListener { startFileExport() }
        findViewById<Button>(R.id.btnBackToMenu).setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so the labels follow a language switch made on
        // another screen and the task shown follows changes to the list.
        applyLanguage()
    }

    private fun applyLanguage() {
        findViewById<TextView>(R.id.tvLabelProduct).text = AppStrings.labelProduct
        findViewById<TextView>(R.id.tvLabelQuantity).text = AppStrings.labelQuantity
        findViewById<TextView>(R.id.tvLabelLocation).text = AppStrings.labelLocation
        findViewById<Button>(R.id.btnSkip).text = AppStrings.skipTitle
        findViewById<Button>(R.id.btnExport).text = AppStrings.btnExport
        findViewById<Button>(R.id.btnBackToMenu).text = AppStrings.btnBackToMenu
        showCurrentItem()
    }

    /**
     * Tasks are served strictly in list order. The result is null when every task is picked or
     * skipped, or when the list is empty.
     */
    private fun currentItem() = WarehouseData.items.firstOrNull { !it.isPicked && !it.isSkipped }

    /**
     * Shows the first open task, or the message with its buttons when none is left: msgNoData for
     * an empty list, where there is nothing to export, msgAllDone otherwise.
     */
    private fun showCurrentItem() {
        val item = currentItem()
        findViewById<View>(R.id.layoutTask).visibility = if (item != null) View.VISIBLE else View.GONE
        findViewById<View>(R.id.layoutDone).visibility = if (item == null) View.VISIBLE else View.GONE
        if (item == null) {
            val noData = WarehouseData.items.isEmpty()
            findViewById<TextView>(R.id.tvMessage).text = if (noData) AppStrings.msgNoData else AppStrings.msgAllDone
            findViewById<Button>(R.id.btnExport).visibility = if (noData) View.GONE else View.VISIBLE
            return
        }
        findViewById<TextView>(R.id.tvProduct).text = item.name
        findViewById<TextView>(R.id.tvQuantity).text = item.quantity.toString()
        findViewById<TextView>(R.id.tvLocation).text = item.location
        findViewById<TextView>(R.id.tvSku).text = "${AppStrings.labelSku}${item.sku}"
    }

    private fun checkSku(input: String) {
        // With no open task the input is ignored and the field is not cleared.
        val item = currentItem() ?: return
        val feedback = findViewById<TextView>(R.id.tvFeedback)
        // Only surrounding spaces are forgiven; otherwise the match is exact and case sensitive.
        // With task SKU 111, the input " 111 " passes and "222" only shows the error.
        if (input.trim() == item.sku) {
            feedback.text = AppStrings.feedbackOk
            feedback.setTextColor(Color.parseColor("#00E676"))
            item.isPicked = true
            showCurrentItem()
        } else {
            feedback.text = AppStrings.feedbackError
            feedback.setTextColor(Color.RED)
        }
        // The field is cleared after both outcomes, so the next scan starts from an empty field.
        findViewById<EditText>(R.id.etSku).text.clear()
    }

    /**
     * The last option asks for the reason as text; the others are the reason themselves.
     */
    private fun showSkipDialog() {
        // The item is captured when the dialog opens, so the choice always applies to the task
        // that was shown at that moment.
        val item = currentItem() ?: return
        val options = AppStrings.skipOptions
        AlertDialog.Builder(this)
            .setTitle(AppStrings.skipTitle)
            .setItems(options) { _, which ->
                if (which == options.lastIndex) showCustomReasonDialog(item) else skipItem(item, options[which])
            }
            .setNegativeButton(AppStrings.skipCancel, null)
            .show()
    }

    private fun showCustomReasonDialog(item: WarehouseData.PickingItem) {
        val input = EditText(this)
        // A blank entry falls back to skipDefaultReason. The dialog has no cancel button;
        // dismissing it without OK leaves the task open.
        AlertDialog.Builder(this)
            .setTitle(AppStrings.skipCustomTitle)
            .setView(input)
            .setPositiveButton(AppStrings.skipCustomOk) { _, _ ->
                skipItem(item, input.text.toString().trim().ifEmpty { AppStrings.skipDefaultReason })
            }
            .show()
    }

    private fun skipItem(item: WarehouseData.PickingItem, reason: String) {
        item.isSkipped = true
        item.skipReason = reason
        // Prefix plus reason; in Hungarian the tests expect "KIHAGYVA: Sérült termék".
        Toast.makeText(this, "${AppStrings.toastSkipped}$reason", Toast.LENGTH_SHORT).show()
        showCurrentItem()
    }

    private fun startFileExport() {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/comma-separated-values"
            putExtra(Intent.EXTRA_TITLE, AppStrings.exportFileName)
        }
        // launch throws when no app can handle CREATE_DOCUMENT. The toast is shown instead of a
        // crash, and nothing is exported.
        try {
            exportLauncher.launch(intent)
        } catch (e: Exception) {
            Toast.makeText(this, AppStrings.toastFileManagerError, Toast.LENGTH_SHORT).show()
        }
    }
}
