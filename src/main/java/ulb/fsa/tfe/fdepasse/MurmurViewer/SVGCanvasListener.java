package ulb.fsa.tfe.fdepasse.MurmurViewer;

/**
 * Receives canvas notifications. elementSelectionStateChange gets the id of a path whose selection
 * flipped.
 */
public interface SVGCanvasListener {
	/*
	 * Interface donnant la description des méthodes publiques ajoutées à
	 * l'arbre.
	 */
	public void elementSelectionStateChange(String id);
	public void canvasLVLChanged(int lvl);

}
