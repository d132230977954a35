package app.common

import app.ui2.ImageTextConfig

/** An alert dialog's content is the ImageTextConfig that AlertDialogFragment reads. */
typealias AlertDialogConfig = ImageTextConfig

/** The dialog's title (AlertDialogFragment shows the start text as the title). */
fun AlertDialogConfig.title(res: Int) = setStartTextRes(res)

/** The dialog's message (the end text). */
fun AlertDialogConfig.message(res: Int) = setEndTextRes(res)

/** The positive button's label (the top text). */
fun AlertDialogConfig.positiveButton(res: Int) = setTopTextRes(res)
