// Stand-in for the maker's engine: instant actions that change a node.
package com.welronix.ui.action;

import com.welronix.ui.Node;

public class CommonAction {

    /** Removes the node from its parent. */
    public static class RemoveFromParentAction extends Action {
        private final Node node;

        public RemoveFromParentAction(Node node) {
            this.node = node;
        }

        public void update(float dt) {
            isDone = true;
            node.removeFromParent();
        }

        public void finish() {
            update(0);
        }
    }

    /** Turns the node's visibility over: a shown node is hidden. */
    public static class ChangeVisibilityAction extends Action {
        private final Node node;

        public ChangeVisibilityAction(Node node) {
            this.node = node;
        }

        public void update(float dt) {
            isDone = true;
            node.visible = !node.visible;
        }

        public void finish() {
            update(0);
        }
    }

    /** Sets whether the node takes input, or turns it over when no value is given. */
    public static class ChangeEnabledAction extends Action {
        private final Node node;
        private final Boolean enabled;

        public ChangeEnabledAction(Node node) {
            this.node = node;
            enabled = null;
        }

        public ChangeEnabledAction(Node node, boolean enabled) {
            this.node = node;
            this.enabled = enabled;
        }

        public void update(float dt) {
            isDone = true;
            node.setInteractionEnabled(enabled != null ? enabled : !node.isInteractionEnabled());
        }

        public void finish() {
            update(0);
        }
    }
}
