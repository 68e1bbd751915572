package ulb.fsa.tfe.fdepasse.MurmurViewer.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.ui.part.ViewPart;

import ulb.fsa.tfe.fdepasse.MurmurViewer.MurmurModelFactory;
import ulb.fsa.tfe.fdepasse.MurmurViewer.MurmurSVGCanvas;

/*
 * SmartZoom is the class used to create a slide with one handler to manipulate
 * the Level Of Detail of the selected element
 */
public class SmartZoom extends ViewPart implements MouseListener {

	// the toutchscreen style slide
	private Scale slider;

	// the current level of detail
	private int currentLVL;

	// state of the level of detail
	private boolean lvlChanged;

	// SWT element used to display the selected level of detail
	private Label zoom;
	private MurmurSVGCanvas svgcanvas;

	/**
	 * The maximum is set 10 above the given value; for example, 40 gives 50.
	 */
	public void changeMaxValue(int maxValue) {
		this.slider.setMaximum(maxValue+10);
	}

	/*
	 * A very basic ViewSelectionListener to check which is the current level
	 * of detail and display it
	 */
	public class ViewSelectionListener implements SelectionListener {

		public void widgetSelected(SelectionEvent e) {
			int val = slider.getSelection();
			// Marks a change only when the position moved, so mouseUp sends at most one update per
			// drag.
			if (val != currentLVL) {
				lvlChanged = true;
				currentLVL = val;
			}
			zoom.setText("Zoom Scale = "+ slider.getSelection());
		}

		public void widgetDefaultSelected(SelectionEvent e) {

		}

	}

	public int getCurrentLVL() {
		return currentLVL;

	}

	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		lvlChanged = false;
		// Matches the initial selection of 1, so a release without moving the slider sends no
		// update.
		currentLVL = 1;
		// creates the SWT element
		slider = new Scale(parent, SWT.HORIZONTAL);
		// initialization
		slider.setSelection(1);
		slider.setMaximum(100);
		slider.setMinimum(1);
		slider.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		slider.addSelectionListener(new ViewSelectionListener());

		// add the listener to allow the update 
		slider.addMouseListener(this);

		// creates the text label
		zoom = new Label(parent, SWT.NONE);
		zoom.setText("Zoom Scale = 1");
		zoom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	}

	public void setFocus() {
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {

	}

	/*
	 * Allow an update of the SVG Canvas only when the user finished it's
	 * scrolling
	 */
	public void mouseUp(MouseEvent e) {
		if (lvlChanged) {
			if(svgcanvas==null) svgcanvas = MurmurModelFactory.getInstance()
					.getSVGCanvas();
			svgcanvas.changeSmartZoomLevel(currentLVL);
			lvlChanged = false;
		}

	}

}
