package items

import java.io.File

/** A folder row: the folder and what is shown of it (null until read). */
class FolderItem(val folder: File, val metadata: Any?)
