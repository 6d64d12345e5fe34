package app.smartplaylist

import app.dispatch3.MediaHelpers
import org.w3c.dom.Node
import org.xmlpull.v1.XmlSerializer
import android.content.Context
import app.media2.MediaHelpers as RuleParser
import query.Projection
import query.QueryWhereGroup

class GroupRule(
    @JvmField val subRules: MutableList<ConfigElement> = ArrayList(),
    @JvmField var matchAll: Boolean = true
) : ConfigElement() {

    /** Set by the group editor when the group's rules changed, so the playlist is saved again. */
    @JvmField
    var hasChanges: Boolean = false

    var lastModified: Long = 0L

    /** The rule's value for ConfigElement: when it was last changed. */
    override fun getValue(): Long = lastModified

    override fun setValue(id: Long) {
        lastModified = id
    }

    /**
     * SubRules are appended to the existing list, so loading twice duplicates them. A MatchAll
     * element with no child throws, and a null text value means false.
     */
    override fun loadFromNode(node: Node) {
        val groupNodes = node.childNodes
        val numNodes = groupNodes.length
        for (i in 0 until numNodes) {
            val node2 = groupNodes.item(i)
            when (node2.nodeName) {
                "MatchAll" -> {
                    val nodeValue = node2.firstChild.nodeValue
                    matchAll = if (nodeValue != null) nodeValue.toBoolean() else false
                }
                "SubRules" -> subRules.addAll(
                    RuleParser.parseGroups(node2.childNodes).filterIsInstance<ConfigElement>()
                )
            }
        }
    }

    override fun isEnabled(): Boolean = false

    /**
     * Return true if the rule has a chance of returning results i.e. it can be translated to
     * a non-empty query
     */
    override fun isAvailable(context: Context): Boolean {
        // Only checks that the group is non-empty; sub-rules are not checked for availability.
        return subRules.isNotEmpty()
    }

    /**
     * Version is written but not read back by loadFromNode.
     */
    override fun writeToXml(serializer: XmlSerializer) {
        serializer.startTag("", "Group")
        MediaHelpers.writeTextElement(serializer, "Version", "1")
        MediaHelpers.writeTextElement(serializer, "MatchAll", "" + matchAll)
        serializer.startTag("", "SubRules")
        for (rule in subRules) {
            rule.writeToXml(serializer)
        }
        serializer.endTag("", "SubRules")
        serializer.endTag("", "Group")
    }

    /**
     * Unlike a playlist link, this does not filter out EmptyProjection or null results from
     * sub-rules before grouping them.
     */
    override fun createSnapshot(visited: LinkedHashSet<String>, hint: Int?): Projection {
        val projections = subRules.map { subRule ->
            subRule.createSnapshot(visited, hint)
        }

        // link with appropriate connecting operator
        return if (matchAll) {
            QueryWhereGroup(projections, "AND")
        } else {
            QueryWhereGroup(projections, "OR")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is GroupRule) {
            // the difference in timestamps is ignored
            return ((subRules == other.subRules) &&
                    (matchAll == other.matchAll))
        }
        return false
    }

    /**
     * 1231 and 1237 match Boolean.hashCode. List equality and hashing depend on the order of the
     * sub-rules.
     */
    override fun hashCode(): Int {
        var result = subRules.hashCode()
        result =
            31 * result + if (matchAll) 1231 else 1237
        return result
    }
}
