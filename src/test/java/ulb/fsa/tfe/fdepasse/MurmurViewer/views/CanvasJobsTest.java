/*
 * Tests SWT and Batik on a real display. Before each test the temp SVG file from Settings gets a
 * blank 1000x500 document, and a Probe canvas goes in a shell. The canvas is then joined both ways
 * to the legend and tree models of the factory's shared instance, example.gml is loaded and smart
 * zoom is set to level 1. Probe waits on Batik's update queue before it reads the document, so
 * checks see the changes the canvas has queued. The tests cover loading, the written SVG, click
 * selection, zoom and pan, levels of detail, time travel, choropleth, legend cell edits and closed
 * views.
 */
package ulb.fsa.tfe.fdepasse.MurmurViewer.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.svg.SVGElement;

import ulb.fsa.tfe.fdepasse.MurmurViewer.ChoroplethAction;
import ulb.fsa.tfe.fdepasse.MurmurViewer.GMLDocLoader;
import ulb.fsa.tfe.fdepasse.MurmurViewer.LOD;
import ulb.fsa.tfe.fdepasse.MurmurViewer.LegendEditorModel;
import ulb.fsa.tfe.fdepasse.MurmurViewer.MurmurModelFactory;
import ulb.fsa.tfe.fdepasse.MurmurViewer.MurmurSVGCanvas;
import ulb.fsa.tfe.fdepasse.MurmurViewer.MurmurTreeModel;
import ulb.fsa.tfe.fdepasse.MurmurViewer.MurmurTreeNode;
import ulb.fsa.tfe.fdepasse.MurmurViewer.SVGCanvasMouseListener;
import ulb.fsa.tfe.fdepasse.MurmurViewer.Settings;
import ulb.fsa.tfe.fdepasse.MurmurViewer.TreeModelListener;

/**
 * The jobs that go through the SVG canvas, on example.gml, with the canvas joined to the models as
 * the SVG Canvas view joins it. In the 1000x500 drawing of its 10000x10000 box, commune;1 covers
 * (300..450, 300..450) and the road road;4 runs through (600, 125).
 */
public class CanvasJobsTest {
	/**
	 * The default path style from the shipped settings, which unselected, visible features carry.
	 */
	private static final String PLAIN = "stroke:black;fill:blue;stroke-width:20;opacity:1.0";

	/** The canvas, with its document and update queue in reach. */
	static class Probe extends MurmurSVGCanvas {
		Probe(Composite parent, String uri) {
			super(parent, uri);
		}

		/**
		 * Syncs first so that DOM changes the canvas queued have run before the lookup.
		 */
		SVGElement path(String id) throws InterruptedException {
			sync();
			return (SVGElement) svgDocument.getElementById(id);
		}

		String root(String attribute) throws InterruptedException {
			sync();
			return svgDocument.getRootElement().getAttribute(attribute);
		}

		/**
		 * Posting an empty runnable and waiting on it returns only after every runnable queued
		 * before it has run on the update thread.
		 */
		void sync() throws InterruptedException {
			bridgeContext.getUpdateManager().getUpdateRunnableQueue().invokeAndWait(() -> {
			});
		}
	}

	private Shell shell;
	private Probe canvas;
	private final MurmurModelFactory factory = MurmurModelFactory.getInstance();

	@Before
	public void openExample() throws Exception {
		// The canvas starts on a placeholder in the temp file; loading example.gml then writes the
		// generated SVG to that same file.
		File svg = new File(new Settings().getTempSVGFile());
		Files.write(svg.toPath(), "<svg xmlns='http://www.w3.org/2000/svg' width='1000' height='500' viewBox='0 0 1000 1000'><g/></svg>".getBytes());
		shell = new Shell(Display.getDefault());
		shell.setSize(1100, 700);
		canvas = new Probe(shell, svg.toURI().toString());
		canvas.setSize(1000, 500);
		new SVGCanvasMouseListener(canvas);
		// The same wiring as the SVG Canvas view: legend changes restyle the canvas, canvas level
		// changes reach the legend and tree changes reach the canvas.
		factory.setSVGCanvas(canvas);
		factory.getLgdModel().addModelListener(canvas);
		canvas.addModelListener(factory.getLgdModel());
		factory.getTreeModel().addModelListener(canvas);
		open();
		canvas.changeSmartZoomLevel(1);
	}

	@After
	public void close() {
		shell.dispose();
	}

	/**
	 * Loads into the shared tree model; a later load replaces the nodes, as the five-child checks
	 * show.
	 */
	private void open() {
		new GMLDocLoader(new File("example.gml"), new Settings(), factory.getTreeModel());
	}

	private MurmurTreeModel tree() {
		return factory.getTreeModel();
	}

	private LegendEditorModel legend() {
		return factory.getLgdModel();
	}

	private MurmurTreeNode child(int i) {
		return (MurmurTreeNode) ((MurmurTreeNode) tree().getRoot()).getChildAt(i);
	}

	/**
	 * The loop has no end test, so the id must name a direct child of the root.
	 */
	private MurmurTreeNode feature(String id) {
		for (int i = 0;; i++)
			if (child(i).getID().equals(id))
				return child(i);
	}

	private String style(String id) throws InterruptedException {
		return canvas.path(id).getAttribute("style");
	}

	/**
	 * Sends a left-button MouseDown straight to the canvas listeners; stateMask carries the Shift,
	 * Ctrl or Alt keys that they read.
	 */
	private void click(int x, int y, int stateMask) {
		Event e = new Event();
		e.button = 1;
		e.x = x;
		e.y = y;
		e.stateMask = stateMask;
		canvas.notifyListeners(SWT.MouseDown, e);
	}

	@Test
	public void openingAGmlFileFillsTheTreeTheLegendTheDatesAndTheCanvas() throws Exception {
		List<String> dates = new ArrayList<>();
		tree().addModelListener(new TreeModelListener() {
			public void eltTypeAdded(String type) {
			}

			public void dateAdded(Date date, int index, String id) {
				dates.add(index + " " + id);
			}
		});
		// The listener is added before this second load, so it hears the dates of example.gml.
		open();
		assertEquals("[0 commune;1, 0 commune;2, 2 commune;3, 1 road;4]", dates.toString());
		String[] labels = new String[5];
		for (int i = 0; i < 5; i++)
			labels[i] = child(i).toString();
		// Feature labels carry their date, and the features come in date order after the undated
		// boundedBy node.
		assertArrayEquals(new String[] { "boundedBy", "featureMember: 1/10/2004 00:00:00", "featureMember: 2/20/2004 00:00:00",
				"featureMember: 3/15/2004 00:00:00", "featureMember: 6/1/2005 00:00:00" }, labels);
		MurmurTreeNode commune = feature("commune;1");
		assertEquals("Attribute : type = commune", commune.getChildAt(0).toString());
		// The population name and value are the first and second children of the first child of
		// the feature's second child.
		assertEquals("Attribute : name = population", commune.getChildAt(1).getChildAt(0).getChildAt(0).toString());
		assertEquals("Value : 1200", commune.getChildAt(1).getChildAt(0).getChildAt(1).toString());
		assertEquals("[commune, road]", legend().getET().toString());
		assertEquals(PLAIN, style("commune;1"));
	}

	@Test
	public void geometryBecomesClosedRingsFixedLineStylesAndTheBoxViewBox() throws Exception {
		String svg = new String(Files.readAllBytes(new File(new Settings().getTempSVGFile()).toPath()));
		// The viewBox spans the 10000-unit box with y running from -10000 to 0, and the group
		// flips y back, so map y grows upward.
		assertTrue(svg.contains("<svg viewBox=\"0 -10000.0 10000 10000\" width=\"1000\" height=\"500\"><g transform=\"scale(1,-1)\"><path"));
		// Polygon rings are written closed: the last point repeats the first, and z ends the path.
		assertTrue(svg.contains("d=\"M1000,1000L4000,1000 4000,4000 1000,4000 1000,1000z\" style=\"" + PLAIN + "\" id=\"commune;1\""));
		// Lines get a fixed red style with no fill instead of the default path style.
		assertTrue(svg.contains("d=\"M5000,6000L9000,9000\" style=\"stroke:red;fill:none;stroke-width:500\" id=\"road;4\""));
	}

	@Test
	public void clickingAPathSelectsItsFeatureAndASecondClickUndoesIt() throws Exception {
		MurmurTreeNode root = (MurmurTreeNode) tree().getRoot();
		DataSelectionTree.MurmurSelContentProvider selection = new DataSelectionTree().new MurmurSelContentProvider();
		// The square viewBox fits the 500-pixel height, a scale of 0.05, and is centred with a
		// 250-pixel margin on the left; x from 1000 to 4000 maps to 300..450, so (375, 375) hits
		// commune;1.
		click(375, 375, 0);
		assertEquals("stroke:black;fill:yellow;stroke-width:20;opacity:1.0", style("commune;1"));
		assertTrue(feature("commune;1").isSelected());
		// The selection tree shows the root's first child, boundedBy, next to the selected
		// features.
		assertEquals(Arrays.asList(child(0), feature("commune;1")), Arrays.asList(selection.getChildren(root)));
		// the road is the last feature, followed by boundedBy
		click(600, 125, 0);
		assertTrue(feature("road;4").isSelected());
		assertFalse(child(0).isSelected());
		// Clicking the same path again clears its selection and puts back the plain style.
		click(375, 375, 0);
		assertEquals(PLAIN, style("commune;1"));
		assertFalse(feature("commune;1").isSelected());
	}

	@Test
	public void modifierClicksZoomAndPanAndTheScrollBarsPan() throws Exception {
		// The Shift-click pans the drawing, so the commune is hit at (475, 475) afterwards.
		click(10, 10, SWT.SHIFT);
		click(475, 475, 0);
		assertTrue(feature("commune;1").isSelected());
		canvas.getHorizontalBar().setSelection(80);
		// setSelection alone sends no event, so the scroll bar's Selection listeners are notified
		// by hand.
		canvas.getHorizontalBar().notifyListeners(SWT.Selection, new Event());
		click(375, 475, 0);
		assertFalse(feature("commune;1").isSelected());
		// x1.4 then x0.7 of 1000x500, in float and truncated
		click(10, 10, SWT.CTRL);
		assertEquals("1399", canvas.root("width"));
		assertEquals("699", canvas.root("height"));
		// Alt zooms out by 0.7 from the zoomed size: 1399 and 699 truncate to 979 and 489.
		click(10, 10, SWT.ALT);
		assertEquals("979", canvas.root("width"));
		assertEquals("489", canvas.root("height"));
	}

	@Test
	public void smartZoomGivesEachTypeTheStyleOfItsLevelOfDetail() throws Exception {
		// Selecting commune;1 here means that a click swaps its fill, which turns its level's
		// green into red.
		click(375, 375, 0);
		legend().changeElementType("commune");
		legend().addNewLOD();
		((LOD) legend().getCurrentET().listeLOD.get(1)).setFill("green");
		// Level 5 falls in commune's new 2..end level, while road has only its first level, so its
		// line style stays as written.
		canvas.changeSmartZoomLevel(5);
		assertEquals("stroke:black;fill:green;stroke-width:20;opacity:1.0", style("commune;2"));
		assertEquals("stroke:black;fill:red;stroke-width:20;opacity:1.0", style("commune;1"));
		assertEquals("stroke:red;fill:none;stroke-width:500", style("road;4"));
	}

	@Test
	public void removingTheLevelOfDetailInUseRestylesItsTypeInTheCanvas() throws Exception {
		legend().changeElementType("road");
		legend().addNewLOD();
		((LOD) legend().getCurrentET().listeLOD.get(1)).setVisibility("invisible");
		// Level 3 falls in road's invisible 2..end level, which the canvas writes as opacity 0.0
		// on the default path style.
		canvas.changeSmartZoomLevel(3);
		assertEquals("stroke:black;fill:blue;stroke-width:20;opacity:0.0", style("road;4"));
		// Removing the level in use gives road the style of its first level, the default path
		// style, not its line style; commune;1 is unchanged.
		legend().removeLastLOD();
		assertEquals(PLAIN, style("road;4"));
		assertEquals(PLAIN, style("commune;1"));
	}

	@Test
	public void timeTravelShowsOnlyTheFeatureOfTheDateAndMovesTheSelection() throws Exception {
		// dateChanged with a feature's date shows that feature, sets the other commune's opacity
		// to 0.0, and marks the shown node selected while its path keeps the plain style.
		canvas.dateChanged(feature("commune;1").getDate().getTime());
		assertEquals(PLAIN, style("commune;1"));
		assertEquals("stroke:black;fill:blue;stroke-width:20;opacity:0.0", style("commune;2"));
		assertTrue(feature("commune;1").isSelected());
		// A new date moves the selection to the feature now shown.
		canvas.dateChanged(feature("commune;2").getDate().getTime());
		assertEquals("stroke:black;fill:blue;stroke-width:20;opacity:0.0", style("commune;1"));
		assertEquals(PLAIN, style("commune;2"));
		assertFalse(feature("commune;1").isSelected());
		assertTrue(feature("commune;2").isSelected());
	}

	@Test
	public void choroplethShadesTheFeaturesOfTheTypeLighterForLowerValues() throws Exception {
		// A one-element array, so that the anonymous DataTree returns whichever node the test puts
		// in after a reload.
		MurmurTreeNode[] population = { (MurmurTreeNode) feature("commune;1").getChildAt(1).getChildAt(0).getChildAt(0) };
		ChoroplethAction choropleth = new ChoroplethAction(new DataTree() {
			public MurmurTreeNode getSelectedNode() {
				return population[0];
			}
		}, "Choropleth this attribute", null);
		choropleth.run();
		// 300, 1200 and 4000 over the range 0..4000
		float[] lightness = new float[4];
		for (int i = 1; i < 4; i++) {
			// The fill is the second style entry, rgb(r,g,b); stripping all but digits and commas
			// leaves r,g,b, and HSB brightness stands for lightness.
			String[] rgb = style("commune;" + i).split(";")[1].replaceAll("[^0-9,]", "").split(",");
			lightness[i] = Color.RGBtoHSB(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]), null)[2];
		}
		assertTrue(lightness[2] > lightness[1] && lightness[1] > lightness[3]);
		// The highest value gets hue 0.3, saturation 0.5 and brightness 0.4.
		Color darkest = Color.getHSBColor(0.3f, 0.5f, 0.4f);
		String darkestFill = "fill:rgb(" + darkest.getRed() + "," + darkest.getGreen() + "," + darkest.getBlue() + ")";
		assertTrue(style("commune;3").contains(darkestFill));
		// Features of other types keep their style.
		assertEquals("stroke:red;fill:none;stroke-width:500", style("road;4"));
		// run again on a file whose 4000 commune has no population: 1200 is then the highest value
		File other = new File("other.gml");
		Files.write(other.toPath(), new String(Files.readAllBytes(Paths.get("example.gml"))).replace("<property name=\"population\">4000</property>", "").getBytes());
		// Reloading replaces the tree nodes, so the population node is fetched again before the
		// second run.
		new GMLDocLoader(other, new Settings(), tree());
		population[0] = (MurmurTreeNode) feature("commune;1").getChildAt(1).getChildAt(0).getChildAt(0);
		choropleth.run();
		// 1200 now takes the darkest fill, so the range follows the values in the loaded data.
		assertTrue(style("commune;1").contains(darkestFill));
	}

	@Test
	public void legendCellsKeepTheirValueWhenEmptiedOrGivenAnUnlistedColourAndEmptyIsNotEditable() {
		LegendEditor editor = new LegendEditor();
		editor.viewer = new TableViewer(shell);
		LegendEditor.ViewCellModifier cells = editor.new ViewCellModifier();
		// A cell of the element named Empty cannot be edited.
		assertFalse(cells.canModify("Empty", "Stroke"));
		legend().changeElementType("commune");
		legend().addNewLOD();
		LOD first = (LOD) legend().getCurrentET().listeLOD.get(0);
		LOD second = (LOD) legend().getCurrentET().listeLOD.get(1);
		Table rows = new Table(shell, SWT.NONE);
		new TableItem(rows, SWT.NONE).setData(first);
		new TableItem(rows, SWT.NONE).setData(second);
		// An empty max scale, a stroke index of -1 and an empty min scale are each ignored, so the
		// levels keep 1..2 and 2..end and the stroke stays black.
		cells.modify(rows.getItem(0), "Max Scale", "");
		cells.modify(rows.getItem(0), "Stroke", -1);
		cells.modify(rows.getItem(1), "Min Scale", "");
		assertEquals("[black, 20, blue, visible, 1, 2]", first.getLOD().toString());
		assertEquals("[black, 20, blue, visible, 2, end]", second.getLOD().toString());
	}

	@Test
	public void aFileStillOpensAfterTheTimeBarAndTheLegendEditorCloseAndAFailedOpenIsReported() {
		TimeBar bar = new TimeBar();
		Composite part = new Composite(shell, SWT.NONE);
		bar.createPartControl(part);
		// The time bar's controls and the bar itself are disposed, and so is the legend's content
		// provider, before a new load runs.
		part.dispose();
		bar.dispose();
		new LegendEditor().new ViewContentProvider().dispose();
		open();
		// Five children: boundedBy and the four features.
		assertEquals(5, ((MurmurTreeNode) tree().getRoot()).getChildCount());
		// A missing file makes the loader throw a RuntimeException.
		assertThrows(RuntimeException.class, () -> new GMLDocLoader(new File("missing.gml"), new Settings(), tree()));
	}

	@Test
	public void aClickSwapsNamedFillsInPairsAndInvertsRgbAndASecondClickRestoresThem() throws Exception {
		// Each pair is a fill and what a click turns it into; rgb fills invert each channel, so
		// 10,200,255 becomes 245,55,0, and none stays none.
		String[] fills = { "white", "black", "blue", "yellow", "green", "red", "pink", "dimgray", "rgb(10,200,255)", "rgb(245,55,0)", "none", "none" };
		SVGElement path = canvas.path("commune;1");
		for (int i = 0; i < fills.length; i += 2) {
			// The trailing extra entry is dropped, because the style written after a click holds
			// only stroke, fill, width and opacity.
			canvas.changeStyle(path, "stroke:black;fill:" + fills[i] + ";stroke-width:20;opacity:1.0;extra");
			canvas.elementClicked(path, true);
			assertEquals("stroke:black;fill:" + fills[i + 1] + ";stroke-width:20;opacity:1.0", style("commune;1"));
			// A second click swaps the fill back, so each pair is a round trip.
			canvas.elementClicked(path, true);
			assertEquals("stroke:black;fill:" + fills[i] + ";stroke-width:20;opacity:1.0", style("commune;1"));
		}
	}
}
