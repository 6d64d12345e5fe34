package styles

import prirelor.gmmp.R

/** The attributes the tinted views read from XML: index 0 the background kind, 1 the tint state. */
object AttrIds {
    @JvmField
    val tintedImageButtonAttrs: IntArray = R.styleable.AestheticTinted

    @JvmField
    val tintedTextViewAttrs: IntArray = R.styleable.AestheticTinted
}
