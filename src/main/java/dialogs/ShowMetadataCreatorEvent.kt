package dialogs

/**
 * Asks for the metadata creator: [illegalVariables] may not be used, and the new model is saved to
 * the file [filename].
 */
class ShowMetadataCreatorEvent(val illegalVariables: Array<String>, val filename: String)
