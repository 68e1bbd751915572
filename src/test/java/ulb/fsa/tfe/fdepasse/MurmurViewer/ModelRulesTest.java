/*
 * Tests, without a canvas, of the model rules: MurmurTreeNode reads dates as month/day/year and
 * prints them day first, and MurmurTreeModel keeps dated siblings in date order and reports each
 * new type and date to its listeners. ElementType takes its first level of detail from Settings,
 * and LegendEditorModel splits level ranges and reports a style only to types whose style changes
 * with the canvas level.
 */
package ulb.fsa.tfe.fdepasse.MurmurViewer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/**
 * The rules that the jobs rest on: dates and their order, and the levels of detail.
 */
public class ModelRulesTest {

	/**
	 * Builds a node with id passed as both constructor arguments, then sets its date from a
	 * month/day/year string.
	 */
	private static MurmurTreeNode dated(String id, String date) {
		MurmurTreeNode node = new MurmurTreeNode(id, id);
		node.setDate(date);
		return node;
	}

	@Test
	public void datesAreMonthDayYearAndSiblingsStayInDateOrder() {
		// 3/15/2004 reads as March 15, so the first field is the month; getDateAsString turns it
		// round to day / month / year.
		MurmurTreeNode march = dated("a;1", "3/15/2004 00:00:00");
		assertEquals(2004, march.getDate().get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, march.getDate().get(Calendar.MONTH));
		assertEquals(15, march.getDate().get(Calendar.DAY_OF_MONTH));
		assertEquals("15 / 3 / 2004", march.getDateAsString());

		MurmurTreeNode root = new MurmurTreeNode("Empty", "0", true);
		MurmurTreeModel tree = new MurmurTreeModel(root);
		List<String> added = new ArrayList<>();
		tree.addModelListener(new TreeModelListener() {
			public void eltTypeAdded(String type) {
				added.add(type);
			}

			public void dateAdded(java.util.Date date, int index, String id) {
				added.add(index + " " + id);
			}
		});
		// without dates a node goes first
		tree.insertNodeInto(new MurmurTreeNode("first", "0"), root);
		tree.insertNodeInto(new MurmurTreeNode("second", "0"), root);
		// Only from here are inserts placed and reported by date; the two earlier nodes were each
		// put at the front, so second ends up before first.
		tree.setDatePresent(true);
		tree.insertNodeInto(march, root);
		// January 10 is earlier than a;1, so it lands at index 2, in front of it; type a is
		// already known, so no second eltTypeAdded.
		tree.insertNodeInto(dated("a;2", "1/10/2004 00:00:00"), root);
		tree.insertNodeInto(dated("b;3", "6/1/2005 00:00:00"), root);
		// Noon on 15 March is later than a;1 at midnight but earlier than b;3, so it is reported
		// at index 4.
		tree.insertNodeInto(dated("a;4", "3/15/2004 12:00:00"), root);
		// An undated node added after dating is on goes after the earlier undated nodes and ahead
		// of all dated ones, and no dateAdded is fired for it.
		tree.insertNodeInto(new MurmurTreeNode("undated", "0"), root);
		// equal dates go after the ones in place
		assertEquals("[a, 2 a;1, 2 a;2, b, 4 b;3, 4 a;4]", added.toString());
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < root.getChildCount(); i++)
			order.append(root.getChildAt(i)).append(' ');
		assertEquals("second first undated a;2 a;1 a;4 b;3 ", order.toString());
	}

	@Test
	public void aNewTypeStartsWithOneLevelOfDetailFromTheSettings() {
		Settings settings = new Settings();
		assertEquals("[black, 20, blue, visible, 1, end]", new ElementType("a", settings).getFirstLOD().toString());
		// setDPS takes stroke, width, fill and opacity; an opacity of 0.5 comes out as invisible
		// in the new level.
		settings.setDPS("red", "2", "none", "0.5");
		assertEquals("[red, 2, none, invisible, 1, end]", new ElementType("a", settings).getFirstLOD().toString());
	}

	@Test
	public void levelsOfDetailSplitAtTheirExclusiveMaxScaleAndOnlyChangedTypesAreTold() {
		LegendEditorModel legend = new LegendEditorModel();
		List<String> told = new ArrayList<>();
		legend.addModelListener(new LegendEditorListener() {
			public void styleChanged(String type, String style) {
				told.add(type + " " + style);
			}

			public void eltTypeAdded(ElementType type) {
				told.add(type.name);
			}
		});
		legend.addElementType("a");
		legend.addElementType("b");
		// An unknown name leaves a, the first added type, current.
		legend.changeElementType("unknown");
		assertEquals("a", legend.getCurrentET().name);
		// Each addNewLOD splits the open last level: 1..end becomes 1..2 and 2..end, then 1..2,
		// 2..3 and 3..end.
		legend.addNewLOD();
		legend.addNewLOD();
		List<String> ranges = new ArrayList<>();
		for (Object lod : legend.getCurrentET().listeLOD)
			ranges.add(((LOD) lod).getMinscale() + ".." + ((LOD) lod).getMaxscale());
		assertEquals("[1..2, 2..3, 3..end]", ranges.toString());
		((LOD) legend.getCurrentET().listeLOD.get(1)).setFill("green");
		String blue = "stroke:black;fill:blue;stroke-width:20;opacity:1.0";
		String green = "stroke:black;fill:green;stroke-width:20;opacity:1.0";
		// getStyle picks the level whose range holds the scale, with the max exclusive: scale 2
		// falls in 2..3, not in 1..2, and scale 3 falls in 3..end.
		assertEquals(blue, legend.getStyle("a", 1));
		assertEquals(green, legend.getStyle("a", 2));
		assertEquals(blue, legend.getStyle("a", 3));

		// At level 2 only a is told, since its style turns green; b has one level and its style
		// does not change. Level 7 falls in 3..end, so a goes back to blue.
		legend.canvasLVLChanged(2);
		legend.canvasLVLChanged(7);
		assertEquals("[a, b, a " + green + ", a " + blue + "]", told.toString());
		// Dropping the last level stretches the new last one to end; the canvas is still at level
		// 7, now inside 2..end, so a is told green again.
		legend.removeLastLOD();
		assertEquals("2..end", ((LOD) legend.getCurrentET().listeLOD.get(1)).getMinscale() + ".."
				+ ((LOD) legend.getCurrentET().listeLOD.get(1)).getMaxscale());
		assertEquals("a " + green, told.get(4));
		legend.changeElementType("b");
		assertEquals("b", legend.getCurrentET().name);
	}
}
