/*
 * Hands u(q) to q.c.z, then calls q.c.r.
 */
package C0

class v_2(val q: x_2<Any, Any>) : () -> Unit {
  override fun invoke() {
    q.c.z(u(q))
    q.c.r()
  }
}
