/*
 * Drives the app end to end under Robolectric. Each test starts at the launcher's MenuActivity and
 * imports tasks by answering the document picker with a temporary file. It then builds the list or
 * picking screen from the intent the menu started, and checks texts, toasts, WarehouseData.items
 * and exported file contents. The reset before each test sets AppStrings to Hungarian and empties
 * the item list, because both are shared state that would otherwise carry over between tests.
 * Helpers wrap the recurring steps: answering a picker, entering a SKU and opening the skip
 * dialog.
 */
package com.weldaza.igodepo_watch

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Two valid lines in name;sku;location;quantity order, as the import assertions confirm.
 */
private const val TWO_TASKS = "Alma;111;A-1;3\nKörte;222;B-2;1\n"

@RunWith(RobolectricTestRunner::class)
class PickingAppTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun reset() {
        AppStrings.isHungarian = true
        WarehouseData.items = mutableListOf()
    }

    private fun startMenu(): MenuActivity {
        val app = RuntimeEnvironment.getApplication()
        // Checks that the manifest's launcher entry is MenuActivity, so each test starts where a
        // user would.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MenuActivity::class.java.name, launch.component?.className)
        return Robolectric.buildActivity(MenuActivity::class.java, launch).setup().get()
    }

    /**
     * Clicks a menu button, checks that the intent it started targets T, and builds T from that
     * exact intent. Reified T lets callers name the class without passing it.
     */
    private inline fun <reified T : Activity> open(menu: MenuActivity, button: Int): T {
        menu.findViewById<Button>(button).performClick()
        val intent = shadowOf(menu).nextStartedActivity
        assertEquals(T::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** Clicks the button, checks the picker it opens and answers it with the file. */
    private fun pickFile(activity: Activity, button: Int, action: String, file: File): Intent {
        activity.findViewById<Button>(button).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(action, request.action)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return request
    }

    /**
     * Each import writes to a new temporary file, so earlier files stay untouched.
     */
    private fun import(menu: MenuActivity, text: String) =
        pickFile(menu, R.id.btnImportCsv, Intent.ACTION_OPEN_DOCUMENT, tmp.newFile().apply { writeText(text) })

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Collects the text of every TextView child of listContainer in order, skipping children of
     * any other type.
     */
    private fun rows(list: ListActivity) = list.findViewById<LinearLayout>(R.id.listContainer).let { container ->
        (0 until container.childCount).mapNotNull { (container.getChildAt(it) as? TextView)?.text?.toString() }
    }

    private fun enterSku(picking: MainActivity, sku: String) {
        val field = picking.findViewById<EditText>(R.id.etSku)
        field.setText(sku)
        // Sends the done action without a KeyEvent, the case MainActivity checks at once.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun skipDialog(picking: MainActivity): AlertDialog {
        picking.findViewById<Button>(R.id.btnSkip).performClick()
        // Each click opens a new dialog, so the latest dialog is the one just shown.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun launcherOpensTheMenuInHungarian() {
        val menu = startMenu()
        assertEquals("RAKTÁR MENÜ", text(menu, R.id.tvMenuTitle))
        assertEquals("KOMISSIÓZÁS INDÍTÁSA", text(menu, R.id.btnStartPicking))
        assertEquals("TELJES LISTA", text(menu, R.id.btnViewList))
        assertEquals("ADATOK IMPORTÁLÁSA (CSV)", text(menu, R.id.btnImportCsv))
        // The language button shows the flag of the language it switches to.
        assertEquals("🇬🇧", text(menu, R.id.btnLanguage))
    }

    @Test
    fun flagSwitchesTheMenuAtOnceAndTheListOnResume() {
        val menu = startMenu()
        val list = Robolectric.buildActivity(ListActivity::class.java).setup()
        menu.findViewById<TextView>(R.id.btnLanguage).performClick()
        assertEquals("WAREHOUSE MENU", text(menu, R.id.tvMenuTitle))
        assertEquals("🇭🇺", text(menu, R.id.btnLanguage))
        // The running list keeps its Hungarian title until it is paused and resumed, so it rereads
        // AppStrings on resume, not at the moment of the switch.
        assertEquals("FELADATOK LISTÁJA", text(list.get(), R.id.tvListTitle))
        list.pause().resume()
        assertEquals("TASK LIST", text(list.get(), R.id.tvListTitle))
    }

    @Test
    fun importReplacesTheListOnlyWhenALineHasFourFields() {
        val menu = startMenu()
        import(menu, "Alma;111;A-1;3;extra\nrossz;sor\nKörte;222;B-2;sok\n")
        // Of the three lines, the five-field line keeps its first four fields and the two-field
        // line is dropped. "sok" as a quantity becomes 1, so exactly two items result.
        assertEquals(
            listOf(WarehouseData.PickingItem("Alma", "111", "A-1", 3), WarehouseData.PickingItem("Körte", "222", "B-2", 1)),
            WarehouseData.items
        )
        assertEquals("2 feladat sikeresen importálva!", ShadowToast.getTextOfLatestToast())

        import(menu, "nincs;negy;mezo\n")
        // A file with no usable line leaves the earlier two tasks in place.
        assertEquals(2, WarehouseData.items.size)
        assertEquals(AppStrings.toastImportEmpty, ShadowToast.getTextOfLatestToast())

        // Reading a path that does not exist fails; the list stays as it was and the toast starts
        // with toastImportError.
        pickFile(menu, R.id.btnImportCsv, Intent.ACTION_OPEN_DOCUMENT, File(tmp.root, "missing.csv"))
        assertEquals(2, WarehouseData.items.size)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(AppStrings.toastImportError))

        // With checkActivities on, starting an intent that no activity resolves throws. This is
        // how a device without a file manager is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        menu.findViewById<Button>(R.id.btnImportCsv).performClick()
        assertEquals(AppStrings.toastNoFileManager, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun listShowsEachStatusAndGoesBack() {
        val menu = startMenu()
        import(menu, TWO_TASKS + "Szilva;333;C-3;2\n")
        // States are set directly here, not through the picking screen, to cover all three row
        // kinds at once.
        WarehouseData.items[0].isPicked = true
        WarehouseData.items[1].isSkipped = true
        WarehouseData.items[1].skipReason = "Sérült termék"
        val list = open<ListActivity>(menu, R.id.btnViewList)
        // A picked row shows a check mark and KÉSZ, a skipped row a warning sign and its reason,
        // and an open row its 1-based position, here 3 for Szilva.
        assertEquals(
            listOf(
                "✓ Alma (KÉSZ)\n   111\n   Hely: A-1 | 3 db",
                "⚠ Körte (KIHAGYVA)\n   Ok: Sérült termék\n",
                "3. Szilva\n   333\n   Hely: C-3 | 2 db"
            ),
            rows(list)
        )
        list.findViewById<Button>(R.id.btnListBack).performClick()
        assertTrue(list.isFinishing)
    }

    @Test
    fun listExportWritesEveryTaskWithItsStatus() {
        val menu = startMenu()
        import(menu, TWO_TASKS)
        WarehouseData.items[1].isSkipped = true
        // The reason holds the separator, quotes and a newline, to test CSV quoting.
        WarehouseData.items[1].skipReason = "Nincs a helyén; \"B\"\nüres"
        val list = open<ListActivity>(menu, R.id.btnViewList)
        val out = tmp.newFile()
        val request = pickFile(list, R.id.btnListExport, Intent.ACTION_CREATE_DOCUMENT, out)
        assertEquals("lista_export.csv", request.getStringExtra(Intent.EXTRA_TITLE))
        // The skipped reason is wrapped in quotes and each inner quote around B is doubled. The
        // open task gets NYITOTT and an empty reason field.
        assertEquals(
            "Nev;Cikkszam;Hely;Mennyiseg;Statusz;Indoklas\nAlma;111;A-1;3;NYITOTT;\nKörte;222;B-2;1;KIHAGYVA;\"Nincs a helyén; \"\"B\"\"\nüres\"\n",
            out.readText()
        )
        assertEquals(AppStrings.toastExportOk, ShadowToast.getTextOfLatestToast())

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        list.findViewById<Button>(R.id.btnListExport).performClick()
        // The export failure is reported with toastFileManagerError, not the import toast.
        assertEquals(AppStrings.toastFileManagerError, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pickingAcceptsOnlyTheTasksSku() {
        val menu = startMenu()
        import(menu, TWO_TASKS)
        val picking = open<MainActivity>(menu, R.id.btnStartPicking)
        assertEquals("TERMÉK", text(picking, R.id.tvLabelProduct))
        assertEquals("Alma", text(picking, R.id.tvProduct))
        assertEquals("3", text(picking, R.id.tvQuantity))
        assertEquals("A-1", text(picking, R.id.tvLocation))
        assertEquals("Cikkszám: 111", text(picking, R.id.tvSku))

        // A wrong SKU shows the error and keeps Alma as the current, unpicked task.
        enterSku(picking, "222")
        assertEquals(AppStrings.feedbackError, text(picking, R.id.tvFeedback))
        assertEquals("Alma", text(picking, R.id.tvProduct))
        assertTrue(!WarehouseData.items[0].isPicked)

        // A scanner's Enter arrives as a key down and a key up; only one check may follow.
        val field = picking.findViewById<EditText>(R.id.etSku)
        field.setText("111")
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        // If the key up had also run a check, the cleared field would fail against Körte's 222 and
        // leave feedbackError here.
        assertEquals(AppStrings.feedbackOk, text(picking, R.id.tvFeedback))
        assertTrue(WarehouseData.items[0].isPicked)
        assertEquals("Körte", text(picking, R.id.tvProduct))
    }

    @Test
    fun skipTakesAPresetOrTypedReasonAndCancelKeepsTheTask() {
        val menu = startMenu()
        import(menu, TWO_TASKS + "Szilva;333;C-3;2\n")
        val picking = open<MainActivity>(menu, R.id.btnStartPicking)

        // Position 0 is the first preset reason, applied to Alma without a second dialog.
        skipDialog(picking).listView.performItemClick(null, 0, 0)
        assertEquals("Sérült termék", WarehouseData.items[0].skipReason)
        assertEquals("KIHAGYVA: Sérült termék", ShadowToast.getTextOfLatestToast())
        assertEquals("Körte", text(picking, R.id.tvProduct))

        // The last option opens the typed-reason dialog. Confirming it empty stores the default
        // reason "Egyéb ok".
        skipDialog(picking).listView.performItemClick(null, AppStrings.skipOptions.lastIndex, 0)
        val custom = ShadowDialog.getLatestDialog() as AlertDialog
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Dialog button callbacks are delivered through the main looper, so it is drained before
        // checking.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(WarehouseData.items[1].isSkipped)
        assertEquals("Egyéb ok", WarehouseData.items[1].skipReason)

        // Cancel only closes the dialog; Szilva stays open and shown.
        skipDialog(picking).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!WarehouseData.items[2].isSkipped)
        assertEquals("Szilva", text(picking, R.id.tvProduct))

        // The list shows the typed reason exactly as the picking screen stored it.
        assertEquals("⚠ Körte (KIHAGYVA)\n   Ok: Egyéb ok\n", rows(open(menu, R.id.btnViewList))[1])
    }

    @Test
    fun allDoneExportsTheResultAndReturnsToTheMenu() {
        val menu = startMenu()
        import(menu, TWO_TASKS)
        val picking = open<MainActivity>(menu, R.id.btnStartPicking)
        enterSku(picking, "111")
        // Position 2 is a preset reason. With Alma already picked, skipping Körte leaves nothing
        // open.
        skipDialog(picking).listView.performItemClick(null, 2, 0)
        assertEquals("MINDEN\nÖSSZEKÉSZÍTVE", text(picking, R.id.tvMessage))
        assertEquals(View.GONE, picking.findViewById<View>(R.id.layoutTask).visibility)

        val out = tmp.newFile()
        val request = pickFile(picking, R.id.btnExport, Intent.ACTION_CREATE_DOCUMENT, out)
        assertEquals("export_eredmeny.csv", request.getStringExtra(Intent.EXTRA_TITLE))
        // The picked task exports as KESZ with an empty reason, and the skipped task as KIHAGYVA
        // with the preset text.
        assertEquals(
            "Nev;Cikkszam;Hely;Mennyiseg;Statusz;Indoklas\nAlma;111;A-1;3;KESZ;\nKörte;222;B-2;1;KIHAGYVA;Hibás cikkszám\n",
            out.readText()
        )
        picking.findViewById<Button>(R.id.btnBackToMenu).performClick()
        assertTrue(picking.isFinishing)
    }

    @Test
    fun pickingWithNoTasksShowsNoData() {
        // No import ran, so the item list is empty and the screen shows the no-data message
        // without an export button.
        val picking = open<MainActivity>(startMenu(), R.id.btnStartPicking)
        assertEquals(AppStrings.msgNoData, text(picking, R.id.tvMessage))
        assertEquals(View.GONE, picking.findViewById<View>(R.id.btnExport).visibility)
        assertEquals(View.VISIBLE, picking.findViewById<View>(R.id.btnBackToMenu).visibility)
    }
}
