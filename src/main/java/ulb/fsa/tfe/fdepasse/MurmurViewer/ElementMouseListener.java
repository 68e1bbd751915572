/*
 * Listens for DOM events on one SVG element and reports that stored element, not the event target,
 * to the canvas as clicked.
 */
package ulb.fsa.tfe.fdepasse.MurmurViewer;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.svg.SVGElement;

public class ElementMouseListener implements EventListener {
	private SVGElement element;
	private MurmurSVGCanvas msvgc;
	public ElementMouseListener(SVGElement e, MurmurSVGCanvas mc){
		element = e;
		msvgc = mc;
	}
	public void handleEvent(Event e) {
		msvgc.elementClicked(element, true);
	}
}
