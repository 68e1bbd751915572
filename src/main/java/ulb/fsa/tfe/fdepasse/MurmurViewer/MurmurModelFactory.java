/*
 * Lazily created process-wide holder for the shared tree model, legend model and SVG canvas. The
 * canvas is only set from outside, so getSVGCanvas returns null until setSVGCanvas runs.
 */
package ulb.fsa.tfe.fdepasse.MurmurViewer;

public class MurmurModelFactory {

	private static MurmurModelFactory instance;
	private MurmurTreeModel treeModel;
	private MurmurSVGCanvas canvas;
	private LegendEditorModel legend;
	
	private MurmurModelFactory() {
		// nothing to do
	}
	
	public static MurmurModelFactory getInstance() {
		if (instance == null) {
			instance = new MurmurModelFactory();
		}
		return instance;
	}
	
	public MurmurTreeModel getTreeModel() {
		if (treeModel == null) {
			// Starts with a placeholder root, which GMLDocLoader replaces on load.
			MurmurTreeNode root = new MurmurTreeNode("Empty", "0", true);
			treeModel =  new MurmurTreeModel(root);
		}
		return treeModel;
	}

	public LegendEditorModel getLgdModel(){
		if (legend == null) {
			legend = new LegendEditorModel();
		}
		return legend;
	}
	
	
	public MurmurSVGCanvas getSVGCanvas() {
		return canvas;
	}
	
	public void setSVGCanvas(MurmurSVGCanvas canvas) {
		this.canvas = canvas;
	}	
}
