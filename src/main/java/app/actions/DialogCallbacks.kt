package app.actions

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.fileChooser
import com.afollestad.materialdialogs.files.folderChooser
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.afollestad.materialdialogs.list.updateListItemsMultiChoice
import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent
import java.io.File

/*
 * The program passes its dialog handlers around as plain function objects of one, two or three
 * arguments (the "kind"-switched callback classes). Material Dialogs wants typed callbacks that
 * return Unit. These overloads take such objects and wrap them: the wrapped object gets the same
 * arguments, and what it returns is dropped. They are used only where the library's own function
 * does not fit the argument.
 */

@Suppress("UNCHECKED_CAST")
private fun Function1<*, *>.unit1(): (MaterialDialog) -> Unit {
    val f = this as (Any?) -> Any?
    return { f(it) }
}

@Suppress("UNCHECKED_CAST")
private fun Function2<*, *, *>.unit2(): (MaterialDialog, File) -> Unit {
    val f = this as (Any?, Any?) -> Any?
    return { d, file -> f(d, file) }
}

@Suppress("UNCHECKED_CAST")
private fun <B, C> Function3<*, *, *, *>.unit3(): (MaterialDialog, B, C) -> Unit {
    val f = this as (Any?, Any?, Any?) -> Any?
    return { d, b, c -> f(d, b, c) }
}

fun MaterialDialog.positiveButton(res: Int? = null, text: CharSequence? = null, click: Function1<*, *>): MaterialDialog =
    positiveButton(res, text, click.unit1())

fun MaterialDialog.negativeButton(res: Int? = null, text: CharSequence? = null, click: Function1<*, *>): MaterialDialog =
    negativeButton(res, text, click.unit1())

fun MaterialDialog.neutralButton(res: Int? = null, text: CharSequence? = null, click: Function1<*, *>): MaterialDialog =
    neutralButton(res, text, click.unit1())

fun MaterialDialog.listItemsSingleChoice(items: List<CharSequence>, initialSelection: Int = -1,
                                         selection: Function3<*, *, *, *>): MaterialDialog =
    listItemsSingleChoice(items = items, initialSelection = initialSelection, selection = selection.unit3<Int, CharSequence>())

fun MaterialDialog.listItemsMultiChoice(items: List<CharSequence>, initialSelection: IntArray = IntArray(0),
                                        allowEmptySelection: Boolean = false,
                                        selection: Function3<*, *, *, *>): MaterialDialog =
    listItemsMultiChoice(items = items, initialSelection = initialSelection, allowEmptySelection = allowEmptySelection,
        selection = selection.unit3<IntArray, List<CharSequence>>())

fun MaterialDialog.updateListItemsMultiChoice(items: List<CharSequence>, selection: Function3<*, *, *, *>): MaterialDialog =
    updateListItemsMultiChoice(items = items, selection = selection.unit3<IntArray, List<CharSequence>>())

/**
 * A folder chooser starting at [initialDirectory]; [roots] are the storage roots the user may go
 * up to (the chooser itself lets the user go up from the starting folder).
 */
fun MaterialDialog.folderChooser(context: Context, initialDirectory: File?, roots: List<String?>,
                                 selection: Function2<*, *, *>): MaterialDialog =
    folderChooser(context, initialDirectory, selection = selection.unit2())

fun MaterialDialog.fileChooser(context: Context, initialDirectory: File?, filter: Function1<*, *>?,
                               waitForPositiveButton: Boolean, selection: Function2<*, *, *>): MaterialDialog {
    @Suppress("UNCHECKED_CAST")
    val test = filter as ((Any?) -> Any?)?
    return fileChooser(context, initialDirectory, test?.let { f -> { file: File -> f(file) == true } },
        waitForPositiveButton, selection = selection.unit2())
}

/** The seek bar of a seek bar event. */
val SeekBarChangeEvent.seekBar get() = view
