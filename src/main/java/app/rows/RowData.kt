package app.rows

/** What a changelog row carries besides its text: its kind (a tags.ChangeLogTag). */
interface RowData
