package a9

import app.coroutine.MediaUtils
import app.query.NamedField
import prirelor.gmmp.audioengine.Tag
import query.QueryWhereClause

/** The album artist of the tag, or its artist when the album artist is empty. */
fun Tag.albumArtistOf(): String = albumArtist?.takeUnless { it.isEmpty() } ?: artist ?: ""

/** The condition "this column equals [value]". */
infix fun NamedField.eq(value: Any?): QueryWhereClause = MediaUtils.equalsCondition(this, value)
