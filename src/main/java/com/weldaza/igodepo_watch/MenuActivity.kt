/*
 * Serves as the main menu: it starts the picking and list screens, imports a CSV through the
 * system document picker and toggles the shared language flag. applyLanguage reassigns the labels
 * at creation, after every language toggle and on each resume. A switch made here therefore shows
 * at once, and the other screens pick it up when they resume.
 */
package com.weldaza.igodepo_watch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

class MenuActivity : AppCompatActivity() {

    private val importLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The boolean from importFromUri is not used, since CsvManager shows its own toast for
            // success or failure.
            result.data?.data?.let { uri ->
                CsvManager.importFromUri(this, uri)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)


        applyLanguage()

        findViewById<Button>(R.id.btnStartPicking).setOnClickListener { startActivity(Intent(this, MainActivity::class.java)) }
        findViewById<Button>(R.id.btnViewList).setOnClickListener { startActivity(Intent(this, ListActivity::class.java)) }
        findViewById<Button>(R.id.btnImportCsv).setOnClickListener { openFilePicker() }


        findViewById<TextView>(R.id.btnLanguage).setOnClickListener {
            // Flips the global flag read by every AppStrings getter, then relabels this screen
            // right away.
            AppStrings.isHungarian = !AppStrings.isHungarian
            applyLanguage()
        }
    }

    override fun onResume() {
        super.onResume()
        applyLanguage()
    }

    private fun applyLanguage() {
        findViewById<TextView>(R.id.tvMenuTitle).text = AppStrings.menuTitle
        findViewById<Button>(R.id.btnStartPicking).text = AppStrings.btnStart
        findViewById<Button>(R.id.btnViewList).text = AppStrings.btnList
        findViewById<Button>(R.id.btnImportCsv).text = AppStrings.btnImport
        findViewById<TextView>(R.id.btnLanguage).text = AppStrings.btnLanguage
    }

    private fun openFilePicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // Accepts any MIME type, so the user chooses the file freely and bad content only
            // shows up during parsing.
            type = "*/*"
        }
        try {
            importLauncher.launch(intent)
        } catch (e: Exception) {
            Toast.makeText(this, AppStrings.toastNoFileManager, Toast.LENGTH_SHORT).show()
        }
    }
}
