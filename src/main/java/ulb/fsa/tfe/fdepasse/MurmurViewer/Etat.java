/*
 * Declares one query for whether something is selected.
 */
package ulb.fsa.tfe.fdepasse.MurmurViewer;

public interface Etat {
	public boolean isSelected();
}
