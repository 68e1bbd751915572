package ulb.fsa.tfe.fdepasse.MurmurViewer.views;

import java.util.Date;
import java.util.Vector;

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
import ulb.fsa.tfe.fdepasse.MurmurViewer.TreeModelListener;

/*
 * TimeBar is the class used to create a slide with one handler to select one
 * of the dates known by the tree model
 */
public class TimeBar extends ViewPart implements MouseListener,
		TreeModelListener {

	// the toutchscreen style slide
	private Scale slider;

	// the current slider position
	private int currentPosition;

	// state of the slider position
	private boolean positionChanged;

	// SWT element used to display the selected date
	private Label dateLabel;
	private MurmurSVGCanvas svgcanvas;
	private Vector dates;

	/**
	 * The maximum is set 10 above the given value; for example, 40 gives 50.
	 */
	public void changeMaxValue(int maxValue) {
		this.slider.setMaximum(maxValue + 10);
	}

	/*
	 * A very basic ViewSelectionListener to check which is the current slider
	 * position and display the matching date
	 */
	public class ViewSelectionListener implements SelectionListener {

		public void widgetSelected(SelectionEvent e) {
			int val = slider.getSelection();
			if (val != currentPosition) {
				positionChanged = true;
				currentPosition = val;
			}
			// The label updates only when the position is an index into dates. getMonth is
			// zero-based, so January shows as 1, and getYear counts from 1900.
			if (slider.getSelection() < dates.size())
				dateLabel.setText("Date = "
					+ ((Date) dates.elementAt(slider.getSelection()))
							.getDate()
					+ " / "
					+ (((Date) dates.elementAt(slider.getSelection()))
							.getMonth() + 1)
					+ " / "
					+ (((Date) dates.elementAt(slider.getSelection()))
							.getYear() + 1900)
					);

		}

		public void widgetDefaultSelected(SelectionEvent e) {

		}

	}

	public int getCurrentPosition() {
		return currentPosition;

	}

	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		positionChanged = false;
		currentPosition = 1;
		// creates the SWT element
		slider = new Scale(parent, SWT.HORIZONTAL);
		// initialization
		slider.setSelection(1);
		// The slider stays disabled on a 1..1 range until the first date arrives in dateAdded.
		slider.setMaximum(1);
		slider.setEnabled(false);
		slider.setMinimum(1);
		slider.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		slider.addSelectionListener(new ViewSelectionListener());

		// add the listener to allow the update
		slider.addMouseListener(this);

		// creates the text label
		dateLabel = new Label(parent, SWT.NONE);
		dateLabel.setText("Date = N/A");
		dates = new Vector();
		dateLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		MurmurModelFactory.getInstance().getTreeModel().addModelListener(this);
	}

	public void setFocus() {
	}

	public void dispose() {
		MurmurModelFactory.getInstance().getTreeModel().removeModelListener(this);
		super.dispose();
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
		if (positionChanged) {
			if (svgcanvas == null)
				svgcanvas = MurmurModelFactory.getInstance().getSVGCanvas();
			int position = slider.getSelection();
			// Clamps the position to the last date. With 3 dates, position 3 or 4 sends index 2.
			if(position>=dates.size()) position=dates.size()-1;
			svgcanvas.dateChanged((Date) dates.elementAt(position));
			positionChanged = false;
		}

	}

	public void eltTypeAdded(String type) {
	}

	public void dateAdded(Date date, int index, String id) {
		// The first date enables the slider with range 0..1, and each later date raises the
		// maximum by one. With n dates the maximum is n, one past the last index, which mouseUp
		// clamps.
		if (!slider.getEnabled()) {
			slider.setEnabled(true);
			System.out.println(slider.getEnabled());
			slider.setMinimum(0);
			slider.setMaximum(1);
		}else slider.setMaximum(slider.getMaximum()+1);
			
		// Inserts at the index given by the tree model, which must lie within 0 and the current
		// size.
		dates.insertElementAt(date, index);

	}

}
