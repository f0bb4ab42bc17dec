/*
 * Holds the user-facing texts of the app in Hungarian and English, chosen by one mutable flag.
 * Each property is a computed getter that reads isHungarian at every access, so after the flag
 * flips the next read returns the other language. Screens only need to reassign their texts, as
 * the activities' applyLanguage methods do. Some entries are fragments that callers join with
 * numbers or exception messages.
 */
package com.weldaza.igodepo_watch

// --- Language selection ---

object AppStrings {
    /**
     * Starts as Hungarian. MenuActivity's language button inverts it, and every getter below reads
     * it at call time.
     */
    var isHungarian = true
    /**
     * Shows the flag of the language the button switches to, not the current one: while Hungarian
     * is active, the label is the British flag.
     */
    val btnLanguage: String get() = if (isHungarian) "🇬🇧" else "🇭🇺"
    // --- MENÜ ---
    val menuTitle: String get() = if (isHungarian) "RAKTÁR MENÜ" else "WAREHOUSE MENU"
    val btnStart: String get() = if (isHungarian) "KOMISSIÓZÁS INDÍTÁSA" else "START PICKING"
    val btnList: String get() = if (isHungarian) "TELJES LISTA" else "FULL LIST"
    val btnImport: String get() = if (isHungarian) "ADATOK IMPORTÁLÁSA (CSV)" else "IMPORT DATA (CSV)"
    // --- MAIN ACTIVITY ---
    val labelProduct: String get() = if (isHungarian) "TERMÉK" else "PRODUCT"
    val labelQuantity: String get() = if (isHungarian) "MENNYISÉG" else "QUANTITY"
    val labelLocation: String get() = if (isHungarian) "POLC HELYE" else "LOCATION"

    /**
     * The trailing space separates the label from a value appended after it.
     */
    val labelSku: String get() = if (isHungarian) "Cikkszám: " else "SKU: "
    val feedbackOk: String get() = if (isHungarian) "OK! HELYES!" else "OK! CORRECT!"
    val feedbackError: String get() = if (isHungarian) "HIBÁS CIKKSZÁM!" else "WRONG SKU!"
    val btnExport: String get() = if (isHungarian) "EXPORTÁLÁS" else "EXPORT"
    val btnBackToMenu: String get() = if (isHungarian) "VISSZA A FŐMENÜBE" else "BACK TO MENU"

    /**
     * Contains a line break, so the message takes two lines wherever it is shown.
     */
    val msgAllDone: String get() = if (isHungarian) "MINDEN\nÖSSZEKÉSZÍTVE" else "ALL ITEMS\nPICKED"
    val msgNoData: String get() = if (isHungarian) "Nincsenek adatok.\nKérlek, tölts be egy\nCSV fájlt a főmenüben!" else "No data loaded.\nPlease import a\nCSV file in the menu!"

    val exportFileName: String get() = if (isHungarian) "export_eredmeny.csv" else "export_result.csv"
    // --- SKIP DIALOG ---
    val skipTitle: String get() = if (isHungarian) "Termék KIHAGYÁSA" else "SKIP Item"
    /**
     * Builds a new array on each read. Both languages keep the same order, so a position means the
     * same reason in either, with manual input last.
     */
    val skipOptions: Array<String>
        get() = if (isHungarian) {
            arrayOf(
                "Sérült termék",
                "Nincs a helyén",
                "Hibás cikkszám",
                "Más indok (Kézi megadás)"
            )
        } else {
            arrayOf(
                "Damaged item",
                "Not in location",
                "Wrong SKU",
                "Other reason (Manual input)"
            )
        }
    val skipCancel: String get() = if (isHungarian) "Mégse" else "Cancel"
    val skipCustomTitle: String get() = if (isHungarian) "Írd be a kihagyás okát:" else "Enter skip reason:"
    /**
     * Same text in both languages, so it ignores the flag.
     */
    val skipCustomOk: String get() = "OK"

    val skipDefaultReason: String get() = if (isHungarian) "Egyéb ok" else "Other reason"
    val toastSkipped: String get() = if (isHungarian) "KIHAGYVA: " else "SKIPPED: "
    // --- LIST ACTIVITY ---
    val listTitle: String get() = if (isHungarian) "FELADATOK LISTÁJA" else "TASK LIST"
    val listStatusDone: String get() = if (isHungarian) "KÉSZ" else "DONE"
    val listStatusSkipped: String get() = if (isHungarian) "KIHAGYVA" else "SKIPPED"
    val listReasonLabel: String get() = if (isHungarian) "Ok: " else "Reason: "
    val listLocationLabel: String get() = if (isHungarian) "Hely: " else "Loc: "
    val btnListBack: String get() = if (isHungarian) "FŐMENÜ" else "MENU"
    val btnListExport: String get() = "EXPORT"

    val listExportFileName: String get() = if (isHungarian) "lista_export.csv" else "list_export.csv"
    // --- CSV Headers ---
    val csvHeaderStatus: String get() = if (isHungarian) "Statusz" else "Status"
    val csvHeaderReason: String get() = if (isHungarian) "Indoklas" else "Reason"
    val csvStatusDone: String get() = if (isHungarian) "KESZ" else "DONE"
    val csvStatusSkipped: String get() = if (isHungarian) "KIHAGYVA" else "SKIPPED"
    val csvStatusOpen: String get() = if (isHungarian) "NYITOTT" else "OPEN"
    // --- TOASTS ---
    val toastImportOk: String get() = if (isHungarian) " feladat sikeresen importálva!" else " tasks imported successfully!"
    val toastImportEmpty: String get() = if (isHungarian) "A fájl üres vagy hibás formátumú!" else "File is empty or has wrong format!"
    /**
     * Ends with ": " so that CsvManager can append the exception message on import and export
     * failures.
     */
    val toastImportError: String get() = if (isHungarian) "Hiba az importálásnál: " else "Import error: "
    val toastExportOk: String get() = if (isHungarian) "Sikeres mentés!" else "Saved successfully!"
    val toastExportError: String get() = if (isHungarian) "Export hiba: " else "Export error: "
    /**
     * MenuActivity shows this when no app can open a document for import. ListActivity uses the
     * next one when its export picker fails to start.
     */
    val toastNoFileManager: String get() = if (isHungarian) "Nem található fájlkezelő!" else "No file manager found!"
    val toastFileManagerError: String get() = if (isHungarian) "Hiba a fájlkezelő megnyitásakor" else "Error opening file manager"
}
