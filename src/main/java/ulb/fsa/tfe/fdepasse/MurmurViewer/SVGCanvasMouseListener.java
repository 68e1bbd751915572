/*
 * Zooms the canvas on mouse presses according to the modifier key: Alt scales the root width and
 * height by 0.7, Ctrl scales them by 1.4, and Shift calls the canvas test step.
 */
package ulb.fsa.tfe.fdepasse.MurmurViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

public class SVGCanvasMouseListener extends MouseAdapter {
	
	private static final float FORWARD_ZOOM_FACTOR = 1.4f;
	private static final float BACKWARD_ZOOM_FACTOR = .7f;
	
	private MurmurSVGCanvas canvas;
	
	
	public SVGCanvasMouseListener(MurmurSVGCanvas canvas) {
		this.canvas = canvas;
		// The constructor registers the listener itself, so creating it is enough to attach it to
		// the canvas.
		canvas.addMouseListener(this);
	}
	
	public void mouseDown(MouseEvent e) {
		System.out.println("click");
		// Alt is tested first, so Alt+Ctrl zooms out; a press without any of these keys only
		// prints.
		if (((e.stateMask) & SWT.ALT) != 0)
			canvas.zoom(BACKWARD_ZOOM_FACTOR);
		else if (((e.stateMask) & SWT.CTRL) != 0)
			canvas.zoom(FORWARD_ZOOM_FACTOR);
		else if (((e.stateMask) & SWT.SHIFT) != 0)
			canvas.test();
	}
}
