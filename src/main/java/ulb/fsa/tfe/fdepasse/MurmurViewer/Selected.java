package ulb.fsa.tfe.fdepasse.MurmurViewer;

/**
 * State for a selected node; MurmurTreeNode.changeState swaps it with Unselected.
 */
public class Selected implements Etat {
	/*
	 * État "sélectionné" du design Etat
	 */
	public boolean isSelected(){
		return true;
	}
}
