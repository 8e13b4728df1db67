// Stands in for androidx.core.view.accessibility.AccessibilityNodeInfoCompat: wraps a framework AccessibilityNodeInfo.
package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public class NodeInfoWrapper {

    public final AccessibilityNodeInfo nodeInfo;

    public NodeInfoWrapper(AccessibilityNodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    public void addAction(NodeAction action) {
        nodeInfo.addAction(action.action);
    }
}
