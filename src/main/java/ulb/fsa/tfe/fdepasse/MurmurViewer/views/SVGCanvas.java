/*
 * Shows the SVG drawing canvas as a workbench view: createPartControl loads the temporary SVG file
 * by its URI, attaches a mouse listener, publishes the canvas through the model factory and
 * subscribes it to legend and tree model changes, and dispose removes those two subscriptions.
 */
package ulb.fsa.tfe.fdepasse.MurmurViewer.views;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

import ulb.fsa.tfe.fdepasse.MurmurViewer.MurmurModelFactory;
import ulb.fsa.tfe.fdepasse.MurmurViewer.MurmurSVGCanvas;
import ulb.fsa.tfe.fdepasse.MurmurViewer.SVGCanvasMouseListener;
import ulb.fsa.tfe.fdepasse.MurmurViewer.Settings;

public class SVGCanvas extends ViewPart  {

	public MurmurSVGCanvas imageCanvas;

	public void createPartControl(Composite frame) {
		imageCanvas = new MurmurSVGCanvas(frame, new File(new Settings().getTempSVGFile()).toURI().toString());
		new SVGCanvasMouseListener(imageCanvas);
		// SmartZoom and TimeBar look the canvas up here on their first mouse release.
		MurmurModelFactory.getInstance().setSVGCanvas(imageCanvas);
		MurmurModelFactory.getInstance().getLgdModel().addModelListener(imageCanvas);
		// The legend link runs both ways, so the legend model also hears the canvas.
		imageCanvas.addModelListener(MurmurModelFactory.getInstance().getLgdModel());
		MurmurModelFactory.getInstance().getTreeModel().addModelListener(imageCanvas);
	}

	public void setFocus() {
		imageCanvas.setFocus();
	}

	public void dispose() {
		MurmurModelFactory.getInstance().getLgdModel().removeModelListener(imageCanvas);
		MurmurModelFactory.getInstance().getTreeModel().removeModelListener(imageCanvas);
		super.dispose();
	}

}
