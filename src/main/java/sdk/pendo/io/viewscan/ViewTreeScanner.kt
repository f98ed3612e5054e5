/*
 * Captures the view hierarchy under each root view into JSON arrays the caller supplies. Each root
 * goes through three passes: a ViewNode tree is built from the live views, nodes flagged by
 * shouldRemove are pruned on the main thread after layout, and the remaining tree is serialized
 * depth-first. A set of seen views is shared by building and serialization within one root and
 * starts empty for the next root. The texts and identifiers arrays collect entries from every
 * root.
 */
package sdk.pendo.io.viewscan

import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import sdk.pendo.io.viewtraversal.ViewTraversalHelper

class ViewTreeScanner(
    fragmentsInfoList: ArrayList<FragmentInfo>,
    viewPagerOnPageSelectedListener: androidx.viewpager.widget.j?,
    isRespondToScrollChangeEventsForScreenId: Boolean,
    includeNestedText: Boolean,
    includeText: Boolean,
    isForCapture: Boolean
) : BaseViewScanner(
    fragmentsInfoList = fragmentsInfoList,
    viewPagerOnPageSelectedListener = viewPagerOnPageSelectedListener,
    isRespondToScrollChangeEventsForScreenId = isRespondToScrollChangeEventsForScreenId,
    includeNestedText = includeNestedText,
    includeText = includeText,
    isForCapture = isForCapture,
) {

    override suspend fun captureRootViews(
        rootViews: Set<@JvmWildcard View>,
        textsWithElementsInfo: JSONArray,
        identifiersWithElementsInfo: JSONArray,
        childElements: JSONArray,
        currentScreenId: String,
    ) {
        // Each root gets a new seen set, so a view reachable from two roots is captured under each
        // of them.
        for (rootView in rootViews) {
            scanView(
                rootView = rootView,
                alreadySavedChildViews = mutableSetOf(),
                addedToChildElements = childElements,
                addedToTextsWithElementsInfo = textsWithElementsInfo,
                addedToIdentifiersWithElementsInfo = identifiersWithElementsInfo,
                currentScreenId = currentScreenId,
            )
        }
    }

    private suspend fun scanView(
        rootView: View,
        alreadySavedChildViews: MutableSet<View>,
        addedToChildElements: JSONArray,
        addedToTextsWithElementsInfo: JSONArray,
        addedToIdentifiersWithElementsInfo: JSONArray,
        currentScreenId: String
    ) {
        // A null node means the root itself was skipped, so nothing is pruned or serialized for
        // it.
        val rootNode = buildNode(root = rootView, seenNodes = alreadySavedChildViews) ?: return
        // Pruning inspects live views, so it runs on the main thread
        withContext(Dispatchers.Main.immediate) { pruneNode(rootNode) }
        serializeNode(
            viewNode = rootNode,
            seenNodes = alreadySavedChildViews,
            addedToChildElements = addedToChildElements,
            addedToTextsWithElementsInfo = addedToTextsWithElementsInfo,
            addedToIdentifiersWithElementsInfo = addedToIdentifiersWithElementsInfo,
            currentScreenId = currentScreenId,
        )
    }

    private suspend fun pruneNode(node: ViewNode) {
        val target = node.view ?: return
        ViewTraversalHelper.awaitLayout(target)
        // When the root qualifies for removal, it stays in the tree and its children are not
        // pruned.
        if (target.shouldRemove()) return
        pruneChildren(node)
    }

    private suspend fun pruneChildren(node: ViewNode) {
        val children = node.children
        // Removing through the iterator lets children be dropped from the same list while it is
        // being walked.
        val iterator = children.iterator()
        while (iterator.hasNext()) {
            val childNode = iterator.next()
            // A child node without a view is kept, and its subtree is not visited.
            val childTarget = childNode.view ?: continue
            ViewTraversalHelper.awaitLayout(childTarget)
            if (childTarget.shouldRemove()) iterator.remove()
            pruneChildren(childNode)
        }
    }

    private fun buildNode(root: View?, seenNodes: MutableSet<View>): ViewNode? {
        // The null check is left to shouldSkip, which is why the non-null assertion below holds.
        if (root.shouldSkip()) return null

        val node = ViewNode(view = root!!)
        // The view is recorded before its children are visited, so a view met again in the same
        // tree is not added twice.
        seenNodes.add(root)

        if (root is ViewGroup && root.childCount > 0) {
            val range = ViewTraversalHelper.childIndices(root)
            var childIndex = range.first
            val end = range.last
            val step = range.step
            // The range may run in either direction, and this check skips an empty one. For
            // example, 0..2 with step 1 visits 0, 1, 2, and 2 downTo 0 visits 2, 1, 0. The loop
            // stops when the index equals the end.
            if (step > 0 && childIndex <= end || step < 0 && end <= childIndex) {
                while (true) {
                    val childView = root.getChildAt(childIndex)
                    if (!seenNodes.contains(childView)) {
                        buildNode(childView, seenNodes)?.let(node::addChild)
                    }
                    if (childIndex == end) break
                    childIndex += step
                }
            }
        }
        return node
    }

    private suspend fun serializeNode(
        viewNode: ViewNode,
        seenNodes: Set<View>,
        addedToChildElements: JSONArray,
        addedToTextsWithElementsInfo: JSONArray,
        addedToIdentifiersWithElementsInfo: JSONArray,
        currentScreenId: String
    ) {
        // A node without a view adds nothing, and neither do its children.
        val node = viewNode.view ?: return

        node.prepareView(
            addedToTextsWithElementsInfo = addedToTextsWithElementsInfo,
            addedToIdentifiersWithElementsInfo = addedToIdentifiersWithElementsInfo,
            currentScreenId = currentScreenId
        )

        val nodeInfo = JSONObject()
        node.putViewInfo(nodeInfo)

        // A leaf view goes straight into the array its parent passed down.
        if (node !is ViewGroup) {
            nodeInfo.addToSpecialElements(addedToChildElements)
            return
        }

        val childElements = JSONArray()

        for (child in viewNode.children) {
            // Each child writes into the array returned by prepareChildList, which is built from
            // this node's childElements and the parent's array.
            val specialElement =
                nodeInfo.prepareChildList(
                    childElements,
                    addedToChildElements
                )

            serializeNode(
                viewNode = child,
                seenNodes = seenNodes,
                addedToChildElements = specialElement,
                addedToTextsWithElementsInfo = addedToTextsWithElementsInfo,
                addedToIdentifiersWithElementsInfo = addedToIdentifiersWithElementsInfo,
                currentScreenId = currentScreenId
            )
        }

        // For a ViewGroup, the children are collected first and attached with putChildren. The
        // node then joins the parent's array the same way a leaf does.
        childElements.putChildren(nodeInfo)
        nodeInfo.addToSpecialElements(addedToChildElements)
    }

}
