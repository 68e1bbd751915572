package ulb.fsa.tfe.fdepasse.MurmurViewer;

/**
 * A node state whose isSelected always returns false.
 */
public class Unselected implements Etat {
	/** Returns true if node is selected. */
	public boolean isSelected () {
		return false;
	}
}
