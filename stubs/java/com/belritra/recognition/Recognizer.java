// Stand-in for the recognition engine's barcode recognizer (com.belritra.recognition): decodes
// frames with ZXing core for the symbologies its settings enable.
package com.belritra.recognition;

import android.graphics.PointF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class Recognizer {
	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 1;
	public static final int ORIENTATION_LANDSCAPE_LEFT = 2;
	public static final int ORIENTATION_LANDSCAPE_RIGHT = 3;
	public static final int ORIENTATION_UNKNOWN = 4;

	private static final int[] SYMBOLOGIES = { Barcode.SYMBOLOGY_EAN13, Barcode.SYMBOLOGY_EAN8,
			Barcode.SYMBOLOGY_UPC12, Barcode.SYMBOLOGY_UPCE, Barcode.SYMBOLOGY_CODE128,
			Barcode.SYMBOLOGY_CODE39, Barcode.SYMBOLOGY_CODE93, Barcode.SYMBOLOGY_ITF,
			Barcode.SYMBOLOGY_CODABAR, Barcode.SYMBOLOGY_QR, Barcode.SYMBOLOGY_DATAMATRIX,
			Barcode.SYMBOLOGY_PDF417, Barcode.SYMBOLOGY_AZTEC, Barcode.SYMBOLOGY_MAXICODE,
			Barcode.SYMBOLOGY_GS1_DATABAR, Barcode.SYMBOLOGY_GS1_DATABAR_EXPANDED };
	private static final BarcodeFormat[] FORMATS = { BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
			BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128,
			BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.ITF,
			BarcodeFormat.CODABAR, BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
			BarcodeFormat.PDF_417, BarcodeFormat.AZTEC, BarcodeFormat.MAXICODE,
			BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED };

	private final RecognitionResult result = new RecognitionResult();
	private RecognitionSettings settings;

	private Recognizer(RecognitionSettings settings) {
		this.settings = settings.copy();
	}

	public static Recognizer create(RecognitionContext context, RecognitionSettings settings) {
		Recognizer recognizer = new Recognizer(settings);
		context.add(recognizer);
		return recognizer;
	}

	public RecognitionResult getResult() {
		return result;
	}

	/** Takes a copy: later changes reach the recognizer only through another call. */
	public synchronized void setSettings(RecognitionSettings settings) {
		this.settings = settings.copy();
	}

	synchronized void process(FrameBuffer frame, byte[] data) {
		result.beginFrame();
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		for (int i = 0; i < SYMBOLOGIES.length; i++) {
			if (settings.isSymbologyEnabled(SYMBOLOGIES[i])) {
				formats.add(FORMATS[i]);
			}
		}
		if (formats.isEmpty()) {
			return;
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

		int w = frame.getWidth();
		int h = frame.getHeight();
		int stride = frame.getRowStride();
		LuminanceSource source = new PlanarYUVLuminanceSource(data, stride, h, 0, 0, w, h, false);
		Result decoded = decode(source, hints);
		boolean rotated = false;
		if (decoded == null) {
			// A code upright in a portrait-held device lies across the landscape frame.
			decoded = decode(rotate(data, stride, w, h), hints);
			rotated = true;
		}
		if (decoded == null) {
			return;
		}
		int symbology = symbologyOf(decoded.getBarcodeFormat());
		if (!settings.isSymbologyEnabled(symbology)) {
			return;
		}
		result.add(new Barcode(decoded.getText(), rawBytes(decoded), symbology, isGs1(decoded),
				location(decoded.getResultPoints(), rotated, h)));
	}

	private static Result decode(LuminanceSource source, Map<DecodeHintType, Object> hints) {
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
		} catch (ReaderException notFound) {
			return null;
		}
	}

	/** The luminance plane turned 90 degrees clockwise: frame (x, y) goes to (h - 1 - y, x). */
	private static LuminanceSource rotate(byte[] data, int stride, int w, int h) {
		byte[] turned = new byte[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				turned[x * h + (h - 1 - y)] = data[y * stride + x];
			}
		}
		return new PlanarYUVLuminanceSource(turned, h, w, 0, 0, h, w, false);
	}

	private static int symbologyOf(BarcodeFormat format) {
		for (int i = 0; i < FORMATS.length; i++) {
			if (FORMATS[i] == format) {
				return SYMBOLOGIES[i];
			}
		}
		return Barcode.SYMBOLOGY_UNKNOWN;
	}

	private static byte[] rawBytes(Result decoded) {
		byte[] raw = decoded.getRawBytes();
		return raw != null ? raw : decoded.getText().getBytes(StandardCharsets.UTF_8);
	}

	/** GS1-128, GS1 QR and GS1 Data Matrix carry these symbology identifiers. */
	private static boolean isGs1(Result decoded) {
		Map<ResultMetadataType, Object> meta = decoded.getResultMetadata();
		Object id = meta == null ? null : meta.get(ResultMetadataType.SYMBOLOGY_IDENTIFIER);
		return "]C1".equals(id) || "]Q3".equals(id) || "]d2".equals(id);
	}

	/**
	 * The bounding box of the result points in frame pixels. A linear code gives two points on its
	 * scan line, so the box is widened across the line by a quarter of its length.
	 */
	private static BarcodeLocation location(ResultPoint[] points, boolean rotated, int frameHeight) {
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (ResultPoint p : points) {
			if (p == null) {
				continue;
			}
			float x = p.getX(), y = p.getY();
			if (rotated) {
				float tx = x;
				x = y;
				y = frameHeight - 1 - tx;
			}
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
		}
		if (minX > maxX) {
			minX = maxX = minY = maxY = 0;
		}
		float pad = Math.max(maxX - minX, maxY - minY) / 8;
		if (maxX - minX < pad * 2) {
			minX -= pad;
			maxX += pad;
		}
		if (maxY - minY < pad * 2) {
			minY -= pad;
			maxY += pad;
		}
		return new BarcodeLocation(new PointF(minX, minY), new PointF(maxX, minY),
				new PointF(maxX, maxY), new PointF(minX, maxY));
	}
}
