package C0

import L_2.a_2
import L_2.b_2
import kotlinx.coroutines.CoroutineScope

class w_2(
    val r: x_2<Any, Any>,
    val s: i.e_2<Any>,
    val t: a_2<Any>,
) : suspend (CoroutineScope) -> b_2.b_3<Any, Any> {
  override suspend fun invoke(p1: CoroutineScope): b_2.b_3<Any, Any> {
    return r.c.t(s).run {
      // An empty page ends the list in the direction it was loaded.
      val p = if (a.isEmpty() && this@w_2.t is a_2.b_2) null else b
      val n = if (a.isEmpty() && this@w_2.t is a_2.a_3) null else c

      // Fields d and e_4 pass through unchanged from the loaded result.
      b_2.b_3(a, p, n, d, e_4)
    }
  }
}
