/*
 * Stand-in for org.holongate.svg.DynamicSVGCanvas, the SWT canvas for dynamic SVG documents of an
 * outside library that no registry serves. It holds only the members that this project calls;
 * Batik does the SVG work: parsing, the dynamic bridge, the update manager and the rendering.
 */
package org.holongate.svg;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UpdateManager;
import org.apache.batik.bridge.UpdateManagerAdapter;
import org.apache.batik.bridge.UpdateManagerEvent;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.renderer.ConcreteImageRendererFactory;
import org.apache.batik.gvt.renderer.ImageRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.w3c.dom.Element;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.svg.SVGDocument;

public class DynamicSVGCanvas extends Canvas {

	protected SVGDocument svgDocument;
	protected BridgeContext bridgeContext;
	private GraphicsNode gvtRoot;
	private ImageRenderer renderer;
	private final PaintableManager paintableManager = new PaintableManager();
	private int dx, dy;

	public DynamicSVGCanvas(Composite parent, int style, String uri) {
		super(parent, style);
		load(uri);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseDown, e -> click(e));
		addListener(SWT.Dispose, e -> stop());
	}

	/**
	 * Shows the SVG document at uri: builds its graphics tree in a dynamic bridge context and
	 * starts the update manager, which repaints the canvas after each change to the document.
	 */
	public void loadSVGDocument(String uri) {
		load(uri);
	}

	/** The constructor loads through here, so that a subclass's loadSVGDocument runs only on later loads. */
	private void load(String uri) {
		stop();
		try {
			svgDocument = new SAXSVGDocumentFactory("org.apache.xerces.parsers.SAXParser").createSVGDocument(uri);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		bridgeContext = new BridgeContext(new UserAgentAdapter());
		bridgeContext.setDynamicState(BridgeContext.DYNAMIC);
		gvtRoot = new GVTBuilder().build(bridgeContext, svgDocument);
		renderer = new ConcreteImageRendererFactory().createDynamicImageRenderer();
		renderer.setTree(gvtRoot);
		UpdateManager manager = new UpdateManager(bridgeContext, gvtRoot, svgDocument);
		final Display display = getDisplay();
		manager.addUpdateManagerListener(new UpdateManagerAdapter() {
			public void updateCompleted(UpdateManagerEvent e) {
				display.asyncExec(() -> {
					if (!isDisposed())
						redraw();
				});
			}
		});
		manager.manageUpdates(renderer);
		// Batik's interrupt deadlocks with an update queue that is still starting: wait until it runs
		try {
			manager.getUpdateRunnableQueue().invokeAndWait(() -> {
			});
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		redraw();
	}

	public PaintableManager getPaintableManager() {
		return paintableManager;
	}

	/** Shifts the drawing on the canvas. */
	public class PaintableManager {
		public void translate(int x, int y) {
			dx += x;
			dy += y;
			redraw();
		}
	}

	/** Renders the document at the canvas size on the update thread, then draws it. */
	private void paint(GC gc) {
		final org.eclipse.swt.graphics.Rectangle area = getClientArea();
		if (area.width <= 0 || area.height <= 0)
			return;
		final ImageData[] data = new ImageData[1];
		try {
			bridgeContext.getUpdateManager().getUpdateRunnableQueue().invokeAndWait(() -> {
				renderer.setTransform(AffineTransform.getTranslateInstance(dx, dy));
				renderer.updateOffScreen(area.width, area.height);
				renderer.clearOffScreen();
				renderer.repaint(new Rectangle(0, 0, area.width, area.height));
				data[0] = toImageData(renderer.getOffScreen(), area.width, area.height);
			});
		} catch (InterruptedException e) {
			return;
		}
		Image image = new Image(getDisplay(), data[0]);
		gc.drawImage(image, 0, 0);
		image.dispose();
	}

	private static ImageData toImageData(BufferedImage offScreen, int width, int height) {
		BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.drawImage(offScreen, 0, 0, null);
		g.dispose();
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			rgb.getRGB(0, y, width, 1, row, 0, width);
			data.setPixels(0, y, width, row, 0);
		}
		return data;
	}

	/** A click on a drawn element dispatches a DOM click event to that element. */
	private void click(Event e) {
		if (e.button != 1)
			return;
		GraphicsNode node = gvtRoot.nodeHitAt(new Point2D.Float(e.x - dx, e.y - dy));
		Element element = node == null ? null : bridgeContext.getElement(node);
		if (element == null)
			return;
		MouseEvent click = (MouseEvent) ((DocumentEvent) svgDocument).createEvent("MouseEvents");
		click.initMouseEvent("click", true, true, null, 1, e.x, e.y, e.x, e.y, (e.stateMask & SWT.CTRL) != 0,
				(e.stateMask & SWT.ALT) != 0, (e.stateMask & SWT.SHIFT) != 0, false, (short) 0, null);
		((EventTarget) element).dispatchEvent(click);
	}

	private void stop() {
		if (bridgeContext != null && bridgeContext.getUpdateManager() != null)
			bridgeContext.getUpdateManager().interrupt();
	}
}
