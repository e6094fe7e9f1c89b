/*
 * Checks that clone copies a ReportTreeNode's children into new nodes in the same order. It also
 * checks that childIterator yields the most recently added child first: after adding b then a, the
 * nodes read back as a, b, and c, added to the copy, comes first. getChild throws ReportElement
 * once the children run out.
 */
package report.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

import app.expr.ChildIterator;
import app.expr.ReportElement;

public class ReportTreeNodeTest {

	private static ReportTreeNode node(String text) {
		ReportTreeNode n = new ReportTreeNode(2);
		n.text = text;
		return n;
	}

	@Test
	public void cloneCopiesChildrenInOrderWithoutSharingThem() throws ReportElement {
		ReportTreeNode root = node("+");
		root.addChild(node("b"));
		root.addChild(node("a"));

		ReportTreeNode copy = (ReportTreeNode) root.clone();
		// Adding to the copy leaves the original with its two children.
		copy.addChild(node("c"));

		ChildIterator it = copy.childIterator();
		assertEquals("c", copy.getChild(it).text);
		ReportTreeNode a = copy.getChild(it);
		assertEquals("a", a.text);
		assertEquals("b", copy.getChild(it).text);
		assertNotSame(root.getChild(root.childIterator()), a);

		ChildIterator orig = root.childIterator();
		assertEquals("a", root.getChild(orig).text);
		assertEquals("b", root.getChild(orig).text);
		try {
			root.getChild(orig);
			throw new AssertionError("the original has only two children");
		} catch (ReportElement end) {
		}
		assertFalse(node("x").hasChildren());
	}
}
