/*
 * Callbacks for per-type style changes and newly added element types.
 */
package ulb.fsa.tfe.fdepasse.MurmurViewer;

public interface LegendEditorListener {
	
	public void styleChanged(String eltType, String style);
	
	public void eltTypeAdded(ElementType eltType);
}
