/*
 * Declares callbacks announcing new element types, and dated entries with entity counts.
 */
package ulb.fsa.tfe.fdepasse.MurmurViewer;

import java.util.Date;

public interface TreeModelListener {
	public void eltTypeAdded(String eltType);
	
	public void dateAdded (Date date, int nbentities, String eltType);
}
