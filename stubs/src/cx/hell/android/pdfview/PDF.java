/*
 * Stand-in for the reader's native PDF renderer, which cannot be had here: it hands the parsing
 * and the rasterising on to Apache PDFBox. Sizes are in PDF points, which are pixels at zoom 1000.
 */
package cx.hell.android.pdfview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PDF {

	public static class Size {
		public int width;
		public int height;

		public Size() {
		}

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	private final PDDocument document;
	private final PDFRenderer renderer;

	public PDF(File file) throws IOException {
		this(Loader.loadPDF(file));
	}

	public PDF(FileDescriptor fileDescriptor) {
		this(load(fileDescriptor));
	}

	private PDF(PDDocument document) {
		this.document = document;
		this.renderer = new PDFRenderer(document);
	}

	private static PDDocument load(FileDescriptor fileDescriptor) {
		try {
			return Loader.loadPDF(new RandomAccessReadBuffer(new FileInputStream(fileDescriptor)));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int getPageCount() {
		return document.getNumberOfPages();
	}

	/**
	 * The page's size in points, as it is shown (its rotation applied).
	 */
	public void getPageSize(int page, Size size) {
		PDRectangle box = document.getPage(page).getCropBox();
		boolean turned = document.getPage(page).getRotation() % 180 != 0;
		size.width = Math.round(turned ? box.getHeight() : box.getWidth());
		size.height = Math.round(turned ? box.getWidth() : box.getHeight());
	}

	/**
	 * Renders the size.width x size.height tile whose top left corner lies at (left, top) in the
	 * page rendered at zoom (thousandths of a pixel per point). Returns its ARGB pixels, row by row.
	 */
	public synchronized int[] renderPage(int page, int zoom, int left, int top, int rotation,
			boolean gray, boolean skipImages, Size size) {
		BufferedImage tile = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = tile.createGraphics();
		// PDFBox clears the page to the background colour before it draws it.
		g.setBackground(Color.WHITE);
		g.clearRect(0, 0, size.width, size.height);
		g.translate(-left, -top);
		try {
			// rotation, gray and skipImages are never read here, so the tile is always drawn
			// unrotated, in colour and with its images, whereas the native renderer this class
			// imitates applies all three.
			renderer.renderPageToGraphics(page, g, zoom / 1000f);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			g.dispose();
		}
		return tile.getRGB(0, 0, size.width, size.height, null, 0, size.width);
	}
}
